package com.tradplus.ads.base.bean;

/**
 * Stand-in for the ad SDK's load error.
 */
public class TPAdError {
    private final String errorMsg;

    public TPAdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
