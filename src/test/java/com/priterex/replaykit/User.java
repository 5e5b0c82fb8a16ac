/*
 * Static helpers that act as Android and its user under Robolectric. launch resets the static
 * state left by earlier tests and starts the test screen. tap and idle click, then run the main
 * looper. The answer methods take the next activity the screen started for result and feed a
 * result back. Within one start, answerPermissions must come before answerConsent, since each
 * consumes the next pending request. unityMessages reads back what the UnityPlayer stub logs under
 * "Unity".
 */
package com.priterex.replaykit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mediaprojection.ScreenCaptureConsent;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android host and its user do around the plug-in: launch the test screen and answer the
 * permission request and the screen-capture consent screen.
 */
class User
{
    /**
     * The launched test screen's lifecycle, to send the game to the background.
     */
    static ActivityController<MainActivity> screen;

    /**
     * Launches MainActivity as in a fresh process: no ReplayKitHandler yet, and no FileProvider roots
     * cached from the folders of an earlier test.
     */
    static MainActivity launch() throws Exception
    {
        Field instance = ReplayKitHandler.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Drops the handler an earlier test left in the private static field.
        instance.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Clearing the log also empties what unityMessages returns and lets ReplayKitExample.print
        // count from 0.
        ShadowLog.clear();
        // setup runs create through resume. The controller is kept so tests can pause and stop the
        // screen later.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        return screen.get();
    }

    static void tap(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
        // Work the click posted to the main thread, such as the viewer launch of a preview, runs
        // before the test checks its effects.
        idle();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return True if the activity's fragment asked for permissions and awaits the answer.
     */
    static boolean permissionsRequested(Activity activity)
    {
        // Peeks without consuming, so the same request stays for answerPermissions. A permission
        // request is an intent with ACTION_REQUEST_PERMISSIONS; with nothing pending, the peek
        // gives null.
        return PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Answers the permission request that the activity's fragment made.
     */
    static void answerPermissions(Activity activity, boolean allow)
    {
        ShadowActivity shadow = shadowOf(activity);
        // Consumes the request, leaving the consent screen as the next one.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow)
            shadowOf(activity.getApplication()).grantPermissions(names);
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /**
     * Answers the screen-capture consent screen that the activity's fragment opened.
     */
    static void answerConsent(Activity activity, boolean allow)
    {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // A refusal comes back as RESULT_CANCELED with no data, as when the user cancels the
        // consent screen.
        shadow.receiveResult(request, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? ScreenCaptureConsent.allow() : null);
        idle();
    }

    /**
     * @return The messages that the game's GameObject received, as "GameObject.Method(argument)".
     */
    static List<String> unityMessages()
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }
}
