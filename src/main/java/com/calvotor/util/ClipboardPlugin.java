/*
 * Copies a string to the system clipboard from the current Unity activity. On Honeycomb and later
 * it uses the android.content clipboard with a plain-text ClipData; on older versions it uses the
 * android.text API. Either way, the write runs on the UI thread.
 */
package com.calvotor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import com.unity3d.player.UnityPlayer;

public class ClipboardPlugin {
	public static void pasteString(String str) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			pasteStringImpl11(str);
		}
		else {
			pasteStringImpl1(str);
		}
	}

	//Clipboardに転写する。
	private static void pasteStringImpl1(final String str) {
	    final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(str);
			}
		});
	}
	
	private static void pasteStringImpl11(final String str)
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				android.content.ClipboardManager cm = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData.Item item = new ClipData.Item(str);
				// The label "data" and the single text/plain MIME type describe one clip item that
				// holds str.
				ClipData cd = new ClipData("data", new String[] { "text/plain" }, item);
				cm.setPrimaryClip(cd);
			}
		});
	}

}
