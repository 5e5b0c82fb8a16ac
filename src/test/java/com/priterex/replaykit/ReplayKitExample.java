/*
 * Walks the whole flow through User: pick 720p, start, grant permissions and consent, and stop. It
 * then checks the path, opens a preview, shares and cancels on the preview screen, discards, and
 * checks the path again. Between steps, print shows only the log lines added since the previous
 * step: game messages tagged "Unity" and the screen's own lines tagged "MainActivity".
 */
package com.priterex.replaykit;

import android.content.Intent;
import android.widget.RadioButton;

import com.setik.kampertee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the test screen as Android and its user would, and prints what the game receives
 * and the intents that go out. `mvn -B test -Dtest=ReplayKitExample`
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayKitExample
{
    @Test
    public void run() throws Exception
    {
        MainActivity main = User.launch();
        ((RadioButton) main.findViewById(R.id.quality_720p)).setChecked(true);
        print("picked 720p, tapped Start");
        User.tap(main, R.id.start_recording);
        // Permissions are answered before consent because each answer takes the next activity
        // started for result, and on a fresh launch the permission request comes first.
        User.answerPermissions(main, true);
        User.answerConsent(main, true);
        print("tapped Stop");
        User.tap(main, R.id.stop_recording);
        print("tapped Path");
        User.tap(main, R.id.recording_path);
        print("tapped Preview");
        User.tap(main, R.id.preview_recording);
        // Null here means the preview started nothing.
        print("viewer: " + shadowOf(main).getNextStartedActivity());

        String path = ReplayKitHandler.getInstance().getRecordingPath();
        PreviewRecordingActivity preview = Robolectric.buildActivity(PreviewRecordingActivity.class,
                new Intent(main, PreviewRecordingActivity.class).putExtra("path", path)).setup().get();
        print("opened the preview screen on " + path + ", tapped share");
        // Fully qualified because the preview layout's ids come from a different R class than the
        // imported one.
        preview.findViewById(com.itmovislab.eugamesceremonyar.R.id.share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        print("share: " + chooser + " over " + chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        preview.findViewById(com.itmovislab.eugamesceremonyar.R.id.cancel).performClick();
        print("tapped cancel, preview screen finishing: " + preview.isFinishing());

        print("tapped Discard");
        User.tap(main, R.id.discard_recording);
        print("tapped Path");
        User.tap(main, R.id.recording_path);
        print("done");
    }

    /**
     * Number of log items already printed. It starts at 0 because User.launch clears the log, and
     * it assumes the log only grows between steps.
     */
    private int printed;

    /**
     * Prints what the game received and the test screen logged since the last step, then the next step.
     */
    private void print(String step)
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // For example, 3 printed and 5 logged prints items 3 and 4 only.
        for (ShadowLog.LogItem item : logs.subList(printed, logs.size()))
        {
            if (item.tag.equals("Unity"))
                System.out.println("  game received " + item.msg);
            else if (item.tag.equals("MainActivity"))
                System.out.println("  " + item.msg);
        }
        printed = logs.size();
        System.out.println(step);
    }
}
