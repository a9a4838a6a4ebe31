package com.selbedex.android.loginV2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.loginV2.model.Login;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTP step: the user enters (or the SMS fills in) the six-digit code sent to the mobile number or
 * e-mail; the server checks it and a right code goes to the callback with the server's answer. A
 * wrong code is refused with the server's message.
 */
public class LoginOTPV2Fragment extends LoginStepFragment implements View.OnClickListener, SmsListener {

    public interface Callback {
        void verifyOTP(Login pojo);

        void editMobile(String mobile);

        void resendOtp(String mobile);
    }

    private Callback callback;
    private String mobile;
    private String email;
    private boolean forgotPassword;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setForgotPassword(boolean forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    private String getLogin() {
        return mobile != null ? mobile : email;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_otp_v2, container, false);
        ((TextView) view.findViewById(R.id.otp_sent_to)).setText("OTP sent to " + getLogin());
        view.findViewById(R.id.otp_verify).setOnClickListener(this);
        view.findViewById(R.id.otp_resend).setOnClickListener(this);
        view.findViewById(R.id.otp_edit_mobile).setOnClickListener(this);
        if (mobile != null) {
            SmsReceiver.bindListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        SmsReceiver.bindListener(null);
        super.onDestroyView();
    }

    /**
     * An SMS with a six-digit code fills the OTP field.
     */
    @Override
    public void messageReceived(String messageText) {
        Matcher matcher = Pattern.compile("\\d{6}").matcher(messageText);
        if (matcher.find() && getView() != null) {
            ((EditText) getView().findViewById(R.id.et_otp)).setText(matcher.group(0));
        }
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.otp_edit_mobile) {
            callback.editMobile(getLogin());
        } else if (v.getId() == R.id.otp_resend) {
            callback.resendOtp(getLogin());
        } else if (v.getId() == R.id.otp_verify) {
            String otp = ((EditText) getView().findViewById(R.id.et_otp)).getText().toString().trim();
            if (!otp.matches("\\d{6}")) {
                ((EditText) getView().findViewById(R.id.et_otp)).setError("Please enter the 6 digit OTP");
                return;
            }
            verifyOtp(otp);
        }
    }

    private void verifyOtp(String otp) {
        JSONObject type = new JSONObject();
        try {
            type.put(forgotPassword ? "forgot_password" : "register", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLogin("users/verify_user_otp.json", userParams("login", getLogin(), "otp", otp, "type", type), "Verifying OTP..",
                new Accepted() {
                    @Override
                    public void accepted(Login response) {
                        callback.verifyOTP(response);
                    }
                });
    }
}
