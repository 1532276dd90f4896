/*
 * Runs WebViewPlugin through one lifetime on the game activity. Init adds a hidden WebView. Page
 * loads and errors are reported to Unity, and unity: links and the JavaScript bridge forward calls
 * to the named object. Margins, visibility, injected keys, cache clearing and Destroy all act on
 * that view. A last part lowers the reported SDK level to show that an older platform gets no
 * bridge and relies on unity: links alone.
 */
package com.calvotor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

    /**
     * Keeps only the UnitySendMessage lines and cuts the 17-character prefix "UnitySendMessage ",
     * leaving for example WebObj.CallFromJS(open).
     */
    private static List<String> toUnity() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage ")) out.add(item.msg.substring(17));
        }
        return out;
    }

    @Test
    public void webViewLoadsReportsOncePerLoadBridgesToUnityAndGoes() {
        Activity activity = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        WebViewPlugin plugin = new WebViewPlugin();
        plugin.Init("WebObj");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The test expects Init's layout to be the content view's last child, with the WebView as
        // that layout's first child.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals(View.GONE, web.getVisibility());
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();

        String ok = "http://127.0.0.1/ok.html";
        plugin.LoadURL(ok);
        assertEquals(ok, shadow.getLastLoadedUrl());
        // Two finish callbacks for one load yield a single loaded state of 1, because the report
        // is made once per load.
        client.onPageFinished(web, ok);
        client.onPageFinished(web, ok);
        String bad = "http://127.0.0.1/missing.html";
        plugin.LoadURL(bad);
        // After an error the view is loaded with empty data. The finish callbacks for the failed
        // URL and for the data: page together report -1 once.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", bad);
        assertEquals("", shadow.getLastLoadData().data);
        client.onPageFinished(web, bad);
        client.onPageFinished(web, "data:text/plain,");

        // Only unity: links are taken over and passed to CallFromJS with the scheme cut off.
        // Ordinary URLs load as usual.
        assertTrue(client.shouldOverrideUrlLoading(web, "unity:open"));
        assertFalse(client.shouldOverrideUrlLoading(web, ok));
        ((WebViewPluginInterface) shadow.getJavascriptInterface("Unity")).call("close");
        assertEquals(Arrays.asList("WebGUI.setLoadedStateFromNative(1)", "WebGUI.setLoadedStateFromNative(-1)",
                "WebObj.CallFromJS(open)", "WebObj.CallFromJS(close)"), toUnity());

        // Margins are given in the order left, top, right, bottom.
        plugin.SetMargins(10, 20, 30, 40);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 30, 40), Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
        plugin.enable(true);
        assertEquals(View.VISIBLE, web.getVisibility());

        // The engine's focused input view inside the web view receives the injected keys.
        List<String> keys = new ArrayList<>();
        View input = new View(activity) {
            @Override public boolean onKeyDown(int code, KeyEvent e) { keys.add("down " + code); return true; }
            @Override public boolean onKeyUp(int code, KeyEvent e) { keys.add("up " + code); return true; }
        };
        input.setFocusable(true);
        web.addView(input);
        input.requestFocus();
        // Key numbers map to key codes: 0 gives a KEYCODE_DEL key down and 2 gives a
        // KEYCODE_DPAD_RIGHT key up. 9 delivers nothing to the focused view.
        plugin.keydown(0);
        plugin.keyup(2);
        plugin.keydown(9);
        assertEquals(Arrays.asList("down " + KeyEvent.KEYCODE_DEL, "up " + KeyEvent.KEYCODE_DPAD_RIGHT), keys);

        plugin.enable(false);
        assertEquals(View.GONE, web.getVisibility());
        plugin.RemoveURLCache();
        assertTrue(shadow.wasClearCacheCalled() && shadow.wasClearHistoryCalled());
        // Destroy also detaches the WebView from its parent.
        plugin.Destroy();
        assertTrue(shadow.wasDestroyCalled());
        assertNull(web.getParent());

        // Before 4.2 page script could reach every method of a bridge object: there only unity: links go to Unity.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is restored in finally, so later code sees the real level even if Init throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            new WebViewPlugin().Init("OldObj");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The test expects the second Init's WebView as the first child of the same layout.
        WebView old = (WebView) layout.getChildAt(0);
        assertNull(shadowOf(old).getJavascriptInterface("Unity"));
        // Without the bridge, unity:back still reaches OldObj through the URL hook.
        assertTrue(shadowOf(old).getWebViewClient().shouldOverrideUrlLoading(old, "unity:back"));
        assertTrue(toUnity().contains("OldObj.CallFromJS(back)"));
    }
}
