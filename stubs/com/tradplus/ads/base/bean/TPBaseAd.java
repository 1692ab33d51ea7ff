package com.tradplus.ads.base.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tradplus.ads.open.nativead.NativeAdListener;

/**
 * Stand-in for the ad SDK's loaded native ad. It shows itself in the app's layout, with its title
 * in the view named tp_native_title, and reports the impression and each tap.
 */
public class TPBaseAd {
    private final TPAdInfo adInfo;
    private final NativeAdListener adListener;

    public TPBaseAd(TPAdInfo adInfo, NativeAdListener adListener) {
        this.adInfo = adInfo;
        this.adListener = adListener;
    }

    public void showAd(ViewGroup container, int layoutId, String sceneId) {
        View adView = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        int titleId = container.getResources().getIdentifier("tp_native_title", "id", container.getContext().getPackageName());
        ((TextView) adView.findViewById(titleId)).setText("Ad: " + adInfo.adUnitId);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdClicked(adInfo);
            }
        });
        container.addView(adView);
        adListener.onAdImpression(adInfo);
    }
}
