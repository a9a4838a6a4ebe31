package com.selbedex.android.loginV2;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selbedex.android.R;
import com.selbedex.android.loginV2.model.Login;

/**
 * E-mail sign-in: e-mail and password are checked by the server; a bad e-mail or password is
 * refused with its message. Also leads to mobile sign-in, Facebook, Google and forgotten password.
 */
public class LoginPasswordFragment extends LoginStepFragment implements View.OnClickListener {

    public interface Callback {
        void loginSuccess(Login pojo);

        void openMobileLogin();

        void fbSignIn();

        void googleSignIn();

        void forgotPassword();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_password, container, false);
        for (int id : new int[]{R.id.login_submit, R.id.login_mobile_instead, R.id.login_facebook,
                R.id.login_google, R.id.login_forgot_password}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.login_mobile_instead) {
            callback.openMobileLogin();
        } else if (id == R.id.login_facebook) {
            callback.fbSignIn();
        } else if (id == R.id.login_google) {
            callback.googleSignIn();
        } else if (id == R.id.login_forgot_password) {
            callback.forgotPassword();
        } else if (id == R.id.login_submit) {
            EditText emailField = (EditText) getView().findViewById(R.id.login_email_field);
            EditText passwordField = (EditText) getView().findViewById(R.id.login_password_field);
            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError("Please enter a valid email");
            } else if (password.isEmpty()) {
                passwordField.setError("Please enter your password");
            } else {
                postLogin("users/sign_in.json", userParams("email", email, "password", password), "Logging in. Please wait..",
                        new Accepted() {
                            @Override
                            public void accepted(Login response) {
                                callback.loginSuccess(response);
                            }
                        });
            }
        }
    }
}
