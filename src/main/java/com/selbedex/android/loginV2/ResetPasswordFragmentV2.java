package com.selbedex.android.loginV2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.selbedex.android.R;
import com.selbedex.android.loginV2.model.Login;

/**
 * Sets a new password with the reset token (from the OTP check or the e-mailed link); then the
 * user signs in with it.
 */
public class ResetPasswordFragmentV2 extends LoginStepFragment implements View.OnClickListener {

    public interface Callback {
        void openLoginPassword();
    }

    private Callback callback;
    private String resetToken;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setResetToken(String resetToken) {
        this.resetToken = resetToken;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password_v2, container, false);
        view.findViewById(R.id.reset_password_submit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        EditText passwordField = (EditText) getView().findViewById(R.id.reset_password_field);
        EditText confirmField = (EditText) getView().findViewById(R.id.reset_password_confirm_field);
        String password = passwordField.getText().toString();
        if (password.length() < 6) {
            passwordField.setError("Password must be at least 6 characters");
        } else if (!password.equals(confirmField.getText().toString())) {
            confirmField.setError("Passwords do not match");
        } else {
            postLogin("users/reset_password.json", userParams("reset_password_token", resetToken, "password", password,
                    "password_confirmation", password), "Please wait..", new Accepted() {
                @Override
                public void accepted(Login response) {
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.openLoginPassword();
                    }
                }
            });
        }
    }
}
