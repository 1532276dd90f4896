package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view (the engine itself is not rebuilt here).
 * It is the game's content view and takes the calls the activity makes; messages to Unity
 * scripts are logged under the tag "Unity" so that runs and tests can read them.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private final Bundle mSettings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    public Bundle getSettings() {
        return mSettings;
    }

    public boolean injectEvent(InputEvent event) {
        Log.d("Unity", "injectEvent " + event);
        return true;
    }

    public void pause() {
        Log.d("Unity", "player pause");
    }

    public void resume() {
        Log.d("Unity", "player resume");
    }

    public void quit() {
        Log.d("Unity", "player quit");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d("Unity", "player windowFocusChanged " + hasFocus);
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d("Unity", "player configurationChanged " + newConfig);
    }
}
