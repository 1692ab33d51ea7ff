/*
 * Checks the interstitial plug-in: readiness before and after a load, the load and show events in
 * order, scenario logging, the failure for an empty ad unit id, and how request's auto-reload flag
 * behaves. Showing goes through tapAndClose, which clicks the ad's placeholder and then backs out
 * of its dialog.
 */
package com.tradplus.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class InterstitialUnityPluginTest extends PluginTestBase {

    @Test
    public void interstitialLoadsShowsAndReportsEachEvent() throws Exception {
        InterstitialUnityPlugin interstitial = new InterstitialUnityPlugin("interstitial-1");
        // Nothing is ready before request. Showing consumes the loaded ad, so isReady turns false
        // again afterwards.
        assertFalse(interstitial.isReady());
        interstitial.request();
        idle();
        assertEquals(Arrays.asList("EmitOnInterstitialLoadAdStartEvent", "EmitOneInterstitialLayerLoadedEvent",
                "EmitOnInterstitialAdLoadedEvent", "EmitOnInterstitialAdAllLoadedEvent"), events());
        assertEquals("interstitial-1", args("EmitOnInterstitialAdAllLoadedEvent").getString(1));
        assertTrue(interstitial.isReady());

        interstitial.entryAdScenario("scene-1");
        assertTrue(logged("FullScreenAd", "entryAdScenario: interstitial-1 scene scene-1"));
        interstitial.show("scene-1");
        tapAndClose();
        // Indices 4 to 6 are the events that follow the four load events.
        assertEquals(Arrays.asList("EmitOnInterstitialAdImpressionEvent", "EmitOnInterstitialAdClickedEvent",
                "EmitOnInterstitialAdClosedEvent"), events().subList(4, 7));
        assertFalse(interstitial.isReady());

        new InterstitialUnityPlugin("").request();
        idle();
        assertEquals(Arrays.asList("", "no ad unit id"), Arrays.asList(args("EmitOnInterstitialAdFailedEvent").getString(0),
                args("EmitOnInterstitialAdFailedEvent").getString(1)));
    }

    @Test
    public void autoReloadOnlyMattersOnTheFirstRequest() throws Exception {
        InterstitialUnityPlugin automatic = new InterstitialUnityPlugin("automatic");
        automatic.request(true);
        idle();
        // sent() holds every message in the test, so the counts are filtered by ad unit id. For
        // "automatic", three all-loaded messages arrive: the first load, the second request and a
        // reload after the ad closes.
        automatic.request(false);
        idle();
        automatic.show();
        tapAndClose();
        assertEquals(3, Collections.frequency(sent(), "EmitOnInterstitialAdAllLoadedEvent[\"true\",\"automatic\"]"));

        InterstitialUnityPlugin manual = new InterstitialUnityPlugin("manual");
        manual.request(false);
        idle();
        // For "manual" only two arrive, so passing true on a later request does not turn on
        // reloading after close.
        manual.request(true);
        idle();
        manual.show();
        tapAndClose();
        assertEquals(2, Collections.frequency(sent(), "EmitOnInterstitialAdAllLoadedEvent[\"true\",\"manual\"]"));
    }
}
