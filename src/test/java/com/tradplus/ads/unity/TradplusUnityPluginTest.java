/*
 * Checks the plug-in's static entry points. These are SDK start-up from a thread other than the
 * main one, the format of messages sent to the engine, debug, log-language and test-device
 * settings, custom segment maps, consent values and the data-upload notice. Static state lives on
 * across tests in the same process, so tests that depend on it reset it first or restore what they
 * change, such as the default locale and the standard streams. Most checks read the log lines that
 * the calls write under known tags.
 */
package com.tradplus.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.tradplus.ads.common.ClientMetadata;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class TradplusUnityPluginTest extends PluginTestBase {

    @Test
    public void initializeSdkFromTheEngineThreadSendsTheEventThenInitialises() throws Exception {
        // mIsSdkInitialized is static and is cleared by reflection, so the result does not depend
        // on an earlier test having started the SDK.
        Field initialised = TradplusUnityPlugin.class.getDeclaredField("mIsSdkInitialized");
        initialised.setAccessible(true);
        initialised.setBoolean(null, false);
        TradplusUnityPlugin.setGDPRListener();

        // A call from another thread hands the work to the main looper. Right after join, nothing
        // is initialised or sent, and only idle runs the work.
        Thread engine = new Thread(() -> TradplusUnityPlugin.initializeSdk("app-1"));
        engine.start();
        engine.join();
        assertFalse(TradplusUnityPlugin.isSdkInitialized());
        assertTrue(sent().isEmpty());

        idle();
        // Initialisation is reported first, then the GDPR answer for the listener registered
        // above.
        assertEquals(Arrays.asList("EmitSdkInitializedEvent", "EmitGDPRSuccessEvent"), events());
        assertEquals("app-1", args("EmitSdkInitializedEvent").getString(0));
        assertTrue(logged("TradPlusSdk", "initSdk: app-1"));
        assertTrue(TradplusUnityPlugin.isSdkInitialized());
        assertEquals(ClientMetadata.getInstance().getSdkVersion(), TradplusUnityPlugin.getSDKVersion());
    }

    @Test
    public void unityEventSendsEmitNameEventWithAllArgumentsAsOneJsonArray() {
        // Standard output is captured with auto-flush on, to check the console copy of the
        // message, and the original stream is restored in finally.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TradplusUnityPlugin.UnityEvent.onNativeAdAllLoaded.Emit("true", "unit1");
        } finally {
            System.setOut(console);
        }
        // Emit names the message "Emit" plus the capitalised constant name plus "Event", and packs
        // every argument into one JSON array.
        assertEquals(Collections.singletonList("EmitOnNativeAdAllLoadedEvent[\"true\",\"unit1\"]"), sent());
        assertEquals("TradPlusManager.EmitOnNativeAdAllLoadedEvent [\"true\",\"unit1\"]", printed.toString().trim());
    }

    @Test
    public void debugLogLanguageAndTestDevicesReachTheSdk() {
        TradplusUnityPlugin.isDebugMode(true);
        TradplusUnityPlugin.setIsCNLanguageLog(true);
        TradplusUnityPlugin.setNeedTestDevice(true);
        TradplusUnityPlugin.setFacebookTestDevice("facebook-device");
        TradplusUnityPlugin.setAdmobTestDevice("admob-device");
        TradplusUnityPlugin.addFacebookTestDeviceId("audience-device");
        // Idle runs anything these calls posted to the main looper before the logs are read.
        idle();

        assertTrue(logged("TradPlusSdk", "setDebugMode: true"));
        assertTrue(logged("TradPlusSdk", "setIsCNLanguageLog: true"));
        assertTrue(logged("TestDeviceUtil", "setNeedTestDevice: true"));
        assertTrue(logged("TestDeviceUtil", "setFacebookTestDevice: facebook-device"));
        assertTrue(logged("TestDeviceUtil", "setAdmobTestDevice: admob-device"));
        assertTrue(logged("AdSettings", "addTestDevice: audience-device"));
    }

    @Test
    public void customMapsAreParsedAndHandedToSegmentUtils() {
        // Values are logged as key=value, whether they are numbers like 3 or strings.
        TradplusUnityPlugin.initCustomMap("{\"level\":3,\"channel\":\"store\"}");
        TradplusUnityPlugin.initPlacementCustomMap("placement-1", "{\"vip\":true}");

        assertTrue(logged("SegmentUtils", "level=3"));
        assertTrue(logged("SegmentUtils", "channel=store"));
        assertTrue(logged("SegmentUtils", "initPlacementCustomMap: placement-1 {vip=true}"));
    }

    @Test
    public void emptyOrBadCustomMapsNeverReachSegmentUtils() {
        PrintStream errors = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // Exactly two JSONException traces are expected across these five calls, and none of
            // the calls may reach SegmentUtils. Splitting with limit -1 keeps trailing empty
            // pieces, so the piece count minus one is the number of matches.
            TradplusUnityPlugin.initCustomMap("");
            TradplusUnityPlugin.initCustomMap("{not json");
            TradplusUnityPlugin.initPlacementCustomMap("", "{\"vip\":true}");
            TradplusUnityPlugin.initPlacementCustomMap("placement-1", "");
            TradplusUnityPlugin.initPlacementCustomMap("placement-1", "[1]");
        } finally {
            System.setErr(errors);
        }
        assertEquals(2, printed.toString().split("JSONException", -1).length - 1);
        assertFalse(logged("SegmentUtils", "init"));
    }

    @Test
    public void consentValuesReadBackAsSetAndGdprAnswersAreSent() throws Exception {
        // Each setter is read back with both values, so a getter that always returned one value
        // would fail.
        TradplusUnityPlugin.setGDPRDataCollection(1);
        assertEquals(1, TradplusUnityPlugin.getGDPRDataCollection());
        TradplusUnityPlugin.setGDPRDataCollection(0);
        assertEquals(0, TradplusUnityPlugin.getGDPRDataCollection());
        TradplusUnityPlugin.setFirstShow(true);
        assertTrue(TradplusUnityPlugin.isFirstShow());
        TradplusUnityPlugin.setFirstShow(false);
        assertFalse(TradplusUnityPlugin.isFirstShow());
        TradplusUnityPlugin.setCalifornia(true);
        assertTrue(TradplusUnityPlugin.isCalifornia());
        TradplusUnityPlugin.setCalifornia(false);
        assertFalse(TradplusUnityPlugin.isCalifornia());

        TradplusUnityPlugin.setGDPRChild(true);
        TradplusUnityPlugin.setCCPADoNotSell(true);
        TradplusUnityPlugin.setCOPPAIsAgeRestrictedUser(true);
        TradplusUnityPlugin.setAuthUID(true);
        // The four flags are checked in the "tradplus_privacy" preferences.
        SharedPreferences privacy = activity.getSharedPreferences("tradplus_privacy", 0);
        for (String key : new String[]{"gdpr_child", "ccpa_do_not_sell", "coppa_age_restricted", "auth_uid"}) {
            assertTrue(key, privacy.getBoolean(key, false));
        }

        Locale locale = Locale.getDefault();
        try {
            // The default locale is JVM-wide, so it is restored in finally. With Germany the
            // traffic counts as EU traffic, and with the US it does not.
            Locale.setDefault(Locale.GERMANY);
            assertTrue(TradplusUnityPlugin.isEUTraffic());
            Locale.setDefault(Locale.US);
            assertFalse(TradplusUnityPlugin.isEUTraffic());
        } finally {
            Locale.setDefault(locale);
        }

        TradplusUnityPlugin.setGDPRListener();
        // On the test thread the call's messages are sent without idling. An empty app id still
        // sends the initialised event, but the GDPR answer is a failure carrying "no app id".
        TradplusUnityPlugin.initializeSdk("");
        assertEquals(Arrays.asList("EmitSdkInitializedEvent", "EmitGDPRFailedEvent"), events());
        assertEquals("no app id", args("EmitGDPRFailedEvent").getString(0));
    }

    @Test
    public void uploadDataNoticeShowsThePageAndEitherAnswerSetsFirstShow() throws Exception {
        // An empty URL loads the page bundled in assets. Opening the asset confirms the file
        // exists, since open throws when it is missing.
        TradplusUnityPlugin.showUploadDataNotifyDialog("");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = (WebView) shadowOf(notice).getView();
        assertEquals("file:////android_asset/privacy_policy_setting.html", shadowOf(page).getLastLoadedUrl());
        activity.getAssets().open("privacy_policy_setting.html").close();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(TradplusUnityPlugin.isFirstShow());

        // firstShow is reset, so the negative button can be seen setting it again.
        TradplusUnityPlugin.setFirstShow(false);
        TradplusUnityPlugin.showUploadDataNotifyDialog("https://example.com/privacy");
        notice = ShadowAlertDialog.getLatestAlertDialog();
        // A given URL is loaded as it stands.
        assertEquals("https://example.com/privacy", shadowOf((WebView) shadowOf(notice).getView()).getLastLoadedUrl());
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(TradplusUnityPlugin.isFirstShow());
    }
}
