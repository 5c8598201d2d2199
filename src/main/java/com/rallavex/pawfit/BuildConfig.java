package com.rallavex.pawfit;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.rallavex.pawfit";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR_SUFFIX = "_cn";
    public static final int VERSION_CODE = 30004;
    public static final String VERSION_NAME = "3.0.4";
    public static final boolean LOG_ENABLED = false;
}
