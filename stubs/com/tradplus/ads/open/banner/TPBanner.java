package com.tradplus.ads.open.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.StandInAdLoader;

/**
 * Stand-in for the ad SDK's banner view, on the stand-in network. A loaded ad is a placeholder
 * child that fills the banner; showing it reports the impression, and a tap the click.
 */
public class TPBanner extends FrameLayout {
    private static final String TAG = "TPBanner";
    protected int adColour = 0xFFB34700;
    protected boolean autoShow = true;
    private BannerAdListener adListener;
    private TPAdInfo loadedAdInfo;

    private final StandInAdLoader loader = new StandInAdLoader() {
        @Override
        protected void loaded(TPAdInfo adInfo) {
            loadedAdInfo = adInfo;
            adListener.onAdLoaded(adInfo);
            if (autoShow) {
                showPlaceholder();
            }
        }

        @Override
        protected void failed(TPAdError adError) {
            adListener.onAdLoadFailed(adError);
        }
    };

    public TPBanner(Context context) {
        super(context);
    }

    public void setAdListener(BannerAdListener listener) {
        adListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        loader.setAllAdLoadListener(listener);
    }

    public void loadAd(String adUnitId, String sceneId) {
        // This stub requests nothing: any non-empty unit id fills at once with a fixed 320 by 50
        // placeholder, unlike the real banner, which loads a creative from ad networks.
        loader.load(adUnitId, 320, 50);
    }

    public void entryAdScenario(String sceneId) {
        Log.i(TAG, "entryAdScenario: " + sceneId);
    }

    protected void showPlaceholder() {
        if (loadedAdInfo == null || loader.isDestroyed()) {
            return;
        }
        final TPAdInfo adInfo = loadedAdInfo;
        View adView = StandInAdLoader.placeholder(getContext(), adColour);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdClicked(adInfo);
            }
        });
        removeAllViews();
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adListener.onAdImpression(adInfo);
    }

    public void onDestroy() {
        removeAllViews();
        loader.destroy();
    }
}
