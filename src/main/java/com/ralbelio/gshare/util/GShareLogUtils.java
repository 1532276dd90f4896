package com.ralbelio.gshare.util;

import android.util.Log;

/**
 * Error log of the share SDK, under the tag "GShare".
 */
public class GShareLogUtils
{
    private static final String TAG = "GShare";

    public static void e(String strMsg)
    {
        Log.e(TAG, String.valueOf(strMsg));
    }
}
