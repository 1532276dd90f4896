package com.ralbelio.gshare.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralbelio.gshare.GShareInterface;

/**
 * The activity that WeChat starts with its answer to a share request. It hands the answer to
 * GShareInterface and closes at once.
 */
public class GShareWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GShareInterface.onCreateWXEntryActivity(this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        GShareInterface.onNewIntentWXEntryActivity(this);
        finish();
    }
}
