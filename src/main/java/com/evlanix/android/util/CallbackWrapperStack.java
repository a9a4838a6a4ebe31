/*
 * Fans one network callback out to an array of CallbackWrapper listeners. callback logs the c_2
 * status and, for each non-null listener, calls onError when status.g() is not 200 and callback
 * otherwise, passing null headers. The stack's own onError does nothing.
 */
package com.evlanix.android.util;

import android.util.Log;

import com.androidquery.b.c_2;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;

public class CallbackWrapperStack {
    public interface CallbackWrapper {
        void callback(String url, String responseBody, c_2 status, Properties headers) throws JSONException, IOException;
        void onError(String url, String responseBody, c_2 status);
    }
    private CallbackWrapper[] callbackWrapperObjects;

    public CallbackWrapperStack(CallbackWrapper[] callbackWrapperObjects) {
        this.callbackWrapperObjects = callbackWrapperObjects;
    }

    public void onError(String url, String responseBody, c_2 status) {

    }

    public String callbackMethod() {
        return "callback";
    }

    public void callback(String url, String responseBody, c_2 status) throws JSONException, IOException {
        Log.d("CallbackWrapperStack", "url " + url+"  message "+
                status.h()+" ,error "+status.l()+", code= "+status.g());
        // A JSONException or IOException from one listener leaves the loop, so later listeners are
        // not called.
        for (int i=0;i<callbackWrapperObjects.length;i++) {
            if(callbackWrapperObjects[i] != null) {
                if(status.g() != 200){
                    // Any non-200 status is passed on as an error
                    Log.d("DevTrace", "The error is triggered "+url + status + responseBody);
                    callbackWrapperObjects[i].onError(url, responseBody, status);
                }else{
                    callbackWrapperObjects[i].callback(url, responseBody, status, null);
                }
            }
        }
    }
}
