package com.selbedex.android.loginV2;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;

/**
 * Forgotten password: takes the registered e-mail or mobile number and hands it on to be sent a
 * reset link (e-mail) or an OTP (mobile).
 */
public class ForgotPasswordFragmentV2 extends SelbedexFragment implements View.OnClickListener {

    public interface Callback {
        void openForgotPasswordOtp(String login, String type);

        void openLogin();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password_v2, container, false);
        view.findViewById(R.id.forgot_password_submit).setOnClickListener(this);
        view.findViewById(R.id.forgot_password_login).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.forgot_password_login) {
            callback.openLogin();
            return;
        }
        EditText loginField = (EditText) getView().findViewById(R.id.forgot_password_login_field);
        String login = loginField.getText().toString().trim();
        if (Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
            callback.openForgotPasswordOtp(login, "email");
        } else if (login.matches("\\d{10}")) {
            callback.openForgotPasswordOtp(login, "phone");
        } else {
            loginField.setError("Please enter your registered email or mobile number");
        }
    }
}
