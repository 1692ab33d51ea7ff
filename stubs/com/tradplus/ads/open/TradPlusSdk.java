package com.tradplus.ads.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the ad SDK's entry point. It keeps the app id and settings it is given, and keeps
 * the privacy choices in the app's SharedPreferences, so that each getter reads back what was set.
 */
public class TradPlusSdk {
    private static final String TAG = "TradPlusSdk";
    private static final String PRIVACY_PREFERENCES = "tradplus_privacy";
    private static final int AUTH_ACCEPTED = 0;
    private static final int AUTH_REFUSED = 1;
    private static final int DATA_COLLECTION_UNKNOWN = 2;
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE",
            "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT",
            "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK");

    private static String appId;
    private static boolean debugMode;
    private static boolean cnLanguageLog;
    private static TPGDPRListener gdprListener;

    public interface TPGDPRListener {
        void success(String message);

        void failed(String message);
    }

    public interface TPGDPRAuthListener {
        void onAuthResult(int level);
    }

    /**
     * Keeps the app id, then answers the GDPR listener: an empty id fails.
     */
    public static void initSdk(Context context, String appId) {
        // In this stub the listener is answered inside this call, judged only by whether the id is
        // empty, whereas the real SDK first sets itself up over the network.
        TradPlusSdk.appId = appId;
        Log.i(TAG, "initSdk: " + appId);
        if (gdprListener == null) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            gdprListener.failed("no app id");
        } else {
            gdprListener.success("initialised with app id " + appId);
        }
    }

    public static void setGDPRListener(TPGDPRListener listener) {
        gdprListener = listener;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        Log.i(TAG, "setDebugMode: " + debug);
    }

    public static void setIsCNLanguageLog(boolean cnLog) {
        cnLanguageLog = cnLog;
        Log.i(TAG, "setIsCNLanguageLog: " + cnLog);
    }

    public static boolean isEUTraffic(Context context) {
        return EEA_COUNTRIES.contains(Locale.getDefault().getCountry());
    }

    private static SharedPreferences privacy(Context context) {
        return context.getSharedPreferences(PRIVACY_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The privacy setters here only write SharedPreferences and no load in this stub reads them,
     * whereas the real SDK passes these choices on to the ad networks.
     */
    private static void keep(Context context, String key, boolean value) {
        privacy(context).edit().putBoolean(key, value).apply();
    }

    public static void setIsFirstShowGDPR(Context context, boolean firstShow) {
        keep(context, "first_show_gdpr", firstShow);
    }

    public static boolean isFirstShowGDPR(Context context) {
        return privacy(context).getBoolean("first_show_gdpr", false);
    }

    public static void setGDPRDataCollection(Context context, int level) {
        privacy(context).edit().putInt("gdpr_data_collection", level).apply();
    }

    public static int getGDPRDataCollection(Context context) {
        return privacy(context).getInt("gdpr_data_collection", DATA_COLLECTION_UNKNOWN);
    }

    public static void setGDPRChild(Context context, boolean child) {
        keep(context, "gdpr_child", child);
    }

    public static void setCalifornia(Context context, boolean california) {
        keep(context, "california", california);
    }

    public static boolean isCalifornia(Context context) {
        return privacy(context).getBoolean("california", false);
    }

    public static void setCCPADoNotSell(Context context, boolean doNotSell) {
        keep(context, "ccpa_do_not_sell", doNotSell);
    }

    public static void setCOPPAIsAgeRestrictedUser(Context context, boolean ageRestricted) {
        keep(context, "coppa_age_restricted", ageRestricted);
    }

    public static void setAuthUID(Context context, boolean authUid) {
        keep(context, "auth_uid", authUid);
    }

    /**
     * Shows the page at url in a dialog; accepting or refusing answers the listener with its level.
     */
    public static void showUploadDataNotifyDialog(Activity activity, final TPGDPRAuthListener listener, String url) {
        WebView page = new WebView(activity);
        page.loadUrl(url);
        new AlertDialog.Builder(activity)
                .setView(page)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAuthResult(AUTH_ACCEPTED);
                    }
                })
                .setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAuthResult(AUTH_REFUSED);
                    }
                })
                .show();
    }
}
