/*
 * Hosts a Unity player inside a NativeActivity. onCreate builds the player, makes the window full
 * screen, registers GHome and UpgradeUtility, and on API 23+ prompts for missing runtime
 * permissions. Input events, configuration and focus changes, and lifecycle callbacks are
 * forwarded to the player and to GHome. Activity and permission results are passed to the purchase
 * observer, GHome, UpgradeUtility and GShareInterface. A static reference to the latest instance
 * lets other code reach helpers such as GetDCMPath, FileExists and DoGShare.
 */
package com.calvotor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralbelio.gameplus.upgrade.UpgradeUtility;
import com.ralbelio.gshare.GShareInterface;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ghome.sdk.GHome;
import com.calvotor.activity.observer.PurchaseObserver;
import com.shengqugames.yumeirocast.PermissionsTool;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

import notchtools.geek.com.notchtools.NotchTools;

public class DcsUnityPlayerNativeActivity extends NativeActivity {
    /**
     * Assigned at the start of onCreate, so getInstance returns null before the first create and
     * afterwards the most recently created activity.
     */
    private static DcsUnityPlayerNativeActivity mDcsUnityPlayerNativeActivity;
    protected UnityPlayer mUnityPlayer;
    /**
     * Optional; onActivityResult forwards to it only when it has been set.
     */
    private PurchaseObserver mPurchaseObserver;
    protected AssetManager assetManager = null;
    /**
     * Cached listing of the assets folder "cpk", filled lazily by FileExists.
     */
    protected String[] fileNames ;

    public static final String TAG = "Unity";

    /**
     * Holds the "mid" extra from the latest new intent that carried one.
     */
    private String tmpMid;

    public static DcsUnityPlayerNativeActivity getInstance(){
        return mDcsUnityPlayerNativeActivity;
    }

    public void setIabHelperObserver(PurchaseObserver observer) {
        mPurchaseObserver = observer;
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to the player; other key events take normal
        // dispatch, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events skip the framework views and are injected into the
        // player directly.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    private void hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        Log.w(TAG, "--------------------------------------------- setSystemUiVisibility ------------------------------------------------");
        View decorView = getWindow().getDecorView();
        // Regular (non-sticky) immersive mode lets the bars come back after a swipe, which is why
        // CompletelyFullScree is rerun whenever focus returns.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player is told only after the framework has applied the new configuration.
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        // Gaining focus, for example after the permission dialog closes, reapplies the full-screen
        // settings.
        if(hasFocus){
            CompletelyFullScree();
        }

    }

    public String GetDCMPath(){
        // Public DCIM directory on shared storage, returned as an absolute path; the directory may
        // not exist yet.
        File dcmFile= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String dcmPath = dcmFile.getAbsolutePath();
        Log.d(TAG, "获取安卓相机路径 : " + dcmPath);
        return dcmPath;
    }

