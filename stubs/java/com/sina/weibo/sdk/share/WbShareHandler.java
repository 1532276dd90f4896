// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.share.WbShareHandler): shareMessage
// starts the Weibo app for a result with request code 1; Weibo answers through the activity's
// onActivityResult with "_weibo_resp_errcode" (0 ok, 1 cancel, 2 fail) and "_weibo_resp_errstr".
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Sends posts from one activity to the Weibo app.
 */
public class WbShareHandler {
    private static final String TAG = "WbShareHandler";
    public static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";
    public static final String ACTION_WEIBO_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final int REQUEST_CODE_SHARE = 1;

    private final Activity m_activity;
    private AuthInfo m_authInfo;

    public WbShareHandler(Activity activity) {
        m_activity = activity;
    }

    /**
     * Takes the AuthInfo installed through WbSdk.install.
     *
     * @return false when none is installed or it has no app key.
     */
    public boolean registerApp() {
        AuthInfo authInfo = WbSdk.getAuthInfo();
        if (authInfo == null || authInfo.getAppKey() == null || authInfo.getAppKey().isEmpty()) {
            Log.e(TAG, "registerApp failed, WbSdk has no app key installed");
            return false;
        }
        m_authInfo = authInfo;
        return true;
    }

    public boolean isWbAppInstalled() {
        if (m_activity == null) {
            return false;
        }
        try {
            m_activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @param clientOnly the stand-in has no web share, so the Weibo app is needed either way.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (m_authInfo == null || message == null || !message.checkArgs()) {
            Log.e(TAG, "shareMessage failed, app not registered or message empty");
            return;
        }
        if (!isWbAppInstalled()) {
            Log.e(TAG, "shareMessage failed, the Weibo app is not installed");
            return;
        }

        Bundle extras = message.toBundle(new Bundle());
        extras.putString("_weibo_appKey", m_authInfo.getAppKey());
        extras.putString("_weibo_redirectUrl", m_authInfo.getRedirectUrl());
        extras.putString("_weibo_appPackage", m_activity.getPackageName());
        extras.putString("_weibo_transaction", String.valueOf(System.currentTimeMillis()));

        Intent intent = new Intent(ACTION_WEIBO_SHARE);
        intent.setPackage(WEIBO_PACKAGE_NAME);
        intent.putExtras(extras);
        try {
            m_activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "shareMessage failed, can not start Weibo: " + e.getMessage());
        }
    }
}
