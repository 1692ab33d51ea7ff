/*
 * Checks the native banner plug-in at xxhdpi, where the density is 3. It covers the load events,
 * the view's width, a click, destroy and re-create, and the failure for an empty ad unit id.
 */
package com.tradplus.ads.unity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@Config(qualifiers = "xxhdpi")
public class NativeBannerUnityPluginTest extends PluginTestBase {

    @Test
    public void nativeBannerIs320DpWideAndShownOnLoad() throws Exception {
        NativeBannerUnityPlugin nativeBanner = new NativeBannerUnityPlugin("native-banner-1");
        nativeBanner.entryAdScenario("scene-5");
        nativeBanner.createNativeBanner(2);
        idle();
        assertEquals(Arrays.asList("EmitOnNativeBannerLoadAdStartEvent", "EmitOneNativeBannerLayerLoadedEvent",
                "EmitOnNativeBannerAdLoadedEvent", "EmitOnNativeBannerAdImpressionEvent",
                "EmitOnNativeBannerAdAllLoadedEvent"), events());
        assertEquals("native-banner-1", args("EmitOnNativeBannerAdAllLoadedEvent").getString(1));
        ViewGroup view = field(nativeBanner, "mTPNativeBanner");
        // The view is 320 dp x 3 = 960 px wide, and the container holds exactly one child, the ad
        // view.
        assertEquals(960, view.getLayoutParams().width);
        assertEquals(1, view.getChildCount());
        view.getChildAt(0).performClick();
        assertEquals("EmitOnNativeBannerAdClickedEvent", events().get(5));

        // Destroy must empty and hide mRelativeLayout. The re-create then loads again, adding a
        // second impression, while still holding a single ad inside one container.
        nativeBanner.destroyNativeBanner();
        RelativeLayout layout = field(nativeBanner, "mRelativeLayout");
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());
        nativeBanner.createNativeBanner(2);
        idle();
        assertEquals(2, Collections.frequency(events(), "EmitOnNativeBannerAdImpressionEvent"));
        assertEquals(1, ((ViewGroup) layout.getChildAt(0)).getChildCount());

        // An empty ad unit id ends in a failed-load message whose second argument is the reason.
        new NativeBannerUnityPlugin("").createNativeBanner(0);
        idle();
        assertEquals("no ad unit id", args("EmitOnNativeBannerAdLoadFailedEvent").getString(1));
    }
}