    public boolean FileExists(String fileName){
        try {
             // The listing is fetched once and reused. An empty folder yields an empty array, so
             // it is listed again on every call.
             if (fileNames==null || fileNames.length <=0 ){
                 fileNames = assetManager.list("cpk");
             }
            for (int i = 0; i < fileNames.length; i++){
                // Exact, case-sensitive match against the trimmed argument: " a.cpk " matches an
                // asset named "a.cpk", but "A.cpk" does not. Listed names carry no folder prefix.
                if (fileNames[i].equals(fileName.trim())){
                    Log.d(TAG, "文件存在#0 :" + fileName);
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "文件不存在#1 :" + fileName);
            // A listing failure is reported the same way as a missing file.
            return false;
        }
        Log.d(TAG, "文件不存在#2 :" + fileName);
        return false;
    }


    public void DoGShare(final Activity activity, final GSharePlatformType platformType, final GShareBaseMedia media, final GShareListener listener) {
        // Posted to the UI thread, so the share runs later, after DoGShare has already returned to
        // its caller.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "开始调用封装的Gshare : " + platformType);
                GShareInterface.doShareWithVendorSDK(activity, platformType, media, listener);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "DcsUnityPlayerNativeActivity onCreate");
        // Set first so that getInstance works for anything called during the rest of onCreate.
        mDcsUnityPlayerNativeActivity = this;
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A null callback means NativeActivity does not take the window surface, leaving drawing
        // to the UnityPlayer view set below.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        // The player's "hide_status_bar" setting defaults to true when absent.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        CompletelyFullScree();

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        Log.e(TAG, "DcsUnityPlayerNativeActivity onCreate end");

        // FileExists lists assets through this field, so it works only after onCreate has reached
        // this point.
        assetManager = getAssets();

        GHome.getInstance().create(this);

        UpgradeUtility.setMainActivity(this);

        // The prompt appears only on API 23+, where permissions are granted at run time, and only
        // when one of these permissions is missing. The actual request starts after the user taps
        // the button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "-------------------Launch CheckAndJunp-------2-----------");
                final Activity activity = this;
                // The dialog has only a positive button; if it is dismissed another way, no
                // permission request is made.
                new AlertDialog.Builder(this).setTitle("警告！").setMessage("请允许以下所有权限,否则游戏无法正常运行！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "-------------------Launch CheckAndJunp------3----------");
                        // INTERNET is checked above but not requested, since it is granted at
                        // install. Results come back with request code 100 and are passed on to
                        // GHome and GShareInterface.
                        PermissionsTool.requestPermissions(activity, 100, new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});

                    }
                }).show();
            }
        }
    }

    /**
     * Combines NotchTools' full-screen handling with the immersive flags, and on API 28+ lets
     * content extend into the display cutout along the short edges. It is called repeatedly, and
     * each call reapplies the same settings.
     */
    public void CompletelyFullScree() {
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        hideSystemUI();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            Log.w(TAG, "--------------------------------------------- LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES ------------------------------------------------");
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to both GHome and GShareInterface whatever the request code, so each
        // also receives codes it did not issue, such as 100 from the prompt in onCreate.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GHome.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        GShareInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "DcsUnityPlayerNativeActivity onDestroy");
        // The Unity object is notified while the player is still running, before quit stops it.
        UnityPlayer.UnitySendMessage("GlobalMomo_HeartBeatCheck", "ExitFromSystemGame","");
        mUnityPlayer.quit();
        super.onDestroy();
        GHome.getInstance().destroy(this);
    }

    @Override
    protected void onPause() {
        Log.w(TAG, "DcsUnityPlayerNativeActivity onPause");
        super.onPause();
        // The framework pause runs first, then the player and GHome are paused.
        mUnityPlayer.pause();
        GHome.getInstance().pause(this);
    }

    @Override
    protected void onStop() {
        Log.w(TAG, "DcsUnityPlayerNativeActivity onStop");
        super.onStop();
        GHome.getInstance().stop(this);
    }

    @Override
    protected void onStart() {
        Log.w(TAG, "DcsUnityPlayerNativeActivity onStart");
        super.onStart();
        GHome.getInstance().start(this);
    }

    @Override
    protected void onRestart() {
        Log.w(TAG, "DcsUnityPlayerNativeActivity onRestart");
        super.onRestart();
        GHome.getInstance().restart(this);
    }

    // This ensures the layout will be correct.
    @Override
    protected void onResume() {
        Log.w(TAG, "DcsUnityPlayerNativeActivity onResume");
        // Full screen is reapplied before super.onResume, then the player and GHome resume in that
        // order.
        CompletelyFullScree();
        super.onResume();
        mUnityPlayer.resume();
        GHome.getInstance().resume(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //添加购买回调
        if (mPurchaseObserver != null) {
            // Every result goes to all handlers in turn, whatever the request code.
            mPurchaseObserver.onActivityPurchaseResult(requestCode, resultCode, intent);
        }
        // 家庭中心登录回调
        GHome.getInstance().onActivityResult(this, requestCode, resultCode, intent);
        // 升级中心回调
        UpgradeUtility.onActivityResult(this, requestCode, resultCode, intent);
        GShareInterface.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("", "onNewIntent() : " + intent.getExtras());
        //get MOMO push intent
        try {
            // Failures while reading the extras are only logged, so GHome still receives the
            // intent below.
            retrieveIntent(intent);
        } catch (Exception ex) {
            Log.e("", ex.getMessage());
        }
        // 家庭中心
        GHome.getInstance().onNewIntent(intent);
    }

    private void retrieveIntent(Intent intent) {
        Log.d("", "retrieveIntent() ");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Log.d("", "Launch Option: " + bundle.getString("launch"));
            // Only the "mid" extra is kept; "launch" is just logged.
            String mid = bundle.getString("mid");
            Log.d("", "mid : " + mid);

            if (mid != null) {
                //start mid Count package
                sendMessageCounter(getApplicationContext(), mid);
            }
        }
    }

    private void sendMessageCounter(Context context, String mid) {
        // Only records the id; a later intent with a mid overwrites it.
        tmpMid = mid;
    }
}
