/*
 * Wraps an offer wall ad for Unity: request creates the ad object on first use, attaches listeners
 * that forward each ad and loading event to Unity through UnityEvent as JSON or error text, and
 * starts a load. show then passes the current activity to the ad to display it, optionally under a
 * scenario, while the ready checks and entryAdScenario query or forward to the same instance.
 * Until request has created that instance, the other methods do nothing or return false.
 */
package com.tradplus.ads.unity;

import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.offerwall.OfferWallAdListener;
import com.tradplus.ads.open.offerwall.TPOfferWall;

/**
 * to control internal {@link TPOfferWall} instance
 */
public class OfferWallPlugin extends TradplusUnityPlugin {

    private static final String TAG = "OfferWallPlugin";
    /**
     * Created by request on first use and not cleared in this class; the show, scenario and ready
     * methods act on it only once it exists.
     */
    private TPOfferWall tpOfferWall;

    public OfferWallPlugin(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Listeners are attached on every call and before loadAd, so repeated requests reuse one
     * instance and start a new load each time.
     */
    public void request() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpOfferWall == null) {
                    // Made only once, with the activity that getActivity returns at that moment;
                    // later requests reuse it.
                    tpOfferWall = new TPOfferWall(getActivity(), mAdUnitId, false);
                }
                tpOfferWall.setAdListener(new OfferWallAdListener() {
                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        Log.i(TAG, "onAdFailed: msg :" + tpAdError.getErrorMsg());
                        // With no ad unit id the failure is only logged; otherwise Unity gets the
                        // unit id and the error message.
                        if (mAdUnitId == null) {
                            return;
                        }
                        UnityEvent.onOfferWallAdFailed.Emit(mAdUnitId, tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        Log.i(TAG, "onAdLoaded: ");
                        UnityEvent.onOfferWallAdLoaded.Emit(JSON.toJSONString(tpAdInfo));
                    }

                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        Log.i(TAG, "onAdImpression: ");
                        UnityEvent.onOfferWallAdImpression.Emit(JSON.toJSONString(tpAdInfo));
                    }

                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        Log.i(TAG, "onAdClicked: ");
                        UnityEvent.onOfferWallAdClicked.Emit(JSON.toJSONString(tpAdInfo));
                    }

                    @Override
                    public void onAdReward(TPAdInfo tpAdInfo) {
                        Log.i(TAG, "onAdReward: ");
                        UnityEvent.onOfferWallAdReward.Emit(JSON.toJSONString(tpAdInfo));
                    }

                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        Log.i(TAG, "onAdClosed: ");
                        UnityEvent.onOfferWallAdClosed.Emit(JSON.toJSONString(tpAdInfo));
                    }
                });
                // Forwards each loading stage to Unity; onAdAllLoaded sends the success flag
                // followed by the unit id, and sends nothing when the id is null.
                tpOfferWall.setAllAdLoadListener(new LoadAdEveryLayerListener() {
                    @Override
                    public void onAdAllLoaded(boolean isSuccess) {
                        Log.i(TAG, "onAdAllLoaded: isSuccess :" + isSuccess);
                        if (mAdUnitId == null) {
                            return;
                        }
                        UnityEvent.onOfferWallAdAllLoaded.Emit(String.valueOf(isSuccess), mAdUnitId);
                    }

                    @Override
                    public void oneLayerLoaded(TPAdInfo tpAdInfo) {
                        Log.i(TAG, "oneLayerLoaded: ");
                        UnityEvent.oneOfferWallLayerLoaded.Emit(JSON.toJSONString(tpAdInfo));
                    }

                    @Override
                    public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                        Log.i(TAG, "oneLayerLoadFailed: msg :" + tpAdError.getErrorMsg());
                        UnityEvent.oneOfferWallLayerLoadFailed.Emit(JSON.toJSONString(tpAdInfo), tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onLoadAdStart(TPAdInfo tpAdInfo) {
                        Log.i(TAG, "onLoadAdStart: ");
                        UnityEvent.onOfferWallLoadAdStart.Emit(JSON.toJSONString(tpAdInfo));
                    }

                    @Override
                    public void onBiddingStart(TPAdInfo tpAdInfo) {
                        Log.i(TAG, "onBiddingStart: ");
                        UnityEvent.onOfferWallBiddingStart.Emit(JSON.toJSONString(tpAdInfo));
                    }

                    @Override
                    public void onBiddingEnd(TPAdInfo tpAdInfo) {
                        Log.i(TAG, "onBiddingEnd: ");
                        UnityEvent.onOfferWallBiddingEnd.Emit(JSON.toJSONString(tpAdInfo));
                    }
                });
                tpOfferWall.loadAd();
            }
        });
    }

    /**
     * False before request has created the instance, otherwise the ad's own readiness; this runs
     * on the caller's thread, so the answer comes back at once.
     */
    public boolean isReady() {
        if (tpOfferWall == null) {
            return false;
        }
        return tpOfferWall.isReady();
    }

    /**
     * Gives the same answer as isReady, since both return tpOfferWall.isReady() or false when
     * there is no instance.
     */
    public boolean isAllReady() {
        if (tpOfferWall != null) {
            return tpOfferWall.isReady();
        }
        return false;
    }

    /**
     * Forwarded only once request has created the ad; before that the scenario is dropped, not
     * stored.
     */
    public void entryAdScenario(String adScenario) {
        if (tpOfferWall != null) {
            tpOfferWall.entryAdScenario(adScenario);
        }
    }

    /**
     * Like the one-argument form, this is dropped when request has not yet created the ad.
     */
    public void entryAdScenario() {
        if (tpOfferWall != null) {
            tpOfferWall.entryAdScenario();
        }
    }

    /**
     * Does nothing if request was never called; otherwise the activity is fetched when the block
     * runs, not when show is called.
     */
    public void show() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpOfferWall != null) {
                    tpOfferWall.showAd(getActivity());
                }
            }
        });
    }

    /**
     * Same as show() but passes the scenario to showAd; it is not stored, so it affects only this
     * show.
     */
    public void show(String adScenario) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpOfferWall != null) {
                    tpOfferWall.showAd(getActivity(), adScenario);
                }
            }
        });
    }

    public void destroy() {
    }
}
