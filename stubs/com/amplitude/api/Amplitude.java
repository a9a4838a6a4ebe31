// Stand-in for the Amplitude SDK's Amplitude: hands out the one AmplitudeClient stand-in.
package com.amplitude.api;

public class Amplitude {

    private static final AmplitudeClient instance = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return instance;
    }
}
