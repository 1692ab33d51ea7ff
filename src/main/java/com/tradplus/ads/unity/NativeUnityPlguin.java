/*
 * Bridges a native ad to a Unity game: the ad object is created when first needed, loaded, and on
 * success drawn into a frame inside a full-screen overlay added to the activity, placed either at
 * given X/Y coordinates or through an alignment value. Each ad and loading callback is forwarded
 * to Unity through UnityEvent, with ad info serialized to JSON. The ad instance, the overlay, the
 * size stored by setSize and the scenario stored by entryAdScenario are fields shared across
 * calls. Size and scenario are read when a load completes, and destroyNative clears the instance
 * so a later call starts over.
 */
package com.tradplus.ads.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.common.util.ResourceUtils;
import com.tradplus.ads.common.util.ScreenUtil;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;

/**
 * Inherits mAdUnitId, getActivity and runSafelyOnUiThread from TradplusUnityPlugin; views are
 * changed only inside runSafelyOnUiThread blocks, while setSize and entryAdScenario call the ad
 * object directly on the caller's thread.
 */
public class NativeUnityPlguin extends TradplusUnityPlugin {

    private static final  String TAG = "NativeUnityPlguin";
    /**
     * Size from setSize, in the units onAdLoaded multiplies by screen density; 0 in either field
     * means no size was set, and onAdLoaded then uses the 320 by 340 default.
     */
    private int mWidth;
    private int mHeight;
    private View mNativeView;
    /**
     * Overlay holding the ad frame, assigned from prepLayout on each successful load;
     * destroyNative and hideNative act on it without removing it from the activity.
     */
    private RelativeLayout mRelativeLayout;
    /**
     * Captured once in the constructor; onAdLoaded uses it for the density, the new views and the
     * layout lookup.
     */
    private Activity activity;
    private TPNative mTPNative;
    /**
     * Last non-empty scenario given to entryAdScenario, passed to showAd; while it is null or
     * empty an empty string is sent instead.
     */
    private String mAdSceneId;

    public NativeUnityPlguin(String adUnitId) {
        super(adUnitId);
        activity = getActivity();
    }

