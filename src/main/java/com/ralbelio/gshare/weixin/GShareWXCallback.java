package com.ralbelio.gshare.weixin;

import android.app.Activity;
import android.content.Intent;

import com.ralbelio.gshare.GShareBaseEngine;
import com.ralbelio.gshare.GShareInterface;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Hands the intent that WeChat sends to the callback activity to the WeChat API of each WeChat
 * engine (friends and moments) together with that engine's event handler, so the answer reaches
 * the engine that sent the request and its share listener.
 */
public class GShareWXCallback {

    public void onCreate(Activity activity) {
        handleIntent(activity);
    }

    public void onNewIntent(Activity activity) {
        handleIntent(activity);
    }

    private void handleIntent(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            GShareBaseUtility.doLogger("weixin callback without an activity intent.");
            return;
        }

        Intent intent = activity.getIntent();
        // Each engine only accepts the answer whose transaction it sent, so both may see it.
        GSharePlatformType[] platformTypes = {GSharePlatformType.WEIXIN_PLATFORM, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM};
        for (GSharePlatformType platformType : platformTypes) {
            GShareBaseEngine engine = GShareInterface.getShareEngine(platformType);
            if (!(engine instanceof GShareWXEngine)) {
                continue;
            }

            GShareWXEngine wxEngine = (GShareWXEngine) engine;
            IWXAPI wxApi = wxEngine.getWXApi();
            if (wxApi == null) {
                continue;
            }

            boolean bHandled = wxApi.handleIntent(intent, wxEngine.getWXEventHandler());
            GShareBaseUtility.doLogger("weixin callback for " + platformType + ", handle intent result is:" + bHandled);
        }
    }
}
