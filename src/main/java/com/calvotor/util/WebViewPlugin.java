/*
 * Manages a WebView laid over the Unity activity and reports page events back to Unity. Init must
 * run first: on the UI thread it creates the hidden WebView, puts it in a full-screen FrameLayout
 * shared by all instances, and installs handlers that report load results to the WebGUI object and
 * forward unity: links through WebViewPluginInterface. The other methods also post to the UI
 * thread, so calls made after Init queue behind its setup. LoadURL resets mErrorCode and mLoaded,
 * which onReceivedError and onPageFinished use to send one result per load.
 */
package com.calvotor.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewPlugin {
    // メンバ
    private static FrameLayout layout=null;  // ＵＩレイアウト
    /**
     * Created by Init and nulled by Destroy. SetMargins, enable, LoadURL, keydown and keyup
     * require a WebView that Init created and Destroy has not yet removed.
     */
    private WebView mWebView;                // ＷｅｂＶｉｅｗ
    /**
     * Stays 1 until onReceivedError sets it to -1; it is sent to Unity as text, for example "1" or
     * "-1".
     */
    private int mErrorCode = 1;              //ロードエラーかどうか.未設定状態で通知を防ぐ
    private boolean mLoaded = false;    //二重通知防止用
    
    //キーコード用定数
    private static final int KeyCodeBack = 0;
    /**
     * These are the key codes Unity passes in; keydown and keyup map 1 to 4 to D-pad directions
     * and 0 to KEYCODE_DEL.
     */
    private static final int KeyCodeLeft = 1;
    private static final int KeyCodeRight = 2;
    private static final int KeyCodeUp = 3;
    private static final int KeyCodeDown = 4;

    // JavaScriptからの通信ブリッジ
    private WebViewPluginInterface mWebViewPluginInterface;

    public void Init(final String gameObject) {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Starts hidden; enable(true) later shows and focuses it.
                mWebView = new WebView(activity);
                mWebView.setVisibility(View.GONE);

                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);
                // Transparent, so the Unity view behind shows through wherever the page leaves
                // areas unpainted.
                mWebView.setBackgroundColor(Color.TRANSPARENT);

                //スクロールバー有効
                mWebView.setVerticalScrollBarEnabled(true);                   //VerticalScrollBarの有効化
                mWebView.setVerticalScrollbarOverlay(true);                   //重ね合わせモードでスクロールバーを表示する設定を有効 
                
                mWebView.setHorizontalScrollBarEnabled(true);                 //horizontalScrollBarの有効化
                mWebView.setHorizontalScrollbarOverlay(true);                 //重ね合わせモードでスクロールバーを表示する設定を有効
                
                // ＵＩレイアウトを作る(全面で)
                { 
                    // The layout is static: the first Init attaches it to the activity's content,
                    // and later Init calls add their WebView to that same layout.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                        if ( layout == null ) { 
                            layout = new FrameLayout(activity);
                            activity.addContentView(layout, new ViewGroup.LayoutParams(  
                                                                                  ViewGroup.LayoutParams.FILL_PARENT,  
                                                                                  ViewGroup.LayoutParams.FILL_PARENT));                   
                            layout.setFocusable(true);
                            layout.setFocusableInTouchMode(true);

                        }                    
                        // ＷｅｂＶｉｅｗ配置
                        layout.addView(mWebView, new FrameLayout.LayoutParams(
                                                                                      ViewGroup.LayoutParams.FILL_PARENT, 
                                                                                      ViewGroup.LayoutParams.FILL_PARENT, 
                                                                                      Gravity.NO_GRAVITY));
                    }else {
                        if ( layout == null ) { 
                            layout = new FrameLayout(activity);
                            activity.addContentView(layout, new ViewGroup.LayoutParams(  
                                                                                  ViewGroup.LayoutParams.FILL_PARENT,  
                                                                                  ViewGroup.LayoutParams.FILL_PARENT));                   
                            layout.setFocusable(true);
                            layout.setFocusableInTouchMode(true);

                        }                    
                        // ＷｅｂＶｉｅｗ配置
                        layout.addView(mWebView, new FrameLayout.LayoutParams(
                                                                                      ViewGroup.LayoutParams.FILL_PARENT, 
                                                                                      ViewGroup.LayoutParams.FILL_PARENT, 
                                                                                      Gravity.NO_GRAVITY));
                    }                    
                }

                mWebView.setWebChromeClient(new WebChromeClient() {
                });

                // スキーマ"unity:"のリンククリックのハンドリング
                mWebView.setWebViewClient(new WebViewClient()
                {
                    //読み込み終了した際にコールされる
                    public void onPageFinished(WebView view, String url) {
                        // Also fires for the empty page that onReceivedError loads; mLoaded lets
                        // only the first call after LoadURL send a report.
                        super.onPageFinished(view, url);
                        Log.d("Unity","onPageFinished 1");
                        //すでに通知済みなら処理しない
                        if(mLoaded){
                            return;
                        }
                        Log.d("Unity","onPageFinished 2");

                        //ロード結果(エラーコード)を送信
                        UnityPlayer.UnitySendMessage("WebGUI", "setLoadedStateFromNative", "" + mErrorCode);
                        mLoaded = true;//二重通知防止用フラグを立てる

                    }



                    //http通信時のエラーハンドリング
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // errorCode, description and failingUrl are not forwarded, so Unity only
                        // learns that an error happened.
                        Log.d("Unity","onReceivedError");
                        mErrorCode = -1;    //Error状態を代入
                        mWebView.loadData("", "text/plain", "utf8");//空のデータをを読み込み、onPageFinishedを呼ぶ
                    }
                    
                    // For example, "unity:open" sends "open" through the interface as a CallFromJS
                    // message, and returning true stops the WebView from navigating to it; any
                    // other URL loads normally.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        String js_function_name = "unity:";
                        if (url.startsWith(js_function_name)) {
                            String cmd = url.substring(js_function_name.length());

                            // コマンドをUnityへ送信する
                            mWebViewPluginInterface.call(cmd);
                            return true;
                        }
                        return false;
                    }
                });

                // JavaScriptインタフェイス
                // 4.2未満ではページのスクリプトが反射で任意のメソッドを呼べるため登録しない("unity:"リンクのみ)
                mWebViewPluginInterface = new WebViewPluginInterface(gameObject);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mWebView.addJavascriptInterface(mWebViewPluginInterface, "Unity");
                }

                //->setting
                WebSettings settings = mWebView.getSettings();
                settings.setSupportZoom(false);//ズーム機能なし
                settings.setUseWideViewPort(true);//DOMのviewportを読み込後に取得し適応
                settings.setLoadWithOverviewMode(true);//viewport未指定のページに余白を入れる

                settings.setJavaScriptEnabled(true);//JSのon/off
                settings.setPluginState(WebSettings.PluginState.ON);//プラグインのロード設定


                //UAに識別子(SEGA_AGENT,SEGA_WEB)を付加
                settings.setUserAgentString(settings.getUserAgentString()+",SEGA_AGENT,SEGA_WEB");

                // ロングタップ時の反応を消す
                mWebView.setOnLongClickListener(new View.OnLongClickListener(){
                    // Consuming the long press suppresses the WebView's default text selection and
                    // context handling.
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        });
    }

    // 終了
    public void Destroy()
    {
        // Removes the WebView from the shared layout before tearing it down; the layout stays
        // attached for a later Init. Afterwards mWebView is null, so RemoveURLCache does nothing,
        // and SetMargins, enable, LoadURL and key injection need another Init first.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if ( mWebView != null )
                {
                    layout.removeView( mWebView );
                    mWebView.stopLoading();
                    mWebView.clearCache( true );
                    mWebView.clearHistory();
                    mWebView.setWebViewClient( null );
                    mWebView.setWebChromeClient( null );
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        });
    }

    // マージンを設定
    public void SetMargins( final int left , final int top , final int right , final int bottom )
    {
        // Margins are in pixels and inset the full-size WebView; for example, top 100 on a layout
        // 1920 pixels high leaves a page area 1820 pixels high that starts 100 pixels down.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                                                             ViewGroup.LayoutParams.FILL_PARENT, 
                                                                             ViewGroup.LayoutParams.FILL_PARENT, 
                                                                             Gravity.NO_GRAVITY);
                                                
        params.setMargins( left , top , right , bottom );
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                mWebView.setLayoutParams( params );     
            }
        });
    }
    
    // 有効／無効を設定 
    public void enable( final boolean visibility )
    { 
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Focusing the layout and then the WebView lets the page, rather than the Unity
                // view, receive key input.
                if ( visibility )
                {
                    mWebView.setVisibility(View.VISIBLE);
                    layout.requestFocus();
                    mWebView.requestFocus();
                }
                else
                {
                    mWebView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    // URLを設定
    public void LoadURL( final String url ) 
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Resetting both flags on the UI thread right before loadUrl keeps an earlier
                // load's report from blocking or replacing this one's.
                mErrorCode = 1;     //Error状態呼び出し前には未設定状態に初期化
                mLoaded = false;
                Log.d("Unity","LoadURL");
                mWebView.loadUrl( url );
            }
        });
    }
    
    // キャッシュ削除
    public void RemoveURLCache() 
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if ( mWebView != null )
                {
                    // Passing true also deletes cached files on disk, and clearing history removes
                    // earlier pages from back navigation.
                    mWebView.clearCache(true);
                    mWebView.clearHistory();
                }
            }
        });
    }

    //JS側に対するkeyイベントの注入を行う。
    public void keydown(int keyCode)
    {
        // Codes without a mapping return before anything is posted; for example, keydown(2)
        // becomes KEYCODE_DPAD_RIGHT and delivers an ACTION_DOWN event.
        final int out_code;

        switch (keyCode) {
        case KeyCodeRight:
            out_code = KeyEvent.KEYCODE_DPAD_RIGHT;
            break;
        case KeyCodeLeft:
            out_code = KeyEvent.KEYCODE_DPAD_LEFT;
            break;
        case KeyCodeUp:
            out_code = KeyEvent.KEYCODE_DPAD_UP;
            break;
        case KeyCodeDown:
            out_code = KeyEvent.KEYCODE_DPAD_DOWN;
            break;
        case KeyCodeBack:
            out_code = KeyEvent.KEYCODE_DEL;
            break;
        default:
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // フォーカスを持つ子ビューへ送る
                View focus = mWebView.getFocusedChild();
                // The event goes only to the WebView's focused child; if no child holds focus, the
                // key is dropped.
                if(focus != null) {
                
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, out_code);
                    focus.onKeyDown(out_code, event);
                }
            }
        });
    }

    /**
     * Uses the same mapping as keydown but delivers ACTION_UP through onKeyUp, so a keydown and
     * keyup with the same code form one full key press.
     */
    public void keyup(int keyCode)
    {
        final int out_code;

        switch (keyCode) {
        case KeyCodeRight:
            out_code = KeyEvent.KEYCODE_DPAD_RIGHT;
            break;
        case KeyCodeLeft:
            out_code = KeyEvent.KEYCODE_DPAD_LEFT;
            break;
        case KeyCodeUp:
            out_code = KeyEvent.KEYCODE_DPAD_UP;
            break;
        case KeyCodeDown:
            out_code = KeyEvent.KEYCODE_DPAD_DOWN;
            break;
        case KeyCodeBack:
            out_code = KeyEvent.KEYCODE_DEL;
            break;
        default:
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                View focus = mWebView.getFocusedChild();
                if(focus != null) {                
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, out_code);
                    focus.onKeyUp(out_code, event);
                }
            }
        });
    }

}
