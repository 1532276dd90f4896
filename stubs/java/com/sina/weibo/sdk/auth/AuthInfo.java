// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.auth.AuthInfo): the app key and
// redirect URL an app registers with (the login scope is not used by sharing).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The registration data of an app on Weibo.
 */
public class AuthInfo {
    private final String m_appKey;
    private final String m_redirectUrl;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        m_appKey = appKey;
        m_redirectUrl = redirectUrl;
    }

    public String getAppKey() {
        return m_appKey;
    }

    public String getRedirectUrl() {
        return m_redirectUrl;
    }
}
