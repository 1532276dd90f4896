package com.ralbelio.gameplus.upgrade;

import android.app.Activity;
import android.content.Context;

/**
 * Static entry points that forward straight to UpgradeUtility, ApkUpdateByVerCtrlWithUIInterface
 * for the UI flow, without adding logic or threading.
 */
public class GApkUpdateInterface extends UtilityBase {


    /**
     * 初始化
     *
     * @param context 上下文
     * @param nTimeout 超时时间
     * @param strAreaId 用户所在大区
     * @param callback 回调
     */
    public static void checkForUpdates(Context context, int nTimeout, String strAreaId, UpgradeCallback callback) {
        UpgradeUtility.InitUpgradeAsync(context, nTimeout, strAreaId, callback);
    }

    /**
     * 检查网络状态
     *
     * @param context 上下文
     * @param bRegisterNetworkChangeMonitor 是否注册网络状态监听
     * @return int 网络类型
     */
    public static int checkNetworkStatus(Context context, boolean bRegisterNetworkChangeMonitor) {
        // The boolean chooses whether a network change monitor is registered as well as reading
        // the status.
        return UpgradeUtility.checkNetworkStatus(context, bRegisterNetworkChangeMonitor);
    }

    /**
     * 设置主Activity类
     *
     * @param activity 主Activity
     */
    public static void setMainActivity(Activity activity) {
        UpgradeUtility.setMainActivity(activity);
    }

    /**
     * 开始更新
     * @param callback 回调
     */
    public static void startUpdate(UpgradeCallback callback) {
        UpgradeUtility.startUpdate(callback);
    }

    /**
     * 停止更新
     */
    public static void stopUpdate() {
        UpgradeUtility.stopUpdate();
    }

    /**
     * 更新APP
     * @param context 上下文
     * @param strItems 列表元素
     * @param nFlag 标志
     */
    public static void updateWithUI(Context context, final String strItems, int nFlag) {
        // strItems and nFlag are passed through unchanged.
        ApkUpdateByVerCtrlWithUIInterface.GApkUpdateByVerCtrlWithUI(context,strItems,nFlag);
    }
}
