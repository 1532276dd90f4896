/*
 * Runs itself as a plain program: main hands the class to JUnitCore, which runs the one test under
 * the Robolectric runner, and the test prints what it finds as it goes. The test drives a single
 * activity through its whole lifecycle with an ActivityController. It reads window and view state
 * right after setup, answers the prompt if one is up, and reads the captured log only after
 * teardown, so the printed lines follow the activity's lifecycle.
 */
package com.calvotor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The start: launches the game under Robolectric (the Android host here) as the launcher does,
 * taps the permission prompt's button, closes the game, and prints what the game showed and what
 * it sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Each failure's stack trace is printed first, and the exit status is 0 only when the test
        // passed, so a script can check the launch.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, post-create, resume and visible in that order, so whatever
        // the activity shows on launch is already there when the checks below run.
        ActivityController<DcsUnityPlayerNativeActivity> game =
                Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class, launcher).setup();
        DcsUnityPlayerNativeActivity activity = game.get();
        boolean fullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        System.out.println("content view : " + activity.mUnityPlayer.getClass().getName()
                + (activity.mUnityPlayer.getParent() != null ? " (shown)" : " (not shown)"));
        System.out.println("full screen  : " + fullScreen);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The permission request is read only when a prompt is showing; with no prompt the dialog
        // lines are skipped.
        if (prompt != null && prompt.isShowing()) {
            System.out.println("dialog       : " + shadowOf(prompt).getTitle() + " " + shadowOf(prompt).getMessage()
                    + " [" + prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Running the main looper's pending tasks lets the work queued by the click finish
            // before the last permission request is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            System.out.println("asked for    : " + Arrays.toString(request.requestedPermissions)
                    + " with request code " + request.requestCode);
        }
        System.out.println("game files   : cpk/readme.txt " + (activity.FileExists("readme.txt") ? "found" : "missing"));

        // The activity is torn down before the log is scanned, so messages logged during pause,
        // stop and destroy are included in the output.
        game.pause().stop().destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Only Unity-tagged lines with this prefix are printed, with the prefix cut off.
            if (item.msg.startsWith("UnitySendMessage ")) {
                System.out.println("to Unity     : " + item.msg.substring("UnitySendMessage ".length()));
            }
        }
    }
}
