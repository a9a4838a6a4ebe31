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
 * Asks a user signed in without an e-mail for one. The server adds it to the account; when it asks
 * for the e-mail to be verified (it has then sent an OTP to it), the OTP step follows. The user may also
 * take the e-mail from Google, or skip this for now.
 */
public class LoginEmailMergeV2Fragment extends LoginStepFragment implements View.OnClickListener {

    public interface Callback {
        void emailVerified(Login pojo);

        void doitlater();

        void googleEmailMerge();

        void sendAccountEmailOtp(String email);
    }

    private Callback callback;
    private Login login;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_email_merge_v2, container, false);
        view.findViewById(R.id.email_merge_submit).setOnClickListener(this);
        view.findViewById(R.id.email_merge_later).setOnClickListener(this);
        view.findViewById(R.id.email_merge_google).setOnClickListener(this);
        if (login != null && login.getUser() != null && login.getUser().getUser() != null) {
            ((EditText) view.findViewById(R.id.email_merge_field)).setText(login.getUser().getUser().getEmail());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.email_merge_later) {
            callback.doitlater();
        } else if (v.getId() == R.id.email_merge_google) {
            callback.googleEmailMerge();
        } else if (v.getId() == R.id.email_merge_submit) {
            EditText emailField = (EditText) getView().findViewById(R.id.email_merge_field);
            final String email = emailField.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError("Please enter a valid email");
                return;
            }
            postLogin("users/update_account.json", userParams("email", email), "Please wait..", new Accepted() {
                @Override
                public void accepted(Login response) {
                    if (response.getVerify() != null && response.getVerify().isVerify() && response.getVerify().isEmail()) {
                        callback.sendAccountEmailOtp(email);
                    } else {
                        callback.emailVerified(response);
                    }
                }
            });
        }
    }
}
