/*
 * Base class and static bridge between Unity and the TradPlus SDK. Static methods called from
 * Unity forward init, privacy, test-device and segment settings to TradPlusSdk and its utilities,
 * always using UnityPlayer.currentActivity as the context. runSafelyOnUiThread posts work to that
 * activity's UI thread and catches exceptions thrown by the work. Per-unit plugins such as the
 * rewarded one extend this class for the ad unit id and auto-reload flag. Results go back through
 * UnityEvent, which packs string arguments into a JSON array and sends them to the TradPlusManager
 * object under a method name derived from the event.
 */
package com.tradplus.ads.unity;

import android.app.Activity;
import android.util.Log;

import com.tradplus.ads.common.ClientMetadata;
import com.tradplus.ads.common.util.Json;
import com.tradplus.ads.mobileads.util.SegmentUtils;
import com.tradplus.ads.mobileads.util.TestDeviceUtil;
import com.tradplus.ads.open.TradPlusSdk;
import com.unity3d.player.UnityPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;

public class TradplusUnityPlugin{
    private static String TAG = "TradPlus";
    /**
     * Set true only inside initializeSdk's posted task, so it can still read false right after
     * initializeSdk returns.
     */
    private static boolean mIsSdkInitialized;
    /**
     * Keep the last values passed to their setters, which also forward each value straight to the
     * SDK.
     */
    private static boolean needTest,cnLanguageLog;

    public static String getSDKVersion() {
        return ClientMetadata.getInstance().getSdkVersion();
    }

    public static boolean isSdkInitialized(){
        return mIsSdkInitialized;
    }

    /**
     * Writes the full stack trace as a single error log entry under TAG.
     */
    protected static void printExceptionStackTrace(final Exception e) {
        StringWriter exceptionAsString = new StringWriter();
        e.printStackTrace(new PrintWriter(exceptionAsString));
        Log.e(TAG, exceptionAsString.toString());
    }

    /**
     * The task runs later on the UI thread, so callers get no result and see no exception from it.
     * Exceptions thrown by the task are caught and printed. getActivity() is dereferenced on the
     * caller's thread, outside the try, so a current activity must exist at call time.
     */
    protected static void runSafelyOnUiThread(final Runnable task) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every SDK call in this class uses this activity as its context.
     */
    protected static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
    /**
     * Fixed at construction. Events that carry no ad info, such as failures and all-loaded, use it
     * to identify the unit on the Unity side.
     */
    protected final String mAdUnitId;

    /**
     * The value used by the no-argument request() in subclasses.
     */
    protected boolean mAutoReload = false;

    public String mCurrentUrl = "file:////android_asset/privacy_policy_setting.html";



    public TradplusUnityPlugin(final String adUnitId) {
        mAdUnitId = adUnitId;
    }



