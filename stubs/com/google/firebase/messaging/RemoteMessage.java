// Stand-in for Firebase Cloud Messaging's RemoteMessage: the sender and the data of one push.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Data-only messages carry no notification part. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
