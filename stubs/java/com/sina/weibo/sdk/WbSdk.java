// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.WbSdk): keeps the AuthInfo that
// the app installed, which WbShareHandler then uses.
package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Process-wide Weibo SDK set-up.
 */
public class WbSdk {
    private static AuthInfo sm_authInfo;

    public static synchronized void install(Context context, AuthInfo authInfo) {
        if (context == null || authInfo == null) {
            Log.e("WbSdk", "install failed, context or authInfo is null");
            return;
        }
        sm_authInfo = authInfo;
    }

    public static synchronized AuthInfo getAuthInfo() {
        return sm_authInfo;
    }
}