    /**
     * The SdkInitialized event is sent before initSdk is called and carries the same config
     * string. mIsSdkInitialized is set only after initSdk returns.
     */
    public static void initializeSdk(final String map) {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityEvent.SdkInitialized.Emit(map);
                TradPlusSdk.initSdk(TradplusUnityPlugin.getActivity(), map);
                mIsSdkInitialized = true;
            }
        });
    }

    public static void setFacebookTestDevice(final String facebookTestDevice) {
        TestDeviceUtil.getInstance().setFacebookTestDevice(facebookTestDevice);
    }

    /**
     * Caches the flag and also hands it to TestDeviceUtil.
     */
    public static void setNeedTestDevice(final boolean needTestDevice) {
        needTest = needTestDevice;
        TestDeviceUtil.getInstance().setNeedTestDevice(needTest);
    }

    public static void setAdmobTestDevice(final String admobTestDevice) {
        TestDeviceUtil.getInstance().setAdmobTestDevice(admobTestDevice);
    }

    /**
     * The map must be non-null, since isEmpty() is called outside the try. An empty string is
     * logged and then ignored, and parse failures are caught and printed.
     */
    public static void initCustomMap(String map) {
        Log.i(TAG, "initCustomMap: map" + map);
        if (map.isEmpty()) {
            return;
        }
        try {
            SegmentUtils.initCustomMap(Json.jsonStringToMap(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless both the placement id and the map are non-empty. Both must be non-null.
     */
    public static void initPlacementCustomMap(String placementId, String map) {
        Log.i(TAG, "initPlacementCustomMap: placementId  "+"："+placementId+" ，map "+"："+map);
        if (map.isEmpty() || placementId.isEmpty()) {
            return;
        }
        try {
            SegmentUtils.initPlacementCustomMap(placementId,Json.jsonStringToMap(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFirstShow(Boolean isFirstShow){
        TradPlusSdk.setIsFirstShowGDPR(getActivity(),isFirstShow);
    }

    public static boolean isFirstShow(){
        return TradPlusSdk.isFirstShowGDPR(getActivity());
    }

    public static void setLocationAwareness(String locationMap){

    }

    /**
     * Posted to the UI thread, unlike most of the GDPR and CCPA setters below, which call the SDK
     * on the caller's thread.
     */
    public static void isDebugMode(final boolean isDebug) {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                TradPlusSdk.setDebugMode(isDebug);
            }
        });
    }

    public static void isLocalDebugMode(final boolean isLocalDebug) {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void setIsCNLanguageLog(boolean isCNLanguageLog) {
        cnLanguageLog = isCNLanguageLog;
        TradPlusSdk.setIsCNLanguageLog(cnLanguageLog);
    }

    public static boolean isEUTraffic(){
        return TradPlusSdk.isEUTraffic(getActivity());
    }

    public static int getGDPRDataCollection() {
        return TradPlusSdk.getGDPRDataCollection(getActivity());
    }

    public static void setGDPRChild(boolean isGDPRChild) {
        TradPlusSdk.setGDPRChild(getActivity(),isGDPRChild);
    }

    public static void setGDPRDataCollection(int isGdprDataCollection) {
        TradPlusSdk.setGDPRDataCollection(getActivity(),isGdprDataCollection);
    }

    /**
     * Registers on the UI thread. The SDK's success and failure messages are forwarded unchanged
     * as GDPRSuccess and GDPRFailed events.
     */
    public static void setGDPRListener() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                TradPlusSdk.setGDPRListener(new TradPlusSdk.TPGDPRListener() {
                    @Override
                    public void success(String message) {
                        UnityEvent.GDPRSuccess.Emit(message);
                    }

                    @Override
                    public void failed(String message) {
                        UnityEvent.GDPRFailed.Emit(message);
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread. An empty URL falls back to the bundled
     * privacy_policy_setting.html asset. Whatever level the user picks, the result is only logged
     * and the first-show flag is set to true.
     */
    public static void showUploadDataNotifyDialog(final String mUrl) {
        TradPlusSdk.showUploadDataNotifyDialog(getActivity(), new TradPlusSdk.TPGDPRAuthListener() {
            @Override
            public void onAuthResult(int level) {
                Log.i("GDPR level", "onAuthResult: "+level);
                TradPlusSdk.setIsFirstShowGDPR(getActivity(),true);
            }
        },mUrl.isEmpty() ? "file:////android_asset/privacy_policy_setting.html" : mUrl);
    }

    public static boolean isCalifornia(){
        return TradPlusSdk.isCalifornia(getActivity());
    }

    public static void setCalifornia(boolean isCalifornia){
        TradPlusSdk.setCalifornia(getActivity(),isCalifornia);
    }

    public static void setAuthUID(boolean isFilter) {
        TradPlusSdk.setAuthUID(getActivity(), isFilter);
    }

    public static void setCCPADoNotSell(boolean doNotSell) {
        TradPlusSdk.setCCPADoNotSell(getActivity(), doNotSell);
    }

    public static void setCOPPAIsAgeRestrictedUser(boolean isAgeRestricted) {
        TradPlusSdk.setCOPPAIsAgeRestrictedUser(getActivity(), isAgeRestricted);
    }



    /**
     * Each constant's label becomes a Unity method name. For example,
     * onRewardedVideoAdReward("OnRewardedVideoAdReward") is sent as
     * EmitOnRewardedVideoAdRewardEvent.
     */
    protected enum UnityEvent {
        SdkInitialized("SdkInitialized"),


        onAdLoaded("OnAdLoaded"),
        onAdLoadFailed("OnAdLoadFailed"),
        onAdClicked("OnAdClicked"),
        onAdImpression("OnAdImpression"),
        onAdClosed("OnAdClosed"),
        onAdAllLoaded("OnAdAllLoaded"),
        oneLayerLoadFailed("OneLayerLoadFailed"),
        oneLayerLoaded("OneLayerLoaded"),
        onLoadAdStart("OnLoadAdStart"),
        onBiddingStart("OnBiddingStart"),
        onBiddingEnd("OnBiddingEnd"),

        onNativeBannerAdLoaded("OnNativeBannerAdLoaded"),
        onNativeBannerAdLoadFailed("OnNativeBannerAdLoadFailed"),
        onNativeBannerAdClicked("OnNativeBannerAdClicked"),
        onNativeBannerAdImpression("OnNativeBannerAdImpression"),
        onNativeBannerAdClosed("OnNativeBannerAdClosed"),
        onNativeBannerAdAllLoaded("OnNativeBannerAdAllLoaded"),
        oneNativeBannerLayerLoadFailed("OneNativeBannerLayerLoadFailed"),
        oneNativeBannerLayerLoaded("OneNativeBannerLayerLoaded"),
        onNativeBannerLoadAdStart("OnNativeBannerLoadAdStart"),
        onNativeBannerBiddingStart("OnNativeBannerBiddingStart"),
        onNativeBannerBiddingEnd("OnNativeBannerBiddingEnd"),

        onNativeAdLoaded("OnNativeAdLoaded"),
        onNativeAdLoadFailed("OnNativeAdLoadFailed"),
        onNativeAdClicked("OnNativeAdClicked"),
        onNativeAdImpression("OnNativeAdImpression"),
        onNativeAdClosed("OnNativeAdClosed"),
        onNativeAdAllLoaded("OnNativeAdAllLoaded"),
        oneNativeLayerLoadFailed("OneNativeLayerLoadFailed"),
        oneNativeLayerLoaded("OneNativeLayerLoaded"),
        onNativeLoadAdStart("OnNativeLoadAdStart"),
        onNativeBiddingStart("OnNativeBiddingStart"),
        onNativeBiddingEnd("OnNativeBiddingEnd"),

        onInterstitialAdLoaded("OnInterstitialAdLoaded"),
        onInterstitialAdFailed("OnInterstitialAdFailed"),
        onInterstitialAdImpression("OnInterstitialAdImpression"),
        onInterstitialAdClicked("OnInterstitialAdClicked"),
        onInterstitialAdClosed("OnInterstitialAdClosed"),
        onInterstitialAdAllLoaded("OnInterstitialAdAllLoaded"),
        oneInterstitialLayerLoadFailed("OneInterstitialLayerLoadFailed"),
        oneInterstitialLayerLoaded("OneInterstitialLayerLoaded"),
        onInterstitialLoadAdStart("OnInterstitialLoadAdStart"),
        onInterstitialBiddingStart("OnInterstitialBiddingStart"),
        onInterstitialBiddingEnd("OnInterstitialBiddingEnd"),

        onRewardedVideoAdLoaded("OnRewardedVideoAdLoaded"),
        onRewardedVideoAdFailed("OnRewardedVideoAdFailed"),
        onRewardedVideoAdImpression("OnRewardedVideoAdImpression"),
        onRewardedVideoAdClicked("OnRewardedVideoAdClicked"),
        onRewardedVideoAdClosed("OnRewardedVideoAdClosed"),
        onRewardedVideoAdReward("OnRewardedVideoAdReward"),
        onRewardedVideoAdVideoError("OnRewardedVideoAdVideoError"),
        onRewardedVideoAdAllLoaded("OnRewardedVideoAdAllLoaded"),
        oneRewardedVideoLayerLoadFailed("OneRewardedVideoLayerLoadFailed"),
        oneRewardedVideoLayerLoaded("OneRewardedVideoLayerLoaded"),
        onRewardedVideoLoadAdStart("OnRewardedVideoLoadAdStart"),
        onRewardedVideoBiddingStart("OnRewardedVideoBiddingStart"),
        onRewardedVideoBiddingEnd("OnRewardedVideoBiddingEnd"),

        onOfferWallAdLoaded("OnOfferWallAdLoaded"),
        onOfferWallAdFailed("OnOfferWallAdFailed"),
        onOfferWallAdImpression("OnOfferWallAdImpression"),
        onOfferWallAdClicked("OnOfferWallAdClicked"),
        onOfferWallAdClosed("OnOfferWallAdClosed"),
        onOfferWallAdReward("OnOfferWallAdReward"),
        onOfferWallAdAllLoaded("OnOfferWallAdAllLoaded"),
        oneOfferWallLayerLoadFailed("OneOfferWallLayerLoadFailed"),
        oneOfferWallLayerLoaded("OneOfferWallLayerLoaded"),
        onOfferWallLoadAdStart("OnOfferWallLoadAdStart"),
        onOfferWallBiddingStart("OnOfferWallBiddingStart"),
        onOfferWallBiddingEnd("OnOfferWallBiddingEnd"),


        GDPRSuccess("GDPRSuccess"),
        GDPRFailed("GDPRFailed");


        /**
         * Holds the full Unity method name, not the label passed to the constructor.
         */
        private final String name;

        UnityEvent(final String name) {
            this.name = "Emit" + name + "Event";
        }

        /**
         * Each argument becomes one array element in call order. For example, Emit("true",
         * "unit1") sends the string ["true","unit1"] to TradPlusManager. With no arguments, "[]"
         * is sent.
         */
        public final void Emit(final String... message) {
            JSONArray arguments = new JSONArray();

            for (String argument : message) {
                arguments.put(argument);
            }

            String serializedArguments = arguments.toString();
            Log.d(TAG, "Sending message to Unity: TradPlusManager#" + name + serializedArguments);
            UnityPlayer.UnitySendMessage("TradPlusManager", name, serializedArguments);
        }
    }

    // The Audience Network SDK is optional, so it is reached through reflection.
    public static void addFacebookTestDeviceId(final String testDeviceId) {
        try {
            Class<?> adSettingClass = Class.forName("com.facebook.ads.AdSettings");
            Method addTestDeviceMethod = adSettingClass.getMethod("addTestDevice", String.class);
            addTestDeviceMethod.invoke(adSettingClass, testDeviceId);

            Log.i(TAG, "successfully added Facebook test device: " + testDeviceId);

        } catch (final ClassNotFoundException exception) {
            Log.i(TAG, "could not find Facebook AdSettings class. Did you add the Audience Network SDK " +
                    "to your Android folder?");
        } catch (final NoSuchMethodException exception) {
            Log.i(TAG, "could not find Facebook AdSettings.addTestDevice method. Did you add the " +
                    "Audience Network SDK to your Android folder?");
        } catch (final IllegalAccessException exception) {
            exception.printStackTrace();
        } catch (final IllegalArgumentException exception) {
            exception.printStackTrace();
        } catch (final InvocationTargetException exception) {
            exception.printStackTrace();
        }
    }


}
