/*
 * Runs the whole engine-side flow once in a Robolectric activity: the SDK starts up, one ad of
 * each kind is created or requested, and then each full-screen ad is shown and closed. It makes no
 * assertions, and its output is what the plug-ins print.
 */
package com.tradplus.ads.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the engine's part: the scripts' calls, one plugin object of each ad kind, and a player who
 * closes each full-screen ad. Every message that the scripts would receive is printed.
 * Run: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // The plug-ins look up the activity through UnityPlayer.currentActivity, so it is set
        // before any call.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        TradplusUnityPlugin.setGDPRListener();
        TradplusUnityPlugin.initializeSdk("example-app-id");
        System.out.println("SDK version " + TradplusUnityPlugin.getSDKVersion()
                + ", initialised: " + TradplusUnityPlugin.isSdkInitialized());

        new BannerUnityPlugin("banner-unit").createBanner(5);
        new NativeUnityPlguin("native-unit").createNative(0, 200, "");
        new NativeBannerUnityPlugin("native-banner-unit").createNativeBanner(1);
        InterstitialUnityPlugin interstitial = new InterstitialUnityPlugin("interstitial-unit");
        interstitial.request();
        RewardedVideoUnityPlugin rewardedVideo = new RewardedVideoUnityPlugin("rewarded-unit");
        rewardedVideo.setCustomParams("{\"user_id\":\"player-1\",\"custom_data\":\"level-3\"}");
        rewardedVideo.request();
        OfferWallPlugin offerWall = new OfferWallPlugin("offer-wall-unit");
        offerWall.request();
        // One idle lets every queued load finish before any show.
        idle();

        interstitial.show();
        closeShownAd();
        // Only the rewarded video is shown with a scenario name.
        rewardedVideo.show("after-level");
        closeShownAd();
        offerWall.show();
        closeShownAd();
    }

    /**
     * Closes the latest dialog with a back press and no tap, so no click is reported. Idling
     * before the close lets the dialog appear, and idling after it runs the close callbacks.
     */
    private static void closeShownAd() {
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        ad.onBackPressed();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
