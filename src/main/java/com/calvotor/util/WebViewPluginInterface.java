/*
 * Relays command strings from page JavaScript and from unity: links to a Unity game object as
 * CallFromJS messages.
 */
package com.calvotor.util;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

class WebViewPluginInterface {

    private String mGameObject;

    public WebViewPluginInterface(String gameObject) {
        mGameObject = gameObject;
    }

    @JavascriptInterface
    public void call(String cmd) {
        UnityPlayer.UnitySendMessage(mGameObject, "CallFromJS", cmd);
    }
}
