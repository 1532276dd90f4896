/*
 * Holds one process-wide progress dialog that Unity scripts reach through static calls.
 * createInstance must run before show or dismiss, because both go through the static instance.
 * Every dialog operation is moved onto the UI thread of UnityPlayer.currentActivity.
 */
package com.calvotor.dcs;

import com.unity3d.player.UnityPlayer;

public class CustomProgressDialogManager {
	private static CustomProgressDialogManager mInstance = null;

	private CustomProgressDialog mDialog = null;

	/**
	 * Creation is posted to the UI thread, so mDialog may still be null when createInstance
	 * returns. When called from another thread, show and dismiss queue behind it in call order.
	 */
	private CustomProgressDialogManager() {
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if (mDialog == null) {
					mDialog = new CustomProgressDialog(UnityPlayer.currentActivity);
			  	}
			}
	    });
   	}

	public static void createInstance() {
		if (mInstance == null) {
			mInstance = new CustomProgressDialogManager();
   		}
	}
	/**
	 * Only drops the manager; the dialog it held is not dismissed here, and a later createInstance
	 * builds a new manager and dialog.
	 */
	public static void deleteInstance() {
		mInstance = null;
	}

    private void _dismiss() {
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog.dismiss();
			}
	    });
    }

	public static void dismiss() {
		mInstance._dismiss();
	}

    private void _show() {
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog.show();
			}
	    });
    }

	public static void show() {
		mInstance._show();
	}

	public String hello() {
		return String.valueOf(UnityPlayer.currentActivity.getResources().getIdentifier("ThemeCustomProgressDialog", "style", UnityPlayer.currentActivity.getPackageName()));
	}
}
