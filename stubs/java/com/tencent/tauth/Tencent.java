// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent), share part only: shareToQQ and
// shareToQzone start the QQ app for a result (request codes 10103 / 10104) and onActivityResultData
// turns QQ's answer into IUiListener calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the QQ SDK for one app id. A share request is an intent to the QQ app
 * ("mqqapi://share/to_fri" or "/to_qzone") carrying the share parameters as extras. QQ answers
 * through the calling activity's onActivityResult with the extras "key_action", "result"
 * ("complete", "cancel" or "error"), "response" (JSON text) or "errcode", "errmsg", "errdetail".
 */
public class Tencent {
    private static final String TAG = "Tencent";
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    // listener of the request waiting for QQ's answer, by request code; each answer is delivered once.
    private static final Map<Integer, IUiListener> sm_pendingListeners = new HashMap<>();

    private final String m_appId;
    private final Context m_context;

    private Tencent(String appId, Context context) {
        m_appId = appId;
        m_context = context;
    }

    /**
     * @return an instance for the app id, or null when the app id or context is missing.
     */
    public static Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId) || context == null) {
            Log.e(TAG, "createInstance failed, appId: " + appId + ", context: " + context);
            return null;
        }
        return new Tencent(appId, context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startShare(activity, params, listener, "to_fri", REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startShare(activity, params, listener, "to_qzone", REQUEST_QZONE_SHARE);
    }

    private void startShare(Activity activity, Bundle params, IUiListener listener, String target, int requestCode) {
        if (activity == null || params == null) {
            fail(listener, -6, "share params error", "activity or params is null");
            return;
        }
        if (!isQQInstalled()) {
            fail(listener, -6, "QQ is not installed", null);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/" + target
                + "?src_type=app&version=1&app_id=" + Uri.encode(m_appId)));
        intent.setPackage(QQ_PACKAGE_NAME);
        intent.putExtras(params);
        intent.putExtra("key_action", "action_share");
        intent.putExtra("appid", m_appId);
        intent.putExtra("app_package", m_context.getPackageName());

        synchronized (sm_pendingListeners) {
            sm_pendingListeners.put(requestCode, listener);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            synchronized (sm_pendingListeners) {
                sm_pendingListeners.remove(requestCode);
            }
            fail(listener, -6, "start QQ failed", e.getMessage());
        }
    }

    private boolean isQQInstalled() {
        try {
            m_context.getPackageManager().getPackageInfo(QQ_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void fail(IUiListener listener, int code, String msg, String detail) {
        Log.e(TAG, msg + (detail != null ? ": " + detail : ""));
        if (listener != null) {
            listener.onError(new UiError(code, msg, detail));
        }
    }

    /**
     * Delivers QQ's answer to the listener given here or, when null, to the one of the share
     * request with this request code.
     *
     * @return true if the answer belonged to a waiting QQ request and was delivered.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener target;
        synchronized (sm_pendingListeners) {
            target = sm_pendingListeners.remove(requestCode);
        }
        if (listener != null) {
            target = listener;
        }
        if (target == null) {
            return false;
        }

        if (resultCode != Activity.RESULT_OK) {
            target.onCancel();
            return true;
        }
        if (data == null) {
            target.onError(new UiError(-6, "onActivityResult data is null", null));
            return true;
        }

        String result = data.getStringExtra("result");
        if ("complete".equals(result)) {
            String response = data.getStringExtra("response");
            Object answer = response;
            if (response != null) {
                try {
                    answer = new JSONObject(response);
                } catch (JSONException e) {
                    answer = response;
                }
            }
            target.onComplete(answer);
        } else if ("cancel".equals(result)) {
            target.onCancel();
        } else if ("error".equals(result)) {
            target.onError(new UiError(data.getIntExtra("errcode", -6), data.getStringExtra("errmsg"),
                    data.getStringExtra("errdetail")));
        } else {
            target.onError(new UiError(-4, "unknown result from QQ: " + result, null));
        }
        return true;
    }
}
