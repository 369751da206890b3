package com.velmevo.unblock.proxy.vpn.server;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.velmevo.unblock.proxy.vpn.server";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final int VERSION_CODE = 9;

    public static final String VERSION_NAME = "1.8";
}
