/*
 * Callbacks for the preview opening, closing or being shared, and for a recording starting,
 * stopping with its output location or failing with a message.
 */
package com.priterex.replaykit.interfaces;

/**
 * Receives the callbacks of {@link com.priterex.replaykit.ReplayKitHandler} about recording and preview.
 */
public interface IReplayKitListener
{
    void onPreviewOpened();

    void onPreviewClosed();

    void onPreviewShared(boolean succeed);

    void onRecordingStarted();

    void onRecordingStopped(String outputURL);

    void onRecordingFailed(String error);
}
