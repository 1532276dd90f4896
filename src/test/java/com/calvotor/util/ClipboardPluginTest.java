/*
 * Checks that the static ClipboardPlugin.pasteString puts its text on the system clipboard as the
 * first item of the primary clip. The game activity is built first, and the clipboard is read back
 * through it.
 */
package com.calvotor.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardPluginTest {

    @Test
    public void pasteStringPutsTextOnClipboard() {
        Activity activity = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        ClipboardPlugin.pasteString("ABC-123");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
