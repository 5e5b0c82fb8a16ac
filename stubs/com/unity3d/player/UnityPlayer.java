package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which no registry serves: only what the plug-in uses. The game's
 * activity sets {@link #currentActivity}; a message to a GameObject is logged instead of being
 * queued for the game's scripts.
 */
public class UnityPlayer
{
    /**
     * The activity that the Unity player runs in.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String argument)
    {
        Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
    }
}
