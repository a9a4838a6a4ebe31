package com.selbedex.android.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON body off the main thread. Parameters, in order: the URL, the access token (sent
 * as a bearer token) and the JSON body. The result is the reply body, or null when the request
 * failed.
 */
public class SendAsyncRequest extends AsyncTask<String, Void, String> {
    private static final String TAG = "SendAsyncRequest";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected String doInBackground(String... params) {
        Request request = new Request.Builder()
                .url(params[0])
                .header("Authorization", "Bearer " + params[1])
                .post(RequestBody.create(JSON, params[2]))
                .build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            String body = response.body().string();
            Log.d(TAG, "status " + response.code() + " " + body);
            return body;
        } catch (IOException e) {
            Log.e(TAG, "request failed", e);
            return null;
        }
    }
}
