// Stand-in for Firebase's FirebaseInstanceId: the token is made on this device, once per process,
// so the app's token-sending code has a token to send to its own server.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "local:" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
