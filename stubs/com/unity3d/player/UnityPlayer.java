package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the game engine's player, which hosts the plug-in. The engine sets the current
 * activity; each message that the plug-in sends to the scripts is printed as one line.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println(gameObject + "." + methodName + " " + message);
    }
}
