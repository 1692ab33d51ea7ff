/*
 * Checks the native plug-in, which puts each loaded ad in a FrameLayout inside an overlay
 * RelativeLayout, placed either at x, y or by an alignment code. At xhdpi every dp size doubles in
 * pixels, while the x and y offsets are used unscaled. The tests cover the size rules when the
 * requested height is zero or the ad source has no name. They also cover teardown by
 * destroyNative, including while a load is still pending, and that hiding before any load prints
 * nothing.
 */
package com.tradplus.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.nativead.NativeAdListener;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

@Config(qualifiers = "xhdpi")
public class NativeUnityPlguinTest extends PluginTestBase {

    /**
     * Looks up the title view by its resource name, because its id is only known at run time from
     * the package's resources.
     */
    private TextView title(FrameLayout frame) {
        return frame.findViewById(activity.getResources().getIdentifier("tp_native_title", "id", activity.getPackageName()));
    }

    @Test
    public void nativeAdIsShownInAFrameAtXYOrAtTheAlignment() throws Exception {
        NativeUnityPlguin placed = new NativeUnityPlguin("native-1");
        placed.setSize(300, 200);
        placed.entryAdScenario("scene-4");
        // setSize was called before createNative. The frame therefore becomes 600 x 400 px at
        // density 2, while x 40 and y 60 are kept as pixel offsets and the loaded event reports
        // the 200 dp height.
        placed.createNative(40, 60, "");
        idle();
        assertEquals(Arrays.asList("EmitOnNativeLoadAdStartEvent", "EmitOneNativeLayerLoadedEvent",
                "EmitOnNativeAdLoadedEvent", "EmitOnNativeAdImpressionEvent", "EmitOnNativeAdAllLoadedEvent"), events());
        assertEquals("200", args("EmitOnNativeAdLoadedEvent").getString(1));
        assertEquals(Arrays.asList("true", "native-1"), Arrays.asList(args("EmitOnNativeAdAllLoadedEvent").getString(0),
                args("EmitOnNativeAdAllLoadedEvent").getString(1)));
        RelativeLayout overlay = field(placed, "mRelativeLayout");
        FrameLayout frame = (FrameLayout) overlay.getChildAt(0);
        assertEquals(Arrays.asList(600, 400, 40f, 60f), Arrays.asList(frame.getLayoutParams().width,
                frame.getLayoutParams().height, frame.getX(), frame.getY()));
        assertEquals("Ad: native-1", title(frame).getText().toString());
        // The title is clickable, and the click yields the sixth event after the five load events.
        title(frame).performClick();
        assertEquals("EmitOnNativeAdClickedEvent", events().get(5));
        // hideNative toggles the visibility of the whole overlay, not the frame.
        placed.hideNative(true);
        assertEquals(View.GONE, overlay.getVisibility());
        placed.hideNative(false);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        NativeUnityPlguin aligned = new NativeUnityPlguin("native-2");
        // Without setSize, the frame is 640 x 680 px, which is 320 x 340 dp, and alignment code 3
        // gives the overlay Gravity.CENTER.
        aligned.createNative(3, "");
        idle();
        // The all-loaded message from this aligned path carries a single argument.
        assertEquals(1, args("EmitOnNativeAdAllLoadedEvent").length());
        overlay = field(aligned, "mRelativeLayout");
        frame = (FrameLayout) overlay.getChildAt(0);
        assertEquals(Gravity.CENTER, overlay.getGravity());
        assertEquals(Arrays.asList(640, 680), Arrays.asList(frame.getLayoutParams().width, frame.getLayoutParams().height));
        assertEquals("Ad: native-2", title(frame).getText().toString());

        new NativeUnityPlguin("").createNative(0, "");
        idle();
        assertEquals("no ad unit id", args("EmitOnNativeAdLoadFailedEvent").getString(1));
    }

    @Test
    public void sizeRulesAndSourcesWithoutAName() throws Exception {
        NativeUnityPlguin nativeAd = new NativeUnityPlguin("native-3");
        // A zero height falls back to the default size: the reported height is 340 and the frame
        // is 640 x 680, even though a width of 300 was asked for.
        nativeAd.setSize(300, 0);
        nativeAd.createNative(0, 0, "");
        idle();
        RelativeLayout overlay = field(nativeAd, "mRelativeLayout");
        FrameLayout frame = (FrameLayout) overlay.getChildAt(0);
        assertEquals("340", args("EmitOnNativeAdLoadedEvent").getString(1));
        assertEquals(Arrays.asList(640, 680), Arrays.asList(frame.getLayoutParams().width, frame.getLayoutParams().height));

        // The listener is pulled out of mTPNative by reflection so that further loads can be
        // pushed in directly. Each pushed load adds another frame to the same overlay.
        NativeAdListener listener = field(field(nativeAd, "mTPNative"), "adListener");
        // For the source "DisplayIO JSTag" with height 0, the reported height is 250 and the frame
        // is 640 x 500 px, which is 320 x 250 dp.
        listener.onAdLoaded(new TPAdInfo("native-3", "DisplayIO JSTag", 300, 0), null);
        frame = (FrameLayout) overlay.getChildAt(1);
        assertEquals("250", args("EmitOnNativeAdLoadedEvent").getString(1));
        assertEquals(Arrays.asList(640, 500), Arrays.asList(frame.getLayoutParams().width, frame.getLayoutParams().height));

        int sent = sent().size();
        // A load whose source name is null is ignored: no message is sent and no frame is added.
        listener.onAdLoaded(new TPAdInfo("native-3", null, 300, 0), null);
        assertEquals(sent, sent().size());
        assertEquals(2, overlay.getChildCount());
    }

    @Test
    public void destroyNativeEmptiesTheOverlayAndTheNextCreateBuildsANewAd() throws Exception {
        NativeUnityPlguin nativeAd = new NativeUnityPlguin("native-4");
        nativeAd.createNative(5, "");
        idle();
        // Destroy leaves the overlay empty and GONE and clears mTPNative, so the next createNative
        // builds a new ad.
        nativeAd.destroyNative();
        RelativeLayout overlay = field(nativeAd, "mRelativeLayout");
        assertEquals(0, overlay.getChildCount());
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(field(nativeAd, "mTPNative"));

        nativeAd.createNative(5, "");
        idle();
        // A second impression shows that a real second load happened, and the overlay still has
        // only one frame.
        assertEquals(2, java.util.Collections.frequency(events(), "EmitOnNativeAdImpressionEvent"));
        assertEquals(1, overlay.getChildCount());

        NativeUnityPlguin pending = new NativeUnityPlguin("native-5");
        pending.createNative(5, "");
        // Destroying before idling stops the pending create. After the looper runs, neither the ad
        // nor the overlay exists and no impression is added.
        pending.destroyNative();
        idle();
        assertNull(field(pending, "mTPNative"));
        assertNull(field(pending, "mRelativeLayout"));
        assertEquals(2, java.util.Collections.frequency(events(), "EmitOnNativeAdImpressionEvent"));
    }

    @Test
    public void hideBeforeTheAdHasLoadedDoesNothing() {
        // System.err is swapped to catch anything printed while hiding before a load. The original
        // stream is restored in finally so that later tests still print.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            NativeUnityPlguin nativeAd = new NativeUnityPlguin("native-6");
            nativeAd.setSize(300, 200);
            nativeAd.hideNative(true);
        } finally {
            System.setErr(err);
        }
        // Nothing may be printed to standard error.
        assertEquals("", printed.toString());
    }
}
