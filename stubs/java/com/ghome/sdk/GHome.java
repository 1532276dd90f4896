/*
 * One shared instance whose lifecycle, intent and result callbacks only write a debug log line
 * tagged GHome.
 */
package com.ghome.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the GHome sign-in SDK (a sign-in service, not rebuilt here): every call is a
 * logged no-op.
 */
public class GHome {
    private static final String TAG = "GHome";
    private static final GHome sInstance = new GHome();

    public static GHome getInstance() {
        return sInstance;
    }

    public void create(Activity activity) { Log.d(TAG, "create"); }

    public void start(Activity activity) { Log.d(TAG, "start"); }

    public void restart(Activity activity) { Log.d(TAG, "restart"); }

    public void resume(Activity activity) { Log.d(TAG, "resume"); }

    public void pause(Activity activity) { Log.d(TAG, "pause"); }

    public void stop(Activity activity) { Log.d(TAG, "stop"); }

    public void destroy(Activity activity) { Log.d(TAG, "destroy"); }

    public void onNewIntent(Intent intent) { Log.d(TAG, "onNewIntent"); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }
}
