package com.selbedex.android.loginV2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selbedex.android.R;
import com.selbedex.android.loginV2.model.Login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First sign-in step: the user enters a mobile number and the server sends an OTP to it; the OTP
 * step follows. Also offers e-mail sign-in and Truecaller. In verify-phone mode it asks a user who
 * signed in another way for the mobile number to verify.
 */
public class LoginV2Fragment extends LoginStepFragment implements View.OnClickListener {

    public interface Callback {
        void verifyMobile(String mobile);

        void emailLogin();

        void trueLogin();
    }

    private Callback callback;
    private Login login;
    private boolean verifyPhone;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public void setVerifyPhone(boolean verifyPhone) {
        this.verifyPhone = verifyPhone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_v2, container, false);
        view.findViewById(R.id.login_send_otp).setOnClickListener(this);
        view.findViewById(R.id.login_email).setOnClickListener(this);
        view.findViewById(R.id.login_truecaller).setOnClickListener(this);
        // A user verifying the phone has already chosen how to sign in.
        view.findViewById(R.id.login_email).setVisibility(verifyPhone ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.login_truecaller).setVisibility(verifyPhone ? View.GONE : View.VISIBLE);
        if (verifyPhone && login != null && login.getUser() != null && login.getUser().getUser() != null
                && login.getUser().getUser().getPhone() != null) {
            ((EditText) view.findViewById(R.id.login_mobile)).setText(login.getUser().getUser().getPhone());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.login_email) {
            callback.emailLogin();
        } else if (v.getId() == R.id.login_truecaller) {
            callback.trueLogin();
        } else if (v.getId() == R.id.login_send_otp) {
            final String mobile = ((EditText) getView().findViewById(R.id.login_mobile)).getText().toString().trim();
            if (!mobile.matches("\\d{10}")) {
                ((EditText) getView().findViewById(R.id.login_mobile)).setError("Please enter a valid 10 digit mobile number");
                return;
            }
            sendOtp(mobile);
        }
    }

    private void sendOtp(final String mobile) {
        JSONObject type = new JSONObject();
        try {
            type.put("register", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLogin("users/send_user_otp.json", userParams("login", mobile, "resend", false, "type", type), "Sending OTP..",
                new Accepted() {
                    @Override
                    public void accepted(Login response) {
                        callback.verifyMobile(mobile);
                    }
                });
    }
}
