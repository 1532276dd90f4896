/*
 * Static entry points on a Unity player activity for the upgrade library. Calls that take a Unity
 * object name hand it to the shared GApkUpdateU3dCallback only once, and later names are ignored.
 * Asynchronous work is then posted to the UI thread of UnityPlayer.currentActivity and runs
 * through either the shared UpgradeUtility instance or GApkUpdateInterface. Configuration setters,
 * the synchronous init calls and the network checks run on the calling thread. Pairs that differ
 * only in case, such as startUpdate and StartUpdate, take these two different routes.
 */
package com.ralbelio.gameplus.upgrade;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class GApkUpdateU3dWrap extends UnityPlayerActivity {

    /**
     * Shared by every entry point; the callback keeps one Unity object name for all results.
     */
    private static UpgradeUtility s_updateUtil = new UpgradeUtility();
    private static GApkUpdateU3dCallback s_callback = new GApkUpdateU3dCallback();
    /**
     * Set by the first call that carries a name; after that, a different object name is not
     * applied.
     */
    private static boolean bCallbackInit = false;
    private static String TAG = "U3DWRAP";

    public static void InitUpgradeAsync(String f_strCallbackUnityObjName) {
        Log.v(TAG, "call v1 InitUpgradeAsync");
        if (!bCallbackInit) {
            s_callback.Init(f_strCallbackUnityObjName);
            bCallbackInit = true;
        }
        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it, so the end log line can appear before the init work has run.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_updateUtil.InitUpgradeAsync(UnityPlayer.currentActivity,
                        GApkUpdateU3dWrap.s_callback);
            }
        });
        Log.v(TAG, "end call v1 InitUpgradeAsync");
    }

    public static void InitUpgradeAsync(String f_strCallbackUnityObjName, final int f_nTimeout, final String f_strAreaId) {
        Log.v(TAG, "call v2 InitUpgradeAsync");
        if (!bCallbackInit) {
            s_callback.Init(f_strCallbackUnityObjName);
            bCallbackInit = true;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_updateUtil.InitUpgradeAsync(UnityPlayer.currentActivity, f_nTimeout, f_strAreaId,
                        GApkUpdateU3dWrap.s_callback);
            }
        });
        Log.v(TAG, "end call v2 InitUpgradeAsync");
    }

    /**
     * Routes through GApkUpdateInterface.checkForUpdates rather than s_updateUtil; its log text
     * reuses the v2 InitUpgradeAsync wording.
     */
    public static void CheckForUpdates(String f_strCallbackUnityObjName, final int f_nTimeout, final String f_strAreaId) {
        Log.v(TAG, "call v2 InitUpgradeAsync");
        if (!bCallbackInit) {
            s_callback.Init(f_strCallbackUnityObjName);
            bCallbackInit = true;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GApkUpdateInterface.checkForUpdates(UnityPlayer.currentActivity,f_nTimeout,f_strAreaId,s_callback);
            }
        });
        Log.v(TAG, "end call v2 InitUpgradeAsync");
    }

    /**
     * Runs on the caller's thread and returns the integer result of InitUpgrade unchanged.
     */
    public static int InitUpgradeEx(int f_nChannelId) {
        Log.v(TAG, "call v1 InitUpgrade");
        int nRetValue = s_updateUtil.InitUpgrade(
                UnityPlayer.currentActivity, f_nChannelId);
        Log.v(TAG, "end call v1 InitUpgrade,Result[" + nRetValue + "]");
        return (nRetValue);
    }

    public static int InitUpgradeEx(int f_nChannelId, String f_strAreaId) {
        Log.v(TAG, "call v2 InitUpgrade");
        int nRetValue = s_updateUtil.InitUpgrade(
                UnityPlayer.currentActivity, f_nChannelId, f_strAreaId);
        Log.v(TAG, "end call v2 InitUpgrade,Result[" + nRetValue + "]");
        return (nRetValue);
    }

    /**
     * Both network checks pass false as the second argument, the flag GApkUpdateInterface names
     * bRegisterNetworkChangeMonitor. This one goes through s_updateUtil, while CheckNetWorkStatus
     * goes through GApkUpdateInterface.
     */
    public static int checkNetworkStatus() {
        Log.v(TAG, "call checkNetworkStatus,in[" +
                UnityPlayer.currentActivity + "]");
        int nRetValue = s_updateUtil.checkNetworkStatus(
                UnityPlayer.currentActivity, false);
        Log.v(TAG, "end call checkNetworkStatus,Result[" + nRetValue + "]");
        return (nRetValue);
    }

    public static int CheckNetWorkStatus() {
        Log.v(TAG, "call CheckNetWorkStatus");
        int nRetValue = GApkUpdateInterface.checkNetworkStatus(UnityPlayer.currentActivity, false);
        Log.v(TAG, "end call CheckNetWorkStatus");
        return (nRetValue);
    }

    /**
     * This name is used only if no callback object has been set yet; otherwise the earlier name
     * stays in effect.
     */
    public static void startUpdate(String f_strCallbackUnityObjName) {
        Log.v(TAG, "call startUpdate,in[" + f_strCallbackUnityObjName + "]");
        if (!bCallbackInit) {
            Log.v(TAG, "call startUpdate,not init,start init[" +
                    f_strCallbackUnityObjName + "]");
            s_callback.Init(f_strCallbackUnityObjName);
            bCallbackInit = true;
            Log.v(TAG, "init[" + f_strCallbackUnityObjName + "] OK");
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "call s_updateUtil.startUpdate");
                s_updateUtil.startUpdate(GApkUpdateU3dWrap.s_callback);
                Log.v(TAG, "end call s_updateUtil.startUpdate");
            }
        });
        Log.v(TAG, "end call startUpdate");
    }

    /**
     * Posted to the UI thread, whereas StopUpdate calls GApkUpdateInterface.stopUpdate directly on
     * the calling thread.
     */
    public static void stopUpdate() {
        Log.v(TAG, "call stopUpdate");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_updateUtil.stopUpdate();
            }
        });
        Log.v(TAG, "end call stopUpdate");
    }

    public static void StartUpdate(String f_strCallbackUnityObjName) {
        Log.v(TAG, "call startUpdate,in[" + f_strCallbackUnityObjName + "]");
        if (!bCallbackInit) {
            Log.v(TAG, "call startUpdate,not init,start init[" +
                    f_strCallbackUnityObjName + "]");
            s_callback.Init(f_strCallbackUnityObjName);
            bCallbackInit = true;
            Log.v(TAG, "init[" + f_strCallbackUnityObjName + "] OK");
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "call s_updateUtil.startUpdate");
                GApkUpdateInterface.startUpdate(s_callback);
                Log.v(TAG, "end call s_updateUtil.startUpdate");
            }
        });
        Log.v(TAG, "end call StartUpdate");
    }

    public static void StopUpdate() {
        Log.v(TAG, "call StopUpdate");
        GApkUpdateInterface.stopUpdate();
        Log.v(TAG, "end call StopUpdate");
    }

    /**
     * Any exception from UpgradeUtility.InitUpdateConfig propagates to the caller.
     */
    public static void InitUpdateConfig(String f_strAreaIdConfig)
            throws Exception {
        Log.v(TAG, "call InitUpdateConfig");
        UpgradeUtility.InitUpdateConfig(f_strAreaIdConfig);
        return;
    }

    /**
     * These setters forward straight to UpgradeUtility statics on the calling thread and never
     * touch the callback.
     */
    public static void SetChannelId(String f_strChannelId) {
        Log.v(TAG, "call SetChannelId");
        UpgradeUtility.SetChannelId(f_strChannelId);
        return;
    }

    public static void SetDataSubmitUrl(String f_strUrl) {
        Log.v(TAG, "call SetDataSubmitUrl");
        UpgradeUtility.SetDataSubmitUrl(f_strUrl);
        return;
    }

    public static void SetGameId(String f_strGameId) {
        Log.v(TAG, "call SetGameId");
        UpgradeUtility.SetGameId(f_strGameId);
        return;
    }

    public static void SetVerCtrlUrl(String f_strUrl) {
        Log.v(TAG, "call SetVerCtrlUrl");
        UpgradeUtility.SetVerCtrlUrl(f_strUrl);
        return;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    /**
     * Passes 3000 as f_nChannelId to InitUpgradeEx.
     */
    public static int InitUpgrade() {

        return InitUpgradeEx(3000);
    }

    public static int InitUpgrade(String strAreaId) {

        return InitUpgradeEx(3000, strAreaId);
    }

    /**
     * Runs on the calling thread rather than being posted to the UI thread, and uses
     * UnityPlayer.currentActivity as the context.
     */
    public static void UpdateWithUI(String strItems, int nFlag) {
        Log.v(TAG, "call UpdateWithJson");
        GApkUpdateInterface.updateWithUI(UnityPlayer.currentActivity, strItems, nFlag);
        Log.v(TAG, "end call UpdateWithJson");
    }

}
