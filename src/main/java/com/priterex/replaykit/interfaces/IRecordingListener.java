/*
 * Callbacks through which a recording reports its start, its output path once stopped, or an error
 * text.
 */
package com.priterex.replaykit.interfaces;

/**
 * Receives the recording events of {@link com.priterex.replaykit.ScreenRecorderFragment}.
 */
public interface IRecordingListener
{
    void onRecordingStarted();

    void onRecordingStopped(String path);

    void onRecordingFailed(String error);
}
