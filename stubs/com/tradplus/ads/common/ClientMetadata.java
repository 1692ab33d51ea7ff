package com.tradplus.ads.common;

/**
 * Stand-in for the ad SDK's client data; it tells the stand-in SDK's version.
 */
public class ClientMetadata {
    private static final String SDK_VERSION = "1.0.0-stand-in";
    private static final ClientMetadata instance = new ClientMetadata();

    public static ClientMetadata getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
