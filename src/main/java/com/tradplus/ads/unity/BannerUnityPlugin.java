/*
 * Bridges a banner ad to Unity. createBanner loads the ad into a shared TPBanner and, on the UI
 * thread, places it in a full-screen RelativeLayout built for the requested position. Load and
 * lifecycle callbacks come back through the two listener fields, which serialize the ad info to
 * JSON and forward it as Unity events. onAdLoaded also resizes the banner from its reported dp
 * size to pixels. hideBanner toggles only the banner view, while destroyBanner empties the layout
 * and drops the banner so the next createBanner starts fresh.
 */
package com.tradplus.ads.unity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.common.util.ScreenUtil;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

public class BannerUnityPlugin extends TradplusUnityPlugin {

    private static final String TAG = "BannerUnityPlugin";
    /**
     * Container from ScreenUtil.prepLayout; it is reused on later createBanner calls and emptied
     * by destroyBanner.
     */
    private RelativeLayout mLayout;
    /**
     * Created lazily by entryAdScenario or createBanner, and set back to null by destroyBanner.
     */
    private TPBanner tpBanner;
    /**
     * Last non-empty scene id passed to entryAdScenario.
     */
    private String mAdSceneId;

    public BannerUnityPlugin(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Creates the banner if needed so the scenario reaches a live instance. An empty sceneId is
     * still forwarded but does not replace the stored mAdSceneId.
     */
    public void entryAdScenario(String sceneId) {
        if (tpBanner == null) {
            tpBanner = new TPBanner(getActivity());
        }
        if (!TextUtils.isEmpty(sceneId)) {
            mAdSceneId = sceneId;
        }
        if (tpBanner != null) {
            tpBanner.entryAdScenario(sceneId);
        }
    }

    public void createBanner(final int position) {
        createBanner(position, "");
    }

    /**
     * loadAd runs on the calling thread, while the view is attached in the posted runnable. An
     * empty or null scenarioId becomes "".
     */
    public void createBanner(final int position, String scenarioId) {
        if (tpBanner == null) {
            tpBanner = new TPBanner(getActivity());
        }
        tpBanner.setAdListener(mBannerAdListener);
        tpBanner.setAllAdLoadListener(mLoadAdEveryLayerListener);
        tpBanner.loadAd(mAdUnitId, TextUtils.isEmpty(scenarioId) ? "" : scenarioId);
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayout = ScreenUtil.prepLayout(position, mLayout, getActivity());
                getActivity().addContentView(mLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Clears any earlier banner from the reused layout before tpBanner is added, so
                // the current banner is its only child.
                mLayout.removeAllViews();
                mLayout.addView(tpBanner);
                mLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides and empties the layout before onDestroy. Nothing happens unless both the banner and
     * the layout exist. With tpBanner cleared, the next createBanner builds a new banner.
     */
    public void destroyBanner() {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpBanner != null && mLayout != null) {
                    mLayout.removeAllViews();
                    mLayout.setVisibility(View.GONE);
                    tpBanner.onDestroy();
                    tpBanner = null;
                }
            }
        });
    }


    /**
     * Returns at once when no banner exists. Otherwise the visibility change is posted to the UI
     * thread and applies to the banner, not its layout.
     */
    public void hideBanner(final boolean hide) {
        if (tpBanner == null) {
            return;
        }

        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hide) {
                    Log.d("refreshTime", "Banner GONE");
                    tpBanner.setVisibility(View.GONE);
                } else {
                    Log.d("refreshTime", "Banner VISIBLE");
                    tpBanner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdLoaded: ");
            // Unity receives the height as reported, before the adjustments below.
            UnityEvent.onAdLoaded.Emit(JSON.toJSONString(tpAdInfo), String.valueOf(tpAdInfo.height));
            int width = tpAdInfo.width;
            int height = tpAdInfo.height;
            Log.i(TAG, "height :" + height);
            // Heights under 50 dp fall back to a 320x50 size; for example, a reported 300x32
            // becomes 320x50.
            if (height < 50) {
                width = 320;
                height = 50;
            }
            // For this ad source the sizes are halved, except that height 90 maps straight to 50:
            // 640x100 becomes 320x50, and 728x90 becomes 364x50.
            if (tpAdInfo.adSourceName.equals("Pangle(cn)")) {
                if (height == 90) {
                    height = 50;
                } else {
                    height /= 2;
                }
                width /= 2;
            }
            // The cast holds because createBanner added the banner to a RelativeLayout. With
            // density 3.0, a 320x50 dp size becomes 960x150 pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tpBanner.getLayoutParams();
            float density = ScreenUtil.getScreenDensity(getActivity());
            layoutParams.width = (int) (width * density);
            layoutParams.height = (int) (height * density);
            tpBanner.setLayoutParams(layoutParams);
        }

        @Override
        public void onAdLoadFailed(TPAdError tpAdError) {
            Log.i(TAG, "onAdLoadFailed: msg : " + tpAdError.getErrorMsg());
            // Without an ad unit id there is nothing to report, so the Unity event is skipped.
            if (mAdUnitId == null) {
                return;
            }
            UnityEvent.onAdLoadFailed.Emit(mAdUnitId, tpAdError.getErrorMsg());
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdImpression: ");
            UnityEvent.onAdImpression.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdClosed: ");
            UnityEvent.onAdClosed.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdClicked: ");
            UnityEvent.onAdClicked.Emit(JSON.toJSONString(tpAdInfo));
        }
    };

    /**
     * Per-layer load progress and bidding callbacks, each forwarded to Unity with the ad info as
     * JSON.
     */
    LoadAdEveryLayerListener mLoadAdEveryLayerListener = new LoadAdEveryLayerListener() {
        @Override
        public void onAdAllLoaded(boolean isSuccess) {
            Log.i(TAG, "onAdAllLoaded: isSuccess : " + isSuccess);
            // Same guard as onAdLoadFailed: no event is sent when mAdUnitId is null.
            if (mAdUnitId == null) {
                return;
            }
            UnityEvent.onAdAllLoaded.Emit(String.valueOf(isSuccess), mAdUnitId);
        }

        @Override
        public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
            Log.i(TAG, "oneLayerLoadFailed: msg : " + tpAdError.getErrorMsg());
            UnityEvent.oneLayerLoadFailed.Emit(JSON.toJSONString(tpAdInfo), tpAdError.getErrorMsg());
        }

        @Override
        public void oneLayerLoaded(TPAdInfo tpAdInfo) {
            Log.i(TAG, "oneLayerLoaded: ");
            UnityEvent.oneLayerLoaded.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onBiddingStart(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onBiddingStart: ");
            UnityEvent.onBiddingStart.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onBiddingEnd(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onBiddingEnd: ");
            UnityEvent.onBiddingEnd.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onLoadAdStart(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onLoadAdStart: ");
            UnityEvent.onLoadAdStart.Emit(JSON.toJSONString(tpAdInfo));
        }
    };
}