    /**
     * Loads the ad and, once it is loaded, places its frame at X, Y inside the overlay. Reuses an
     * instance made by setSize or an earlier call, so a size set there carries over.
     */
    public void createNative(int X, int Y, String alignment) {

        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Created only when absent, so the instance from setSize, with its ad size, is the
                // one that loads.
                if (mTPNative == null) {
                    mTPNative = new TPNative(activity, mAdUnitId);
                }
                // Listeners are set on each call and before loadAd, so callbacks for this load use
                // this call's X and Y.
                mTPNative.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo adInfo, TPBaseAd ad) {
                        // Without a source name nothing is emitted to Unity and nothing is shown.
                        if (null == adInfo.adSourceName) {
                            return;
                        }
                        int height,width;
                        // The two JSTag sources always get a 320 by 250 frame and report height
                        // 250, ignoring setSize; any other source uses the setSize values when
                        // both are non-zero, else 320 by 340, and reports that height as a string
                        // next to the ad info JSON.
                        if (adInfo.adSourceName.equals("DisplayIO JSTag") || adInfo.adSourceName.equals("PubNative JSTag")) {
                            height = 250;
                            width = 320;
                            UnityEvent.onNativeAdLoaded.Emit(JSON.toJSONString(adInfo), "250");
                        } else {
                            if (mWidth != 0 && mHeight != 0) {
                                height = mHeight;
                                width = mWidth;
                            } else {
                                height = 340;
                                width = 320;
                            }
                            UnityEvent.onNativeAdLoaded.Emit(JSON.toJSONString(adInfo), String.valueOf(height));
                        }


                        Log.i(TAG, "onAdLoaded XY: height :" + height + " ,width :" + width);
                        // Frame size is the chosen size times screen density: at density 2.0 the
                        // 320 by 340 default becomes 640 by 680 pixels, with the int cast dropping
                        // any fraction.
                        float density = ScreenUtil.getScreenDensity(activity);
                        // Passes 0 in the slot that the alignment variant fills with its
                        // alignment; position here comes from setX and setY instead.
                        mRelativeLayout = ScreenUtil.prepLayout(0, mRelativeLayout,getActivity());
                        // The overlay is attached as an extra full-screen content view over the
                        // activity's existing content.
                        activity.addContentView(mRelativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        FrameLayout adLayout = new FrameLayout(activity);
                        adLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)(width * density), (int)(height * density)));
                        // X and Y are applied as given, in pixels, while width and height were
                        // scaled by density.
                        adLayout.setX(X);
                        adLayout.setY(Y);
                        mRelativeLayout.addView(adLayout);
                        mRelativeLayout.setVisibility(View.VISIBLE);
                        // Skips showing if destroyNative cleared the ad before this callback ran;
                        // the frame has already been added to the overlay by then.
                        if (mTPNative != null) {
                            // The layout for the ad's views is looked up by resource name at show
                            // time, and the scenario falls back to an empty string when none was
                            // entered.
                            mTPNative.getNativeAd().showAd(adLayout, ResourceUtils.getLayoutIdByName(activity, "tp_native_ad_list_item"),
                                    TextUtils.isEmpty(mAdSceneId) ? "" : mAdSceneId);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(TPAdError adError) {
                        Log.i(TAG, "onAdLoadFailed: msg :" + adError.getErrorMsg());
                        // With no ad unit id the failure is only logged; otherwise Unity receives
                        // the unit id and the error message.
                        if (mAdUnitId == null) {
                            return;
                        }
                        UnityEvent.onNativeAdLoadFailed.Emit(mAdUnitId, adError.getErrorMsg());
                    }

                    @Override
                    public void onAdImpression(TPAdInfo adInfo) {
                        UnityEvent.onNativeAdImpression.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void onAdClicked(TPAdInfo adInfo) {
                        UnityEvent.onNativeAdClicked.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void onAdClosed(TPAdInfo adInfo) {
                        Log.i(TAG, "onAdClosed: ");
                        UnityEvent.onNativeAdClosed.Emit(JSON.toJSONString(adInfo));
                    }
                });
                // Forwards each loading stage to Unity: load start, bidding start and end, each
                // layer's result and the final outcome; onAdAllLoaded sends the success flag
                // followed by the unit id.
                mTPNative.setAllAdLoadListener(new LoadAdEveryLayerListener() {
                    @Override
                    public void onAdAllLoaded(boolean isSuccess) {
                        Log.i(TAG, "onAdAllLoaded: isSuccess :" + isSuccess);
                        if (mAdUnitId == null) {
                            return;
                        }
                        UnityEvent.onNativeAdAllLoaded.Emit(String.valueOf(isSuccess), mAdUnitId);
                    }

                    @Override
                    public void oneLayerLoaded(TPAdInfo adInfo) {
                        Log.i(TAG, "oneLayerLoaded: ");
                        UnityEvent.oneNativeLayerLoaded.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void oneLayerLoadFailed(TPAdError adError, TPAdInfo adInfo) {
                        Log.i(TAG, "oneLayerLoadFailed: msg :" + adError.getErrorMsg());
                        UnityEvent.oneNativeLayerLoadFailed.Emit(JSON.toJSONString(adInfo), adError.getErrorMsg());
                    }

                    @Override
                    public void onLoadAdStart(TPAdInfo adInfo) {
                        Log.i(TAG, "onLoadAdStart: ");
                        UnityEvent.onNativeLoadAdStart.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void onBiddingStart(TPAdInfo adInfo) {
                        Log.i(TAG, "onBiddingStart: ");
                        UnityEvent.onNativeBiddingStart.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void onBiddingEnd(TPAdInfo adInfo) {
                        Log.i(TAG, "onBiddingEnd: ");
                        UnityEvent.onNativeBiddingEnd.Emit(JSON.toJSONString(adInfo));
                    }
                });
                // The load starts only after both listeners are attached, so each callback of this
                // load goes to them.
                mTPNative.loadAd();
            }
        });
    }

    /**
     * Same flow as the X/Y variant, except the frame is placed by passing alignment to prepLayout
     * rather than by coordinates.
     */
    public void createNative(int alignment, String apdateID) {

        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mTPNative == null) {
                    mTPNative = new TPNative(getActivity(), mAdUnitId);
                }
                mTPNative.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo adInfo, TPBaseAd ad) {
                        if (null == adInfo.adSourceName) {
                            return;
                        }
                        int height, width;
                        // Same size rule as the X/Y variant: fixed 320 by 250 for the two JSTag
                        // sources, otherwise the setSize values if both are non-zero, else 320 by
                        // 340.
                        if (adInfo.adSourceName.equals("DisplayIO JSTag") || adInfo.adSourceName.equals("PubNative JSTag")) {
                            height = 250;
                            width = 320;
                            UnityEvent.onNativeAdLoaded.Emit(JSON.toJSONString(adInfo), "250");
                        } else {
                            if (mWidth != 0 && mHeight != 0) {
                                height = mHeight;
                                width = mWidth;
                            } else {
                                height = 340;
                                width = 320;
                            }
                            UnityEvent.onNativeAdLoaded.Emit(JSON.toJSONString(adInfo), String.valueOf(height));
                        }

                        Log.i(TAG, "onAdLoaded alignment: height :" + height + " ,width :" + width);
                        float density = ScreenUtil.getScreenDensity(activity);
                        // Here alignment goes to prepLayout and the frame gets no explicit X or Y.
                        mRelativeLayout = ScreenUtil.prepLayout(alignment, mRelativeLayout,activity);
                        activity.addContentView(mRelativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        FrameLayout adLayout = new FrameLayout(activity);
                        adLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)(width * density), (int)(height * density)));
                        // Logs the pixel size after density scaling, e.g. 640.0 by 680.0 for the
                        // default at density 2.0.
                        Log.i(TAG, "onAdLoaded: width : " + width * density +", height :" + height * density);

                        mRelativeLayout.addView(adLayout);
                        mRelativeLayout.setVisibility(View.VISIBLE);
                        // As in the X/Y variant, nothing is shown if the ad was cleared before
                        // this callback, and the scenario defaults to an empty string.
                        if (mTPNative != null) {
                            mTPNative.getNativeAd().showAd(adLayout, ResourceUtils.getLayoutIdByName(activity, "tp_native_ad_list_item"),
                                    TextUtils.isEmpty(mAdSceneId) ? "" : mAdSceneId);
                        }

                    }

                    @Override
                    public void onAdLoadFailed(TPAdError adError) {
                        Log.i(TAG, "onAdLoadFailed: ");
                        // The failure is only logged when there is no ad unit id; otherwise Unity
                        // gets the id and the message.
                        if (mAdUnitId == null) {
                            return;
                        }
                        UnityEvent.onNativeAdLoadFailed.Emit(mAdUnitId, adError.getErrorMsg());
                    }

                    @Override
                    public void onAdImpression(TPAdInfo adInfo) {
                        UnityEvent.onNativeAdImpression.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void onAdClicked(TPAdInfo adInfo) {
                        UnityEvent.onNativeAdClicked.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void onAdClosed(TPAdInfo adInfo) {
                        Log.i(TAG, "onAdClosed: ");
                        UnityEvent.onNativeAdClosed.Emit(JSON.toJSONString(adInfo));
                    }
                });

                mTPNative.setAllAdLoadListener(new LoadAdEveryLayerListener() {
                    @Override
                    public void onAdAllLoaded(boolean isSuccess) {
                        Log.i(TAG, "onAdAllLoaded: isSuccess :" + isSuccess);
                        // Unlike the X/Y variant, only the success flag is sent, with no ad unit
                        // id and no check on it.
                        UnityEvent.onNativeAdAllLoaded.Emit(String.valueOf(isSuccess));
                    }

                    @Override
                    public void oneLayerLoaded(TPAdInfo adInfo) {
                        Log.i(TAG, "oneLayerLoaded: ");
                        UnityEvent.oneNativeLayerLoaded.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void oneLayerLoadFailed(TPAdError adError, TPAdInfo adInfo) {
                        Log.i(TAG, "oneLayerLoadFailed: msg :" + adError.getErrorMsg());
                        UnityEvent.oneNativeLayerLoadFailed.Emit(JSON.toJSONString(adInfo), adError.getErrorMsg());
                    }

                    @Override
                    public void onLoadAdStart(TPAdInfo adInfo) {
                        Log.i(TAG, "onLoadAdStart: ");
                        UnityEvent.onNativeLoadAdStart.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void onBiddingStart(TPAdInfo adInfo) {
                        Log.i(TAG, "onBiddingStart: ");
                        UnityEvent.onNativeBiddingStart.Emit(JSON.toJSONString(adInfo));
                    }

                    @Override
                    public void onBiddingEnd(TPAdInfo adInfo) {
                        Log.i(TAG, "onBiddingEnd: ");
                        UnityEvent.onNativeBiddingEnd.Emit(JSON.toJSONString(adInfo));
                    }
                });
                mTPNative.loadAd();
            }
        });
    }

    /**
     * Does nothing unless the ad exists, and destroys it even while its load is pending. The overlay,
     * where it exists, is kept, only emptied and hidden. With mTPNative cleared, the next
     * createNative or setSize builds a new instance.
     */
    public void destroyNative() {

        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTPNative == null) {
                    return;
                }
                if (mRelativeLayout != null) {
                    mRelativeLayout.removeAllViews();
                    mRelativeLayout.setVisibility(View.GONE);
                }
                // Clearing the field also makes hideNative return early until a new ad and overlay
                // exist.
                mTPNative.onDestroy();
                mTPNative = null;
            }
        });
    }

    /**
     * The scenario is remembered only when non-empty, so an empty call keeps the earlier one for
     * showAd, yet the value is still forwarded as given to an existing ad. Before the ad exists
     * only the remembered value survives, for use at the next show.
     */
    public void entryAdScenario(String adScenario) {
        if (!TextUtils.isEmpty(adScenario)) {
            mAdSceneId = adScenario;
        }
        if (null != mTPNative) {
            mTPNative.entryAdScenario(adScenario);
        }
    }

    /**
     * Returns at once when no ad or no overlay exists yet, as before the ad has loaded. Otherwise
     * the visibility change is posted to the UI thread and applies to the whole overlay, not just
     * the ad frame.
     */
    public void hideNative(boolean hide) {
        if (mTPNative == null || mRelativeLayout == null) {
            return;
        }
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hide) {
                    Log.d("refreshTime", "Native GONE");
                    mRelativeLayout.setVisibility(View.GONE);
                } else {
                    Log.d("refreshTime", "Native VISIBLE");
                    mRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Creating the ad here when absent lets the size be set before createNative, which then reuses
     * this instance. The stored values also set the frame in onAdLoaded: setSize(300, 200) gives a
     * 300 by 200 frame scaled by density, but only when both values are non-zero.
     */
    public void setSize(int width, int height) {
        Log.i(TAG, "setSize: width :" + width + ", height :" + height);
        if (mTPNative == null) {
            mTPNative = new TPNative(activity, mAdUnitId);
        }
        mWidth = width;
        mHeight = height;
        mTPNative.setAdSize(width, height);
    }
}
