/*
 * Checks, under Robolectric, the progress dialog that CustomProgressDialogManager puts over the
 * game activity. The dialog fills the window without dimming, runs a two-frame background
 * animation, stays up through the back key, and stops the animation once dismissed. The manager is
 * driven only through its static calls, in the order createInstance, show, dismiss,
 * deleteInstance. The game activity is built and started before any of them.
 */
package com.calvotor.dcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomProgressDialogManagerTest {

    @Test
    public void dialogShowsFullScreenAnimatesIgnoresBackAndGoes() {
        Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup();
        CustomProgressDialogManager.createInstance();
        CustomProgressDialogManager.show();
        // show is not handed the dialog back, so the test takes the most recent dialog Robolectric
        // saw and requires it to be the custom class and on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomProgressDialog && dialog.isShowing());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
        // ThemeCustomProgressDialog turns off the dim that Theme.Dialog has.
        assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The dialog's content view holds a FrameLayout, and that layout's first child carries the
        // animation as its background.
        FrameLayout frame = (FrameLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        AnimationDrawable anim = (AnimationDrawable) frame.getChildAt(0).getBackground();
        assertEquals(2, anim.getNumberOfFrames());
        assertTrue(anim.isRunning());
        // After 150 ms of main-looper time the test expects the animation to have moved on to its
        // second frame (index 1).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertSame(anim.getFrame(1), anim.getCurrent());

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // dismiss must both close the dialog and stop the animation, and deleteInstance comes only
        // after dismiss.
        CustomProgressDialogManager.dismiss();
        assertFalse(dialog.isShowing());
        assertFalse(anim.isRunning());
        CustomProgressDialogManager.deleteInstance();
    }
}
