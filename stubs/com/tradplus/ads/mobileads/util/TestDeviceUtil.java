package com.tradplus.ads.mobileads.util;

import android.util.Log;

/**
 * Stand-in for the ad SDK's test device settings: it keeps what it is given.
 */
public class TestDeviceUtil {
    private static final String TAG = "TestDeviceUtil";
    private static final TestDeviceUtil instance = new TestDeviceUtil();
    private boolean needTestDevice;
    private String facebookTestDevice;
    private String admobTestDevice;

    public static TestDeviceUtil getInstance() {
        return instance;
    }

    /**
     * Only stored and logged in this stub; the real SDK passes test ids to ad networks.
     */
    public void setNeedTestDevice(boolean needTestDevice) {
        this.needTestDevice = needTestDevice;
        Log.i(TAG, "setNeedTestDevice: " + needTestDevice);
    }

    public void setFacebookTestDevice(String facebookTestDevice) {
        this.facebookTestDevice = facebookTestDevice;
        Log.i(TAG, "setFacebookTestDevice: " + facebookTestDevice);
    }

    public void setAdmobTestDevice(String admobTestDevice) {
        this.admobTestDevice = admobTestDevice;
        Log.i(TAG, "setAdmobTestDevice: " + admobTestDevice);
    }
}
