/*
 * Checks the banner plug-in through the messages it sends to the engine, which the shared helpers
 * read back. It covers the load events in order with their arguments, where the banner view is
 * placed and its size in pixels, size changes on later loads, and hide, destroy and re-create.
 * Each test drives the plug-in, then idles the main looper so that posted load work and its
 * callbacks run before anything is asserted. The 420dpi qualifier fixes the density at 2.625, and
 * every pixel size here depends on it.
 */
package com.tradplus.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tradplus.ads.base.bean.TPAdInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@Config(qualifiers = "420dpi")
public class BannerUnityPluginTest extends PluginTestBase {

    @Test
    public void bannerLoadsAtItsPositionSizedInPixelsAndReportsEachEvent() throws Exception {
        BannerUnityPlugin banner = new BannerUnityPlugin("banner-1");
        banner.entryAdScenario("scene-1");
        banner.createBanner(5, "scene-1");
        // Until the main looper is idled, the posted load work has not run and no event has been
        // sent.
        idle();

        assertEquals(Arrays.asList("EmitOnLoadAdStartEvent", "EmitOneLayerLoadedEvent", "EmitOnAdLoadedEvent",
                "EmitOnAdImpressionEvent", "EmitOnAdAllLoadedEvent"), events());
        // The loaded event's second argument is the ad's height in dp, which is 50 for this
        // banner.
        assertEquals("50", args("EmitOnAdLoadedEvent").getString(1));
        assertEquals("true", args("EmitOnAdAllLoadedEvent").getString(0));
        assertEquals("banner-1", args("EmitOnAdAllLoadedEvent").getString(1));
        // tpBanner is read by reflection, and its parent is the RelativeLayout whose gravity
        // places the banner.
        View view = field(banner, "tpBanner");
        RelativeLayout layout = (RelativeLayout) view.getParent();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());
        // 320 x 50 dp at density 2.625: 840 x 131.25, truncated.
        assertEquals(840, view.getLayoutParams().width);
        assertEquals(131, view.getLayoutParams().height);
        ((ViewGroup) view).getChildAt(0).performClick();
        assertEquals("EmitOnAdClickedEvent", events().get(5));

        // An empty ad unit id still goes through the load path. It ends in a failure message and
        // an all-loaded message whose first argument is "false".
        new BannerUnityPlugin("").createBanner(0);
        idle();
        assertEquals(Arrays.asList("", "no ad unit id"), Arrays.asList(args("EmitOnAdLoadFailedEvent").getString(0),
                args("EmitOnAdLoadFailedEvent").getString(1)));
        assertEquals("false", args("EmitOnAdAllLoadedEvent").getString(0));
    }

    @Test
    public void loadedSizeRules() throws Exception {
        BannerUnityPlugin banner = new BannerUnityPlugin("banner-2");
        banner.createBanner(0);
        idle();
        View view = field(banner, "tpBanner");

        // Later loads are pushed straight into the listener. A source other than "Pangle(cn)"
        // changes the reported height to 40 but leaves the view at 840 x 131.
        banner.mBannerAdListener.onAdLoaded(new TPAdInfo("banner-2", "Other", 728, 40));
        assertEquals("40", args("EmitOnAdLoadedEvent").getString(1));
        assertEquals(Arrays.asList(840, 131), Arrays.asList(view.getLayoutParams().width, view.getLayoutParams().height));

        // For "Pangle(cn)", a 640 x 100 ad leaves the view's size unchanged.
        banner.mBannerAdListener.onAdLoaded(new TPAdInfo("banner-2", "Pangle(cn)", 640, 100));
        assertEquals(Arrays.asList(840, 131), Arrays.asList(view.getLayoutParams().width, view.getLayoutParams().height));

        // A 600 x 90 ad sets the width to 787, which is 300 dp x 2.625 = 787.5, truncated; the
        // height stays at 131.
        banner.mBannerAdListener.onAdLoaded(new TPAdInfo("banner-2", "Pangle(cn)", 600, 90));
        assertEquals(Arrays.asList(787, 131), Arrays.asList(view.getLayoutParams().width, view.getLayoutParams().height));
    }

    @Test
    public void hideBeforeCreateDoesNothingAndDestroyEmptiesAndHidesTheLayout() throws Exception {
        BannerUnityPlugin banner = new BannerUnityPlugin("banner-3");
        // Hiding before any banner exists must not create one.
        banner.hideBanner(true);
        assertNull(field(banner, "tpBanner"));

        banner.createBanner(3);
        idle();
        View view = field(banner, "tpBanner");
        banner.hideBanner(true);
        assertEquals(View.GONE, view.getVisibility());
        banner.hideBanner(false);
        assertEquals(View.VISIBLE, view.getVisibility());

        // Destroy removes every child from mLayout and hides it, so the next create starts from an
        // empty layout.
        banner.destroyBanner();
        RelativeLayout layout = field(banner, "mLayout");
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());

        banner.createBanner(3);
        idle();
        // The second create loads again, so there are two impressions, yet the layout holds one
        // container with one banner rather than one per create.
        assertEquals(2, Collections.frequency(events(), "EmitOnAdImpressionEvent"));
        assertEquals(1, ((ViewGroup) layout.getChildAt(0)).getChildCount());
    }
}
