/*
 * Checks the rewarded video plug-in: custom params passed as JSON reach the load, and the load and
 * show events arrive in order. It also covers the new load that starts after a close and the
 * failure for an empty ad unit id.
 */
package com.tradplus.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class RewardedVideoUnityPluginTest extends PluginTestBase {

    @Test
    public void rewardedVideoLoadsWithCustomParamsShowsAndRewards() throws Exception {
        RewardedVideoUnityPlugin rewarded = new RewardedVideoUnityPlugin("rewarded-1");
        assertFalse(rewarded.isReady());
        // The params are given as JSON text and appear as a map in the log line written when the
        // ad loads.
        rewarded.setCustomParams("{\"user_id\":\"player-1\",\"custom_data\":\"level-3\"}");
        rewarded.request(true);
        idle();
        assertEquals(Arrays.asList("EmitOnRewardedVideoLoadAdStartEvent", "EmitOneRewardedVideoLayerLoadedEvent",
                "EmitOnRewardedVideoAdLoadedEvent", "EmitOnRewardedVideoAdAllLoadedEvent"), events());
        assertTrue(logged("TPReward", "loaded rewarded-1 with custom params {user_id=player-1, custom_data=level-3}"));
        assertTrue(rewarded.isReady());

        rewarded.entryAdScenario("scene-2");
        assertTrue(logged("FullScreenAd", "entryAdScenario: rewarded-1 scene scene-2"));
        rewarded.show("scene-2");
        tapAndClose();
        // The load start at index 8 is a new load that began after the ad closed, on a plug-in
        // requested with true.
        assertEquals(Arrays.asList("EmitOnRewardedVideoAdImpressionEvent", "EmitOnRewardedVideoAdClickedEvent",
                "EmitOnRewardedVideoAdRewardEvent", "EmitOnRewardedVideoAdClosedEvent",
                "EmitOnRewardedVideoLoadAdStartEvent"), events().subList(4, 9));

        new RewardedVideoUnityPlugin("").request();
        idle();
        // The failed message carries the empty ad unit id first and the reason second.
        assertEquals("", args("EmitOnRewardedVideoAdFailedEvent").getString(0));
        assertEquals("no ad unit id", args("EmitOnRewardedVideoAdFailedEvent").getString(1));
    }

    @Test
    public void customParamsAreSetBeforeEveryLoadAndANonStringKeepsThePair() {
        RewardedVideoUnityPlugin rewarded = new RewardedVideoUnityPlugin("rewarded-2");
        // With no params set, the load logs null for them.
        rewarded.request();
        idle();
        assertTrue(logged("TPReward", "loaded rewarded-2 with custom params null"));

        rewarded.setCustomParams("{\"user_id\":\"player-2\",\"custom_data\":\"first\"}");
        // The second call has a non-string user_id, yet the load still logs the pair from the
        // first call, so that call leaves the earlier params in place.
        rewarded.setCustomParams("{\"user_id\":7,\"custom_data\":\"second\"}");
        rewarded.request();
        idle();
        assertTrue(logged("TPReward", "loaded rewarded-2 with custom params {user_id=player-2, custom_data=first}"));
    }
}
