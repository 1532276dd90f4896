package com.calvotor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Forwards its launch extras to DcsUnityPlayerNativeActivity without a transition animation, then
 * finishes. If the class cannot be loaded, the error is only logged and nothing is started.
 */
public class DcsUnityPlayerProxyActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("Unity", "DcsUnityPlayerProxyActivity onCreate");
        super.onCreate(savedInstanceState);
        try{
            Intent intent = new Intent(this, Class.forName("com.calvotor.activity.DcsUnityPlayerNativeActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Bundle bundle = this.getIntent().getExtras();
            if(bundle != null){
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
        Log.e("Unity", "DcsUnityPlayerProxyActivity onCreate end");
    }
}
