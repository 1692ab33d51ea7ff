package com.tradplus.ads.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the engine: an activity in UnityPlayer.currentActivity, and what the scripts were sent,
 * read from the plug-in's own log line for each message.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    private static final String SENT = "Sending message to Unity: TradPlusManager#";

    protected Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each message sent so far, as "EmitNameEvent[arguments]". */
    protected static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TradPlus")) {
            if (item.msg.startsWith(SENT)) {
                messages.add(item.msg.substring(SENT.length()));
            }
        }
        return messages;
    }

    /** The event names sent so far, in order. */
    protected static List<String> events() {
        List<String> names = new ArrayList<>();
        for (String message : sent()) {
            names.add(message.substring(0, message.indexOf('[')));
        }
        return names;
    }

    /** The arguments of the last message of the event, or null when it was not sent. */
    protected static JSONArray args(String event) throws JSONException {
        JSONArray arguments = null;
        for (String message : sent()) {
            if (message.startsWith(event + "[")) {
                arguments = new JSONArray(message.substring(event.length()));
            }
        }
        return arguments;
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** The full-screen ad on screen: its placeholder is tapped, then the player closes it. */
    protected static void tapAndClose() {
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.onBackPressed();
        idle();
    }
}
