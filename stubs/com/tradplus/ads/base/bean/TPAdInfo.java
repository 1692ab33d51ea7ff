package com.tradplus.ads.base.bean;

/**
 * Stand-in for the ad SDK's description of a loaded ad: the ad unit, the network that filled it
 * and the ad's size in dp.
 */
public class TPAdInfo {
    public String adUnitId;
    public String adSourceName;
    public int width;
    public int height;

    public TPAdInfo(String adUnitId, String adSourceName, int width, int height) {
        this.adUnitId = adUnitId;
        this.adSourceName = adSourceName;
        this.width = width;
        this.height = height;
    }
}
