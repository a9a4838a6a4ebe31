// Stand-in for Simpl's SimplUser (com.simpl.android.sdk): the user whose approval is asked for.
package com.simpl.android.sdk;

public class SimplUser {
    private final String email;
    private final String phoneNumber;

    public SimplUser(String email, String phoneNumber) {
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
