package com.selbedex.android;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.selbedex.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "legacy";
    public static final int VERSION_CODE = 10134;
    public static final String VERSION_NAME = "2.14";
    public static final String ENV = "stage2.properties";
    public static final String ENVIRONMENT = "production";
}
