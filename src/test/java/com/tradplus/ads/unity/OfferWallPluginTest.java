/*
 * Checks the offer wall plug-in: a show before any load opens no dialog, then the load events and
 * readiness through isReady and isAllReady. It also covers the show events including the reward,
 * and the failure for an empty ad unit id.
 */
package com.tradplus.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class OfferWallPluginTest extends PluginTestBase {

    @Test
    public void offerWallLoadsShowsAndRewards() throws Exception {
        OfferWallPlugin offerWall = new OfferWallPlugin("offer-wall-1");
        // Showing before request must neither open a dialog nor make the plug-in ready.
        offerWall.show();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(offerWall.isReady());

        offerWall.request();
        idle();
        assertEquals(Arrays.asList("EmitOnOfferWallLoadAdStartEvent", "EmitOneOfferWallLayerLoadedEvent",
                "EmitOnOfferWallAdLoadedEvent", "EmitOnOfferWallAdAllLoadedEvent"), events());
        assertEquals("offer-wall-1", args("EmitOnOfferWallAdAllLoadedEvent").getString(1));
        assertTrue(offerWall.isReady());
        assertTrue(offerWall.isAllReady());

        offerWall.entryAdScenario("scene-3");
        assertTrue(logged("FullScreenAd", "entryAdScenario: offer-wall-1 scene scene-3"));
        offerWall.show("scene-3");
        tapAndClose();
        // Indices 4 to 7 are the events that follow the four load events, with the reward coming
        // between the click and the close.
        assertEquals(Arrays.asList("EmitOnOfferWallAdImpressionEvent", "EmitOnOfferWallAdClickedEvent",
                "EmitOnOfferWallAdRewardEvent", "EmitOnOfferWallAdClosedEvent"), events().subList(4, 8));
        // After the close, both readiness checks turn false.
        assertFalse(offerWall.isReady());
        assertFalse(offerWall.isAllReady());

        new OfferWallPlugin("").request();
        idle();
        assertEquals("no ad unit id", args("EmitOnOfferWallAdFailedEvent").getString(1));
    }
}
