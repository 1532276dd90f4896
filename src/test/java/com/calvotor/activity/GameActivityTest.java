/*
 * Robolectric tests of the game activities. The Unity launch activity goes full screen and asks
 * for four permissions after a warning dialog, and shows no dialog when all of them are granted.
 * The proxy and URL scheme activities hand on to the next activity. The push intent, file and DCIM
 * path helpers of the launch activity are checked as well.
 */
package com.calvotor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void launchShowsUnityFullScreenAndAsksForPermissions() {
        ActivityController<DcsUnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup();
        DcsUnityPlayerNativeActivity activity = controller.get();

        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertTrue(activity.mUnityPlayer.getParent() != null);
        assertEquals(activity, UnityPlayer.currentActivity);
        assertEquals(activity, DcsUnityPlayerNativeActivity.getInstance());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The warning dialog comes first, and its positive button leads to the permission request.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("警告！", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks queued on the main looper, so any work the click posted is done before
        // the last request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // INTERNET is not among the requested permissions, though the no-prompt test grants it
        // too.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        // Tearing the activity down must log the exit message sent to Unity, which is read back
        // from the log tag Unity.
        controller.pause().stop().destroy();
        assertTrue(unityMessages().contains("UnitySendMessage GlobalMomo_HeartBeatCheck.ExitFromSystemGame()"));
    }

    @Test
    public void noPromptWhenEveryPermissionIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // All five permissions are granted, so no warning dialog should be built at all.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void promptAlsoFromApi23WherePermissionsAreAskedAtRunTime() {
        int sdk = Build.VERSION.SDK_INT;
        // Makes the device report API 23; the finally block restores the real level so later tests
        // are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The warning dialog still shows at API 23.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void proxyStartsTheGameWithTheSameExtras() {
        // The extra must survive the hop from the proxy to the game activity, which starts without
        // animation while the proxy finishes.
        Intent launch = new Intent().putExtra("launch", "push");
        DcsUnityPlayerProxyActivity proxy = Robolectric.buildActivity(DcsUnityPlayerProxyActivity.class, launch).setup().get();
        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(DcsUnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("push", started.getStringExtra("launch"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void urlSchemeIsSavedThenProxyStartsAfter50ms() {
        // The full URI is stored under the key URLScheme in the preferences named after the
        // package.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("yumeirocast://open?room=7"));
        UrlSchemeCallbackActivity activity = Robolectric.buildActivity(UrlSchemeCallbackActivity.class, view).setup().get();
        assertEquals("yumeirocast://open?room=7", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString("URLScheme", null));

        // No activity starts until 50 ms of main looper time have passed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(DcsUnityPlayerProxyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushIntentAndGameFiles() throws Exception {
        ActivityController<DcsUnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup();
        // The mid extra of a new intent is kept in the private field tmpMid, which is read here by
        // reflection.
        controller.newIntent(new Intent().putExtra("mid", "m-42"));
        Field mid = DcsUnityPlayerNativeActivity.class.getDeclaredField("tmpMid");
        mid.setAccessible(true);
        assertEquals("m-42", mid.get(controller.get()));

        // A name padded with spaces is expected to be found, and an absent file is not.
        assertTrue(controller.get().FileExists(" readme.txt "));
        assertFalse(controller.get().FileExists("missing.cpk"));
        // The DCIM path is the public external DCIM directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                controller.get().GetDCMPath());
    }

    /**
     * Collects the messages logged under the tag Unity, in log order.
     */
    private static java.util.List<String> unityMessages() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            out.add(item.msg);
        }
        return out;
    }
}
