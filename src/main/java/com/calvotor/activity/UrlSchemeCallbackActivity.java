/*
 * Handles URL-scheme launches. The intent's data URI, when present, is saved as "URLScheme" in
 * preferences named after the package. About 50 ms later a static handler starts
 * DcsUnityPlayerProxyActivity and finishes this activity. The static thisActivity field links the
 * two steps and is cleared once the hand-off has run.
 */
package com.calvotor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class UrlSchemeCallbackActivity extends Activity{
    private static Activity thisActivity = null;
    private static Handler mMoveActivityHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Once the hand-off has run, thisActivity is null, so the extra delayed messages
            // queued by repeated URL intents do nothing.
            if(thisActivity != null){
                try{
                    Class<?> unityPlayerActivityClass = Class.forName("com.calvotor.activity.DcsUnityPlayerProxyActivity");
                    Intent intent = new Intent(thisActivity.getApplication(), unityPlayerActivityClass);
                    thisActivity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // In finally, so the activity finishes and is cleared even if the proxy could
                    // not be started.
                    thisActivity.finish();
                    thisActivity = null;
                }
                Log.e("Unity", "UrlSchemeCallbackActivity end");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Unity", "UrlSchemeCallbackActivity create");

        Intent intent = getIntent();
        UrlSchemeSetting(intent);
    }

    @Override
    public void onBackPressed() {
        // Back works only while a hand-off is still pending.
        if(thisActivity != null){
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest URL.
        setIntent(intent);
        UrlSchemeSetting(intent);
    }

    private void UrlSchemeSetting(Intent intent){
        try {
            SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
            Uri uri = intent.getData();
            if (uri != null) {
                editor.putString("URLScheme", uri.toString());
                // commit writes synchronously, so the value is stored before the delayed hand-off
                // starts the game.
                editor.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Set in finally so the hand-off is scheduled even if saving the URI failed.
            thisActivity = this;
            //延迟50ms后再跳转到游戏界面
            mMoveActivityHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

}
