// Stand-in for Mad Street Den's MSDKeyValuePair: one key and value of a tracking event.
package com.madstreetden.controllers;

public class MSDKeyValuePair {

    private final String key;
    private final String value;

    public MSDKeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
