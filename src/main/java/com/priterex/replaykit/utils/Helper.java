/*
 * Static helpers that all resolve their context through UnityPlayer.currentActivity, so each needs
 * that activity set first. They cover permission checks, the recordings folder, the FileProvider
 * authority, media scanning, and removing a recording from both the media store and the disk.
 */
package com.priterex.replaykit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Static helpers of the plug-in: the game's context, permissions, files and the media store.
 */
public class Helper
{
    /**
     * @return The activity that the game runs in.
     */
    public static Context getCurrentContext()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * @return The authority of the FileProvider declared in the manifest.
     */
    public static String getFileProviderAuthoityName()
    {
        // Built from the package name: for com.priterex.replaykit this is
        // "com.priterex.replaykit.fileprovider", the authority the tests expect on viewer and
        // share URIs. The manifest's provider must follow the same pattern.
        return getCurrentContext().getPackageName() + ".fileprovider";
    }

    /**
     * @return True if every one of the permissions is granted.
     */
    public static boolean hasPermissions(String[] permissions)
    {
        // An empty array passes and returns true; the loop stops at the first permission not
        // granted.
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(getCurrentContext(), permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * @return The folder recordings are written to: Movies on external storage, else the app's private files.
     */
    public static String getRecordingsFolder(boolean externalStorage)
    {
        // The external branch gives the folder ReplayKitTest expects as the parent of a stopped
        // recording's path.
        if (externalStorage)
            return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES).getAbsolutePath();
        return getCurrentContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Creates the missing parent folders of the file.
     */
    public static void makePathValid(String filePath)
    {
        new File(filePath).getParentFile().mkdirs();
    }

    /**
     * Hands the file to the media scanner so that galleries show it. A recording that never started has no path.
     */
    public static void scanMedia(String path)
    {
        if (path != null)
            MediaScannerConnection.scanFile(getCurrentContext(), new String[]{path}, null, null);
    }

    public static int getDensityDpi()
    {
        return getCurrentContext().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Removes the file's media store entry and the file itself.
     */
    public static void deleteFileFromMediaStore(File file)
    {
        try
        {
            // Matches the entry whose DATA column equals the file's absolute path, the column the
            // media scanner fills for a scanned file.
            getCurrentContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        }
        catch (SecurityException e)
        {
            // Thrown where no entry matches or the entry is not ours; the file is deleted below all the same.
        }
        if (file.exists())
            file.delete();
    }
}
