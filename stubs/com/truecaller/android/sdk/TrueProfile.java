// Stand-in for the Truecaller SDK's TrueProfile: the signed profile a Truecaller sign-in shares.
// The TrueClient stand-in never shares one.
package com.truecaller.android.sdk;

public class TrueProfile {

    public String payload;
    public String signature;
    public String signatureAlgorithm;
}
