package com.priterex.replaykit;

import com.unity3d.player.UnityPlayer;
import com.priterex.replaykit.interfaces.IReplayKitListener;

/**
 * This class is the instance of IReplayKitListener. This class receives callbacks from the replayKit android plugin and triggers messages on Game Object of the name {@link UnityReplayKitListener#NativeGameObjectName}.
 */
public class UnityReplayKitListener implements IReplayKitListener
{
    /**
     * Must equal a GameObject's name in the loaded scene. Each method string must match a method
     * on that object's script.
     */
    final static String NativeGameObjectName = "ReplayKitInternal";

    @Override
    public void onPreviewOpened()
    {
        SendMessage("OnReplayKitPreviewOpened", "");
    }

    @Override
    public void onPreviewClosed()
    {
        SendMessage("OnReplayKitPreviewClosed", "");
    }

    @Override
    public void onPreviewShared(boolean succeed)
    {
        SendMessage("OnReplayKitPreviewShared", succeed ? "true" : "false");
    }

    @Override
    public void onRecordingStarted()
    {
        SendMessage("OnReplayKitRecordingStarted", "");
    }

    @Override
    public void onRecordingStopped(String outputURL)
    {
        // A null path is sent as an empty string.
        SendMessage("OnReplayKitRecordingStopped", outputURL == null ? "" : outputURL);
    }

    @Override
    public void onRecordingFailed(String error)
    {
        SendMessage("OnReplayKitRecordingFailed", error);
    }

    private void SendMessage(String method, String argument)
    {
        // Unity queues the call and runs it later on its main thread, not during this method.
        UnityPlayer.UnitySendMessage(NativeGameObjectName, method, argument);
    }
}
