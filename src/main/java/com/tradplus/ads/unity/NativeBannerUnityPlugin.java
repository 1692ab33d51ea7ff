/*
 * Bridges a native banner ad to Unity. createNativeBanner runs entirely on the UI thread: it
 * reuses or creates the TPNativeBanner, starts a load with the stored scene id, turns off
 * automatic showing and puts the view in a full-screen RelativeLayout for the given position. When
 * loading succeeds, the listener sets the width from a fixed 320 dp and calls showAd. Every
 * callback also sends its ad info to Unity as JSON. destroyNativeBanner empties the layout and
 * drops the banner so the next create starts fresh.
 */
package com.tradplus.ads.unity;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.common.util.ScreenUtil;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.nativead.TPNativeBanner;

public class NativeBannerUnityPlugin extends TradplusUnityPlugin {

    private static final String TAG = "NativeBannerPlugin";
    /**
     * Created lazily in createNativeBanner and cleared by destroyNativeBanner.
     */
    private TPNativeBanner mTPNativeBanner;
    /**
     * Container from ScreenUtil.prepLayout, reused across createNativeBanner calls.
     */
    private RelativeLayout mRelativeLayout;
    /**
     * Scene id used by the next createNativeBanner load; it stays null until a non-empty id
     * arrives.
     */
    private String mAdSceneId;

    public NativeBannerUnityPlugin(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Empty ids are forwarded to an existing banner but leave the stored id unchanged, so a later
     * createNativeBanner still loads with the last non-empty one.
     */
    public void entryAdScenario(String sceneId) {
        if (!TextUtils.isEmpty(sceneId)) {
            mAdSceneId = sceneId;
        }
        if (mTPNativeBanner != null) {
            mTPNativeBanner.entryAdScenario(sceneId);
        }
    }


    /**
     * Hides and empties the layout before onDestroy. Nothing happens unless both the banner and
     * the layout exist. With mTPNativeBanner cleared, the next createNativeBanner builds a new one.
     */
    public void destroyNativeBanner() {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTPNativeBanner != null && mRelativeLayout != null) {
                    mRelativeLayout.removeAllViews();
                    mRelativeLayout.setVisibility(View.GONE);
                    mTPNativeBanner.onDestroy();
                    mTPNativeBanner = null;
                }
            }
        });
    }

    /**
     * Unlike the plain banner, creation and loading also happen inside the UI runnable.
     */
    public void createNativeBanner(final int position) {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTPNativeBanner == null) {
                    mTPNativeBanner = new TPNativeBanner(getActivity());
                }
                mTPNativeBanner.setAdListener(mBannerAdListener);
                mTPNativeBanner.setAllAdLoadListener(mLoadAdEveryLayerListener);
                // A View can have only one parent, so the banner is detached from any earlier
                // container before the addView below. Without this, addView would throw
                // IllegalStateException.
                if (mTPNativeBanner != null && mTPNativeBanner.getParent() != null) {
                    ((ViewGroup) mTPNativeBanner.getParent()).removeView(mTPNativeBanner);
                }
                // If no scene id has been stored yet, the load uses "".
                mTPNativeBanner.loadAd(mAdUnitId, TextUtils.isEmpty(mAdSceneId) ? "" : mAdSceneId);
                // The ad is shown manually from onAdLoaded
                mTPNativeBanner.closeAutoShow();
                mRelativeLayout = ScreenUtil.prepLayout(position, mRelativeLayout, getActivity());
                getActivity().addContentView(mRelativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mRelativeLayout.setGravity(Gravity.NO_GRAVITY);
                mRelativeLayout.addView(mTPNativeBanner);
            }
        });
    }

    /**
     * Load and interaction callbacks. onAdLoaded sizes the view and shows it; the others only
     * forward to Unity.
     */
    BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdLoaded: ");
            // The reported height is sent to Unity, but the layout below uses the fixed size
            // instead.
            UnityEvent.onNativeBannerAdLoaded.Emit(JSON.toJSONString(tpAdInfo), String.valueOf(tpAdInfo.height));
            int width = 320;
            int height = 50;
            Log.i(TAG, "height :" + height);
            float density = ScreenUtil.getScreenDensity(getActivity());
            if (mTPNativeBanner != null) {
                // The cast holds because createNativeBanner added the view to a RelativeLayout.
                // Only the width is applied: 320 dp at density 2.0 gives 640 pixels, and the
                // height in the layout params is left as it was.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTPNativeBanner.getLayoutParams();
                layoutParams.width = (int) (width * density);
                Log.i(TAG, "onAdViewLoaded:  params.height : " + layoutParams.height + ", params.width :" + layoutParams.width);
                mTPNativeBanner.setLayoutParams(layoutParams);
            }
            // Runs after the width is set, so the ad appears at its final size.
            mTPNativeBanner.showAd();
        }

        @Override
        public void onAdLoadFailed(TPAdError tpAdError) {
            Log.i(TAG, "onAdLoadFailed: msg : " + tpAdError.getErrorMsg());
            // No Unity event is sent when mAdUnitId is null.
            if (mAdUnitId == null) {
                return;
            }
            UnityEvent.onNativeBannerAdLoadFailed.Emit(mAdUnitId, tpAdError.getErrorMsg());
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdImpression: ");
            UnityEvent.onNativeBannerAdImpression.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdClosed: ");
            UnityEvent.onNativeBannerAdClosed.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdClicked: ");
            UnityEvent.onNativeBannerAdClicked.Emit(JSON.toJSONString(tpAdInfo));
        }
    };

    /**
     * Per-layer load progress and bidding callbacks, each sent to Unity with the ad info as JSON;
     * onAdAllLoaded also passes the ad unit id.
     */
    LoadAdEveryLayerListener mLoadAdEveryLayerListener = new LoadAdEveryLayerListener() {
        @Override
        public void onAdAllLoaded(boolean isSuccess) {
            Log.i(TAG, "onAdAllLoaded: isSuccess : " + isSuccess);
            if (mAdUnitId == null) {
                return;
            }
            UnityEvent.onNativeBannerAdAllLoaded.Emit(String.valueOf(isSuccess), mAdUnitId);
        }

        @Override
        public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
            Log.i(TAG, "oneLayerLoadFailed: msg : " + tpAdError.getErrorMsg());
            UnityEvent.oneNativeBannerLayerLoadFailed.Emit(JSON.toJSONString(tpAdInfo), tpAdError.getErrorMsg());
        }

        @Override
        public void oneLayerLoaded(TPAdInfo tpAdInfo) {
            Log.i(TAG, "oneLayerLoaded: ");
            UnityEvent.oneNativeBannerLayerLoaded.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onBiddingStart(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onBiddingStart: ");
            UnityEvent.onNativeBannerBiddingStart.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onBiddingEnd(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onBiddingEnd: ");
            UnityEvent.onNativeBannerBiddingEnd.Emit(JSON.toJSONString(tpAdInfo));
        }

        @Override
        public void onLoadAdStart(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onLoadAdStart: ");
            UnityEvent.onNativeBannerLoadAdStart.Emit(JSON.toJSONString(tpAdInfo));
        }
    };
}
