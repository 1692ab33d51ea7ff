/*
 * Gives one interstitial ad unit a load, ready and show API on top of a CacheController that it
 * builds only after a remote config arrives. The controller reports network ad events back through
 * the listener interfaces implemented here. Each event is logged, sent as an analytics request
 * through PushCenter or SendMessageUtil, and forwarded to the app's optional listener. Loads are
 * serialized by a RustableLock that a data update releases, and an AutoLoadController decides when
 * to reload after a dismissal, an empty ready check or an empty show. The object must be built on
 * the main thread, and most calls return early until a config has produced the cache controller.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.common.RustableLock;
import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.FrequencyUtils;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.mobileads.core.cache.AdCacheHolder;
import com.tradplus.ads.mobileads.core.cache.CacheController;
import com.tradplus.ads.mobileads.core.load.AutoLoadController;
import com.tradplus.ads.mobileads.core.BaseInterstitialAd;
import com.tradplus.ads.mobileads.core.load.update.DataUpdateListener;
import com.tradplus.ads.mobileads.util.ConfigRequest;
import com.tradplus.ads.mobileads.util.TPContextUtils;
import com.tradplus.ads.mobileads.util.TpInterstitialRunnable;
import com.tradplus.ads.mobileads.util.TradPlusDataConstants;
import com.tradplus.ads.mobileads.util.TradPlusInterstitialConstants;
import com.tradplus.ads.network.CanLoadListener;
import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.network.response.ConfigResponse;
import com.tradplus.ads.pushcenter.PushCenter;
import com.tradplus.ads.pushcenter.reqeust.LoadFirstNetworkAd;
import com.tradplus.ads.pushcenter.reqeust.LoadRequest;
import com.tradplus.ads.pushcenter.reqeust.ReadyRequest;
import com.tradplus.ads.pushcenter.reqeust.VideoCloseRequest;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;
import com.tradplus.ads.pushcenter.utils.RequestUtils;
import com.tradplus.ads.pushcenter.utils.SendMessageUtil;
import com.tradplus.ads.volley.VolleyError;

import java.util.List;
import java.util.UUID;

public class TradPlusInterstitialExt extends BaseInterstitialAd implements TradPlusInterstitial.InterstitialAdListener,
        AdCacheHolder.CacheListener, DataUpdateListener, OnAllInterstatitialLoadedStatusListener {
    /**
     * 5 * 60 * 1000 = 300000 ms, the delay before the cache-check runnable posted by the
     * constructor runs.
     */
    public static final long CHECK_CACHE_TIME = 5 * 60 * 1000;
    /**
     * Starts at 0, so the first ready check is always more than a second away from it and passes
     * the throttle.
     */
    private long lastReadyCheckTime;
    /**
     * Stays null until a config request succeeds; every public method that needs it returns early
     * or returns false while it is null.
     */
    private CacheController cacheController;
    private TradPlusInterstitial.InterstitialAdListener adListener;
    /**
     * Bound to the looper of the constructing thread, which the constructor requires to be the
     * main thread.
     */
    private Handler handler = new Handler();
    /**
     * Set once the empty scene id has produced a timing token, so the empty-id path reports
     * elapsed time only once per instance.
     */
    private boolean emptySceneCalled;
    private CanLoadListener canLoadListener;
    private RustableLock loadLock;
    private Context context;
    private OnAllInterstatitialLoadedStatusListener allLoadedStatusListener;
    /**
     * Cached readiness, set true by any loaded callback and returned unchanged while the
     * controller is missing or the ready check is throttled.
     */
    private boolean isReady;
    /**
     * Built when an ad is shown and reused by the dismiss handler, so its create time marks the
     * start of the measured display time.
     */
    private VideoCloseRequest videoCloseRequest;
    private AutoLoadController autoLoadController;
    private long startTime;
    /**
     * True until the first loaded callback that reaches a set app listener sends the
     * first-network-ad timing report.
     */
    private boolean isFirstNetworkAd;
    /**
     * Recreated by each load that wins the lock; its create time is the start point for the
     * first-load timing.
     */
    private LoadFirstNetworkAd firstNetworkAdRequest;

    // Elapsed time since creation, reported only on the first entry of each scene
    private String buildSceneToken(String sceneId) {
        // Returns an empty token when there is no config or the config lists no scenes, including
        // the empty-id case.
        String token = "";
        if (mConfigResponse == null) {
            return token;
        }
        if (mConfigResponse.getScences() == null) {
            return token;
        }
        if (mConfigResponse.getScences().size() == 0) {
            return token;
        }
        // A non-empty id yields a token only if it matches a configured scene that has not been
        // marked called yet; a repeat entry or an unknown id falls through to the empty token.
        if (!TextUtils.isEmpty(sceneId)) {
            for (int i = 0; i < mConfigResponse.getScences().size(); i++) {
                if (TextUtils.equals(sceneId, mConfigResponse.getScences().get(i).getUuid()) &&
                        !mConfigResponse.getScences().get(i).isCall()) {
                    // Marking the scene as called on the config object is what limits each scene
                    // to one timing report.
                    mConfigResponse.getScences().get(i).setCall(true);
                    // For example, with startTime 1000 and a current time of 4500 the token is
                    // "3500"; Math.abs keeps it non-negative if the clock has moved backwards.
                    token = Math.abs(System.currentTimeMillis() - startTime) + "";
                    return token;
                }
            }
        } else {
            // The empty id has no scene entry to mark, so the instance flag takes its place.
            if (emptySceneCalled) {
                return token;
            }
            emptySceneCalled = true;
            token = Math.abs(System.currentTimeMillis() - startTime) + "";
            return token;
        }
        return token;
    }

    @Override
    @Deprecated
    public boolean entryAdScenario() {
        // Uses the empty scene id, so the token comes from the emptySceneCalled path of
        // buildSceneToken.
        return entryAdScenario("");
    }

    @Override
    @Deprecated
    public boolean entryAdScenario(String sceneId) {
        // Before any config has arrived, this returns false without sending a ready event.
        if (cacheController == null) {
            return false;
        }
        Log.i("adSceneId", "entryAdScenario: " + sceneId);
        // Only logs when the id is not configured. The controller exists only after
        // mConfigResponse has been assigned, so the config is non-null here.
        checkSceneIdMatch(sceneId);
        TradPlusInterstitial traplusInterstitial = cacheController.findReadyInterstitial();
        boolean isReady = false;
        ReadyRequest readyRequest = new ReadyRequest(context, PushMessageUtils.PushStatus.EV_CONFIRM_USER_IS_VIEW_AD.getValue());
        // Computing the token marks the scene as called, so a second entry for the same scene
        // sends an empty lt.
        String lt = buildSceneToken(sceneId);
        readyRequest.setLuid(mAdUnitId);
        readyRequest.setLt(lt);
        if (!TextUtils.isEmpty(sceneId)) {
            readyRequest.setScid(sceneId);
        }
        // Iar is "1" when no ad is ready; "2" marks a ready ad and adds its platform, source and
        // source unit details.
        if (traplusInterstitial == null) {
            readyRequest.setIar("1");
        } else {
            isReady = true;
            readyRequest.setIar("2");
            readyRequest.setApid(traplusInterstitial.getInterstitialView().getAdViewController().getAdPlatformId());
            readyRequest.setAs(traplusInterstitial.getInterstitialView().getAdViewController().getAdSource());
            readyRequest.setAsu(traplusInterstitial.getInterstitialView().getAdViewController().getAdSourceUnitId());
        }
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.CONFIRM_UH_VIEW_AD, mAdUnitId + ":ready:" + isReady);
        PushCenter.getInstance().sendMessageToCenter(context, readyRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
        return isReady;
    }

    public TradPlusInterstitialExt(Context context, String adUnitId) {
        // Auto-load is off for this constructor.
        this(context, adUnitId, false);
    }

    @Deprecated
    public TradPlusInterstitialExt(Context context, String adUnitId, Boolean autoLoad) {
        super(adUnitId);
        // Throws a RuntimeException carrying the ONNOUITHREAD code when called from any thread
        // other than the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException(TradPlusErrorCode.ONNOUITHREAD.toString());
        }
        boolean isAutoLoad = autoLoad;
        this.context = context;
        loadLock = new RustableLock();
        // 15 * 1000 = 15000 ms, that is 15 seconds, given to the load lock as its expiry time.
        loadLock.setLockExpireTime(15 * 1000);
        isFirstNetworkAd = true;
        Log.i("requestId", "isFirstNetworkAd: " + isFirstNetworkAd);
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.OPEN_AUTOLOAD, autoLoad.booleanValue());
        // With an application context, auto-load is forced off even if requested; OPEN_AUTOLOAD
        // above has already logged the requested value.
        if (TPContextUtils.getInstance(context).compareContextWithApplication(context)) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.IS_APPLICATION_CONTEXT);
            if (autoLoad) {
                CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.RESET_AUTOLOAD);
                isAutoLoad = false;
            }
        }
        // onCheckLoad loads only when the controller is not already loading, onLoadRequired loads
        // unconditionally and onStop does nothing; load() still applies its own controller and
        // lock checks.
        autoLoadController = new AutoLoadController(isAutoLoad, new AutoLoadController.AutoLoadListener() {

            @Override
            public void onCheckLoad() {
                if (!autoLoadController.isLoading()) {
                    load();
                }
            }

            @Override
            public void onLoadRequired() {
                load();
            }

            @Override
            public void onStop() {

            }
        });
        // Base time for the scene timing tokens built in buildSceneToken.
        startTime = System.currentTimeMillis();
        scheduleCacheCheck();
    }

    private void scheduleCacheCheck() {
        if (handler == null) {
            return;
        }
        // Posted once and not rescheduled here; the runnable receives this instance.
        handler.postDelayed(new TpInterstitialRunnable(this), CHECK_CACHE_TIME);
    }

    private void checkSceneIdMatch(String sceneId) {
        if (!TextUtils.isEmpty(sceneId)) {
            boolean isMatch = false;
            // A null or empty scene list skips the check, so nothing is logged for it.
            List<ConfigResponse.ScencesBean> data = mConfigResponse.getScences();
            if (data != null) {
                if (data.size() != 0) {
                    Log.i("adSceneId", "isUnitIdMatchAdSId size: " + data.size() + ":data:" + data.toString());
                    // Scans every scene without breaking early; only the match flag matters.
                    for (ConfigResponse.ScencesBean scencesBean : data) {
                        if (scencesBean.getUuid().equals(sceneId)) {
                            isMatch = true;
                        }
                    }
                    if (!isMatch) {
                        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.UNITYID_MATCH_ADSOURCEID, sceneId);
                    }
                }
            }
        }
    }

    public List<ConfigResponse.ScencesBean> getSceneIdList() {
        // Returns the config's own scene list, or null before any config.
        if (mConfigResponse == null) {
            return null;
        }
        return mConfigResponse.getScences();
    }


    public CacheController getTradPlusCacheController() {
        return cacheController;
    }


    //get cache status
    public String getTradPlusInterstitialStauts() {
        // Falls back to a fixed message string when either the config or the controller is
        // missing.
        if (mConfigResponse != null && cacheController != null) {
            return cacheController.getCacheStatus(mConfigResponse);
        }
        return "config获取失败";
    }

    @Deprecated
    public void loadConfig() {
        // Same flow as initUnitId: on success store the config, replace any existing controller,
        // refresh an expired config, then let auto-load start a load.
        ConfigRequest configRequest = new ConfigRequest(context, mAdUnitId, "", 0);
        configRequest.setOnConfigListener(new OnConfigListener() {

            @Override
            public void onSuccess(ConfigResponse configResponse) {
                if (configResponse != null) {
                    mConfigResponse = configResponse;
                    // Builds a new controller on every successful config, discarding the previous
                    // one together with its cached ads.
                    createCacheController();
                    checkConfigExpiry();
                    autoLoadController.triggerLoad();
                } else {
                    // A successful response with a null body is treated like a network failure.
                    noConfigError();
                }
            }

            @Override
            public void onFailed(VolleyError volleyError) {
                noConfigError();
            }
        });
        configRequest.requestConfig(true);
    }

    @Override
    public void onDataUpdate() {
        // Releasing the lock lets the next load() call loadAd instead of queuing through
        // loadPending.
        unlockLoad();
    }

    @Deprecated
    @Override
    public void initUnitId() {
        // Identical to loadConfig; both end in triggerLoad on success and in noConfigError
        // otherwise.
        ConfigRequest configRequest = new ConfigRequest(context, mAdUnitId, "", 0);
        configRequest.setOnConfigListener(new OnConfigListener() {

            @Override
            public void onSuccess(ConfigResponse configResponse) {
                if (configResponse != null) {
                    mConfigResponse = configResponse;
                    createCacheController();
                    checkConfigExpiry();
                    autoLoadController.triggerLoad();
                } else {
                    noConfigError();
                }
            }

            @Override
            public void onFailed(VolleyError volleyError) {
                noConfigError();
            }
        });
        configRequest.requestConfig(true);
    }

    public void noConfigError() {
        if (adListener != null) {
            // The app listener receives a newly built placeholder interstitial, not a cached ad,
            // along with NO_CONFIG.
            adListener.onInterstitialFailed(new TradPlusInterstitial(context, mAdUnitId), TradPlusErrorCode.NO_CONFIG);

        }
        // Logged whether or not an app listener is set.
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.UNITID_INIT_FAILED, mAdUnitId);
    }

    private void unlockLoad() {
        loadLock.unlock();
    }

    private void checkConfigExpiry() {
        // An expired config starts a separate updateConfig request, while the current
        // mConfigResponse stays in use here.
        if (ConfigRequest.isExpired(mConfigResponse.getCreateTime(), mConfigResponse.getExpires())) {
            new ConfigRequest(context, mAdUnitId, "", 0).updateConfig();
        }
    }

    private void createCacheController() {
        // canLoadListener is captured when the controller is built, so setCanLoadListener must be
        // called before the config arrives to reach it.
        cacheController = new CacheController(context, mAdUnitId, canLoadListener);
        // Registering this object as all four listeners routes every controller callback through
        // the handlers below.
        cacheController.setInterstitialAdListener(this);
        cacheController.setOnAllInterstatitialLoadedStatusListener(this);
        cacheController.setCacheListener(this);
        cacheController.setDataUpdateListener(this);
        cacheController.setConfigResponse(mConfigResponse);
    }

    @Deprecated
    @Override
    public void onDestroy() {
        if (cacheController != null) {
            cacheController.destroy();
        }
    }

    @Deprecated
    @Override
    public void onResume() {
        if (cacheController != null) {
            cacheController.resume();
        }
    }


    @Override
    public void onLoadAction(String errorCode, String requestId) {
        // Maps the controller's error code to the reported ec: "7", "8", "4" and "9" pass through
        // with their own logs, and any other value, including null, is sent as "1" (for example
        // "5" becomes "1").
        LoadRequest loadRequest = new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
        loadRequest.setLuid(mAdUnitId);
        loadRequest.setRequestId(requestId);
        if (TextUtils.equals("7", errorCode)) {
            LogUtil.show("Can't load an ad because there is no network connectivity.");
            loadRequest.setEc("7");
        } else if (TextUtils.equals("8", errorCode)) {
            loadRequest.setEc("8");
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_ADFULL, mAdUnitId);
        } else if (TextUtils.equals("4", errorCode)) {
            loadRequest.setEc("4");
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_FREQUENCYLIMIT, mAdUnitId);
        } else if (TextUtils.equals("9", errorCode)) {
            loadRequest.setEc("9");
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_NOTHING, mAdUnitId);
        } else {
            loadRequest.setEc("1");
        }
        PushCenter.getInstance().sendMessageToCenter(context, loadRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
    }

    @Override
    public void onInterstitialClicked(TradPlusInterstitial traplusIS) {
        // The click event is sent only for a non-null ad, but the app listener is called even for
        // a null one.
        if (traplusIS != null) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.CLICK_NETWORK, traplusIS.getChannelName() + "  " + mAdUnitId);
            SendMessageUtil.getInstance().sendClickAd(context, mAdUnitId, traplusIS.getInterstitialView().getAdViewController().getAdSource(),
                    traplusIS.getInterstitialView().getAdViewController().getAdSourceUnitId(), traplusIS.getAdSceneId(),
                    traplusIS.getInterstitialView().getAdViewController().getAdPlatformId(), traplusIS.getRequestId());
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.CLICK_NETWORK, traplusIS.getInterstitialView().getAdViewController().getAdSource() + "  " + mAdUnitId);
        }
        if (adListener != null) {
            adListener.onInterstitialClicked(traplusIS);
        }
    }

    //onClose
    @Override
    public void onInterstitialDismissed(TradPlusInterstitial traplusIs) {
        if (traplusIs != null) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.CLOSED_NETWORK, traplusIs.getChannelName() + "  " + mAdUnitId);
        }
        //send event_ad_video_close
        if (videoCloseRequest == null) {
            videoCloseRequest = new VideoCloseRequest(context, PushMessageUtils.PushStatus.EV_AD_VIDEO_CLOSE.getValue());
            if (!TextUtils.isEmpty(traplusIs.getAdSceneId())) {
                videoCloseRequest.setScid(traplusIs.getAdSceneId());
            }
            videoCloseRequest.setLuid(mAdUnitId);
        }
        videoCloseRequest.setIc("2");
        // The elapsed time since the request was created is sent as both tt and pt, so each covers
        // show to dismiss when the shown callback ran.
        long onclockTime = RequestUtils.getInstance().countRuntime(videoCloseRequest.getCreateTime());
        videoCloseRequest.setTt(onclockTime + "");
        videoCloseRequest.setPt(onclockTime + "");
        videoCloseRequest.setPr("1.0");
        videoCloseRequest.setRequestId(traplusIs.getRequestId());
        videoCloseRequest.setAs(traplusIs.getInterstitialView().getAdViewController().getAdSource());
        videoCloseRequest.setAsu(traplusIs.getInterstitialView().getAdViewController().getAdSourceUnitId());
        videoCloseRequest.setApid(traplusIs.getInterstitialView().getAdViewController().getAdPlatformId());
        PushCenter.getInstance().sendMessageToCenter(context, videoCloseRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
        if (adListener != null) {
            adListener.onInterstitialDismissed(traplusIs);
        }
        // After a dismissal the auto-load controller is asked to refill the cache.
        autoLoadController.triggerLoad();
    }

    //load failed
    @Override
    public void onInterstitialFailed(TradPlusInterstitial traplusIS, TradPlusErrorCode errorcode) {

        if (traplusIS != null) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_NETWORK_FAILED, traplusIS.getChannelName() + "  " + mAdUnitId);
        } else {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_NETWORK_FAILED);
        }

        // A show failure sends a video-start event with status "14" and marks the ad -1, but does
        // not continue the waterfall.
        if (errorcode == TradPlusErrorCode.SHOW_FAILED) {
            SendMessageUtil.getInstance().sendAdVideoStart(context, mAdUnitId, traplusIS.getInterstitialView().getAdViewController().getAdSource(), traplusIS.getAdSourcePlacementId(),
                    "14", traplusIS.getAdSceneId(), Integer.parseInt(traplusIS.getAdSourcePId()),
                    traplusIS.getEcpm(), traplusIS.getRequestId());
            cacheController.updateAdStatus(traplusIS, -1);
        } else {
            String nextId = "";
            // NO_CONFIG leaves nextId empty and skips the status update, so loadNextAd receives ""
            // as the request id.
            if (errorcode != TradPlusErrorCode.NO_CONFIG) {
                nextId = traplusIS.getRequestId();
                cacheController.updateAdStatus(traplusIS, -1);
            }

            // NOTHING stops the waterfall; for example, a NOTHING failure marks the ad -1 and
            // calls neither checkLoadFinished nor loadNextAd.
            if (errorcode != TradPlusErrorCode.NOTHING) {
                cacheController.checkLoadFinished(mConfigResponse, traplusIS.getRequestId());
                cacheController.loadNextAd(mConfigResponse, nextId);
            }
        }
        if (adListener != null) {
            adListener.onInterstitialFailed(traplusIS, errorcode);
        }
    }

    //load
    @Override
    public void onInterstitialLoad(TradPlusInterstitial traplusIS) {

    }

    //load success
    @Override
    public void onInterstitialLoaded(TradPlusInterstitial traplusIS) {
        // Set before any checks, so isReady() returns true from cache even while ready checks are
        // throttled.
        isReady = true;
        if (traplusIS != null && traplusIS.getInterstitialView() != null &&
                traplusIS.getInterstitialView().getAdViewController() != null) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_NETWORK_SUCCESS,
                    traplusIS.getInterstitialView().getAdViewController().getNetworkName() + "  " + mAdUnitId);
        }
        if (adListener != null) {
            adListener.onInterstitialLoaded(traplusIS);
            Log.i("requestId", "isFirstNetworkAd: " + isFirstNetworkAd);
            // The first-load report requires an app listener; without one it waits for a later
            // loaded callback that has a listener.
            if (isFirstNetworkAd) {
                // firstNetworkAdRequest was created when load() won the lock, so lt is the time
                // from that load start to this callback.
                long firstTime = RequestUtils.getInstance().countRuntime(firstNetworkAdRequest.getCreateTime());
                firstNetworkAdRequest.setLuid(mAdUnitId);
                firstNetworkAdRequest.setAsu(traplusIS.getAdSourcePlacementId());
                firstNetworkAdRequest.setLt(firstTime + "");
                firstNetworkAdRequest.setRequestId(traplusIS.getRequestId());
                firstNetworkAdRequest.setApid(traplusIS.getInterstitialView().getAdViewController().getAdPlatformId());
                firstNetworkAdRequest.setAs(traplusIS.getInterstitialView().getAdViewController().getAdSource());
                PushCenter.getInstance().sendMessageToCenter(context, firstNetworkAdRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
                isFirstNetworkAd = false;
            }
        }
        // Runs for every loaded ad, after the listener, so the controller can judge whether this
        // request has finished.
        cacheController.checkLoadFinished(mConfigResponse, traplusIS.getRequestId());
        // Lets the auto-load controller record the success.
        autoLoadController.onAdLoaded();
    }

    //reward
    @Override
    public void onInterstitialRewarded(TradPlusInterstitial traplusIS, String label, int amount) {
        String adType = getAdType();
        // Rewards are reported and forwarded only for reward or offerwall ad types; with any other
        // type, or before a config gives an empty type, the callback is dropped.
        if (TradPlusInterstitialConstants.isRewardType(adType)
                || TradPlusInterstitialConstants.isOfferwallType(adType)) {
            SendMessageUtil.getInstance().sendRewardVideo(context, mAdUnitId, "1", traplusIS.getRequestId(),
                    traplusIS.getInterstitialView().getAdViewController().getAdSource(),
                    traplusIS.getInterstitialView().getAdViewController().getAdSourceUnitId(),
                    traplusIS.getInterstitialView().getAdViewController().getAdPlatformId());
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.REWARD_ACTION, " unitid = " + mAdUnitId);
            if (adListener != null) {
                adListener.onInterstitialRewarded(traplusIS, label, amount);
            }
        }
    }

    private String getAdType() {
        // Returns "" when there is no config or its ad type is empty, which fails both ad-type
        // checks in onInterstitialRewarded.
        String adType = "";
        if (mConfigResponse != null && !TextUtils.isEmpty(mConfigResponse.getAdType())) {
            adType = mConfigResponse.getAdType();
        }
        return adType;
    }

    // Allows at most one ready check per second
    private boolean allowReadyCheck() {
        long currentTime = System.currentTimeMillis();
        // Math.abs also throttles after a clock step back of under a second. For example, with the
        // last check at 10000, a check at 10500 returns false and one at 11000 passes and is
        // stored.
        if (Math.abs(lastReadyCheckTime - currentTime) < 1000) {
            return false;
        }
        lastReadyCheckTime = currentTime;
        return true;
    }

    @Override
    public void onInterstitialShown(TradPlusInterstitial traplusIS) {
        if (traplusIS != null && traplusIS.getInterstitialView() != null) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.SHOW_NETWORK, traplusIS.getInterstitialView().getAdViewController().getNetworkName() + "  " + mAdUnitId);
        }
        // Sends a video-start event with status "1" for every shown ad.
        SendMessageUtil.getInstance().sendAdVideoStart(context, mAdUnitId, traplusIS.getInterstitialView().getAdViewController().getAdSource(), traplusIS.getAdSourcePlacementId(),
                "1", traplusIS.getAdSceneId(), Integer.parseInt(traplusIS.getAdSourcePId()),
                traplusIS.getEcpm(), traplusIS.getRequestId());

        // A fresh close request per show replaces the previous one, so onInterstitialDismissed
        // measures from the latest show.
        videoCloseRequest = new VideoCloseRequest(context, PushMessageUtils.PushStatus.EV_AD_VIDEO_CLOSE.getValue());
        if (!TextUtils.isEmpty(traplusIS.getAdSceneId())) {
            videoCloseRequest.setScid(traplusIS.getAdSceneId());
        }
        videoCloseRequest.setLuid(mAdUnitId);
        if (adListener != null) {
            adListener.onInterstitialShown(traplusIS);
        }

    }

    public Handler getHandler() {
        // Exposes the handler used to post the delayed cache check.
        return handler;
    }

    @Override
    public void onLoadStatus(boolean isLoaded, String adSourceId) {
        // The app's load-status listener is told before the auto-load controller, which hears
        // every status.
        if (allLoadedStatusListener != null) {
            allLoadedStatusListener.onLoadStatus(isLoaded, adSourceId);
        }
        autoLoadController.onLoadStatus(isLoaded);
    }

    @Override
    @Deprecated
    public boolean isAllReady() {
        // Returns false before a config has built the controller.
        if (cacheController == null) {
            return false;
        }
        return cacheController.isAllReady();
    }

    @Override
    @Deprecated
    public boolean isReady() {
        // Before the controller exists, this returns the cached flag set by loaded callbacks.
        if (cacheController == null) {
            return isReady;
        }
        // Calls within a second of the last accepted check return the cached flag and send no
        // event; for example, calls at t=0 and t=400 ms produce only one ready event.
        if (!allowReadyCheck()) {
            return isReady;
        }
        TradPlusInterstitial traplusInterstitial = cacheController.getReadyInterstitial();
        ReadyRequest readyRequest = new ReadyRequest(context, PushMessageUtils.PushStatus.EV_IS_READY.getValue());
        readyRequest.setLuid(mAdUnitId);
        if (traplusInterstitial == null) {
            isReady = false;
            readyRequest.setIar("1");
            // An empty cache on a real check asks auto-load to start a load.
            autoLoadController.triggerLoad();
        } else {
            isReady = true;
            readyRequest.setIar("2");
            readyRequest.setAs(traplusInterstitial.getInterstitialView().getAdViewController().getAdSource());
            readyRequest.setAsu(traplusInterstitial.getInterstitialView().getAdViewController().getAdSourceUnitId());
            readyRequest.setApid(traplusInterstitial.getInterstitialView().getAdViewController().getAdPlatformId());
            readyRequest.setRequestId(traplusInterstitial.getRequestId());
        }

        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.ISREADY_ACTION, mAdUnitId + " " + isReady);
        PushCenter.getInstance().sendMessageToCenter(context, readyRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
        return isReady;
    }

    @Override
    @Deprecated
    public void load() {
        // Steps run in order: controller check, auto-load gate, onLoadStart, a new request id,
        // config check, start event, then the lock.
        if (cacheController == null) {
            return;
        }
        // The gate applies only when auto-load is enabled; with auto-load off every call goes on
        // to the lock.
        if (autoLoadController.isAutoLoadEnabled() && !autoLoadController.isLoadAllowed()) {
            return;
        }
        autoLoadController.onLoadStart();
        // A random UUID ties the start, load, failure and first-network events of this attempt
        // together.
        String requestId = UUID.randomUUID().toString();
        Log.i("requestId", "TradPlusEXT: requestId = " + requestId);
        if (!checkConfigLoaded(requestId)) {
            return;
        }
        SendMessageUtil.getInstance().sendLoadAdStart(context, mAdUnitId, requestId);
        // Winning the lock starts a real load with a fresh first-network timer; otherwise the
        // request id is queued through loadPending until onDataUpdate releases the lock.
        boolean canLoadAd = loadLock.tryLock();
        if (canLoadAd) {
            firstNetworkAdRequest = new LoadFirstNetworkAd(context, PushMessageUtils.PushStatus.EV_LOAD_FIRST_NETWORK_AD.getValue());
            cacheController.loadAd(mConfigResponse, requestId);
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_ACTION, mAdUnitId);
        } else {
            cacheController.loadPending(mConfigResponse, requestId);
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.ISLOADING, " unitid = " + mAdUnitId);
        }
    }

    private boolean checkConfigLoaded(String requestId) {
        // With no config this returns false and starts a fetch. A successful fetch builds the
        // controller but does not resume the load, so the caller must call load() again.
        if (mConfigResponse == null) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_CONFIG, mAdUnitId);
            ConfigRequest configRequest = new ConfigRequest(context, mAdUnitId, "", 0);
            configRequest.setOnConfigListener(new OnConfigListener() {

                @Override
                public void onSuccess(ConfigResponse configResponse) {
                    if (configResponse != null) {
                        mConfigResponse = configResponse;
                        createCacheController();
                        checkConfigExpiry();
                    } else {
                        noConfigError();
                        // A null config body or a failed request both report a failed load under
                        // the caller's request id.
                        SendMessageUtil.getInstance().sendLoadAdFailed(context, mAdUnitId, requestId);
                    }
                }

                @Override
                public void onFailed(VolleyError volleyError) {
                    noConfigError();
                    SendMessageUtil.getInstance().sendLoadAdFailed(context, mAdUnitId, requestId);
                }
            });
            configRequest.requestConfig(true);
            return false;
        }
        return true;
    }

    @Override
    @Deprecated
    public boolean show() {
        // Shows with the empty scene id.
        return show("");
    }


    @Deprecated
    public boolean show(String sceneId) {
        // Returns false before the controller exists, without sending show events.
        if (cacheController == null) {
            return false;
        }
        Log.i("adSceneId", "show: " + sceneId);
        checkSceneIdMatch(sceneId);
        boolean isShow = false;
        // The frequency check comes first; when it blocks, no ad is taken from the cache and no
        // reload is triggered.
        if (FrequencyUtils.getInstance().needFrequencyShow(context, mAdUnitId, TradPlusDataConstants.CACHETRADPLUSTYPE)) {
            TradPlusInterstitial traplusInterstitial = cacheController.getAdToShow(sceneId);
            if (traplusInterstitial != null) {
                String reqId = traplusInterstitial.getRequestId();
                // Reads the stored show count and saves it plus one; for example, a stored 2
                // becomes 3.
                FrequencyUtils.getInstance().saveFrequencyShowCount(context,
                        FrequencyUtils.getInstance().getFrequencyShowCount(context, mAdUnitId,
                                TradPlusDataConstants.CACHETRADPLUSTYPE) + 1, mAdUnitId,
                        TradPlusDataConstants.CACHETRADPLUSTYPE);
                SendMessageUtil.getInstance().sendShowAdStart(context,
                        mAdUnitId, traplusInterstitial.getInterstitialView().getAdViewController().getAdSource(),
                        traplusInterstitial.getAdSourcePlacementId(), sceneId, Integer.parseInt(traplusInterstitial.getAdSourcePId()), reqId);
                SendMessageUtil.getInstance().sendShowAd(context, getAdUnitId(),
                        traplusInterstitial.getInterstitialView().getAdViewController().getAdSource(), traplusInterstitial.getInterstitialView().getAdViewController().getAdSourceUnitId(),
                        "1", traplusInterstitial.getAdSceneId(), traplusInterstitial.getInterstitialView().getAdViewController().getAdPlatformId(), traplusInterstitial.getRequestId());
                // True means an ad was taken from the cache; the display itself is reported later
                // through onInterstitialShown.
                isShow = true;
            }else{
                // With no ad to show, show events are sent with empty ad fields and status "5",
                // and auto-load is asked to refill.
                SendMessageUtil.getInstance().sendShowAdStart(context, mAdUnitId,"","",sceneId,0,"");
                SendMessageUtil.getInstance().sendShowAd(context, mAdUnitId, "", "",
                        "5", sceneId, 0, "");
                autoLoadController.triggerLoad();
            }
        }else{

            // Blocked by frequency, show events are sent with empty ad fields and status "4".
            SendMessageUtil.getInstance().sendShowAdStart(context, mAdUnitId,"","",sceneId,0,"");
            SendMessageUtil.getInstance().sendShowAd(context, mAdUnitId,"", "",
                    "4", sceneId, 0,"");
        }

        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.SHOW_ACTION, mAdUnitId + " isShow = " + isShow);
        return isShow;
    }

    @Deprecated
    public void setInterstitialAdListener(TradPlusInterstitial.InterstitialAdListener listener) {
        // Every forward to this listener is null-checked, so leaving it unset only suppresses app
        // callbacks.
        adListener = listener;
    }

    @Deprecated
    public void setOnAllInterstatitialLoadedStatusListener(OnAllInterstatitialLoadedStatusListener allLoadedStatusListener) {
        this.allLoadedStatusListener = allLoadedStatusListener;
    }

    @Deprecated
    public void setCanLoadListener(CanLoadListener canLoadListener) {
        // Takes effect only for controllers built afterwards, since createCacheController reads it
        // at that moment.
        this.canLoadListener = canLoadListener;
    }
}
