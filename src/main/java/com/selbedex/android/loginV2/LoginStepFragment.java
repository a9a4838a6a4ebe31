package com.selbedex.android.loginV2;

import android.net.Uri;
import android.widget.Toast;

import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.loginV2.model.Login;

import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of the sign-in steps: posts {"user": fields} to a users/... path and hands an
 * accepted answer (status true) on; a refused one shows the server's message.
 */
abstract class LoginStepFragment extends SelbedexFragment {

    interface Accepted {
        void accepted(Login response);
    }

    static JSONObject userParams(Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            JSONObject user = new JSONObject();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                user.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            params.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    void postLogin(String path, JSONObject params, String progressText, final Accepted accepted) {
        showProgress(progressText);
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + path), params, new HttpCon.HttpConCallback<Login>() {
            @Override
            public void success(int status, Login response, Request request) {
                hideProgress();
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (response != null && response.isStatus()) {
                    accepted.accepted(response);
                } else {
                    Toast.makeText(getActivity(), response != null && response.getMessage() != null
                            ? response.getMessage() : "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int status) {
                failed();
            }

            @Override
            public void failed() {
                hideProgress();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }, Login.class);
    }
}
