package com.ralbelio.gameplus.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Update with the SDK's own UI: checks the version and, when a newer one exists, shows a dialog
 * listing the given items with an update button, then downloads with a progress dialog and
 * installs. A failed or reset download shows the dialog again.
 */
public class ApkUpdateByVerCtrlWithUIInterface {

    private static final String TAG = "ApkUpdateWithUI";
    /** nFlag value that leaves out the cancel button (the update cannot be refused). */
    public static final int FLAG_NO_CANCEL = 1;

    /**
     * @param context  the activity that shows the dialogs
     * @param strItems JSON array of strings shown as the list of changes (other text is shown as it is)
     * @param nFlag    FLAG_NO_CANCEL for a dialog without cancel button
     */
    public static void GApkUpdateByVerCtrlWithUI(Context context, String strItems, int nFlag) {
        UpgradeUtility.InitUpgradeAsync(context, new UIFlow(context, strItems, nFlag));
    }

    private static class UIFlow implements UpgradeCallback {
        private final Context mContext;
        private final String mItems;
        private final int mFlag;
        private String mVersion = "";
        private ProgressDialog mProgress;

        UIFlow(Context context, String strItems, int nFlag) {
            mContext = context;
            mFlag = nFlag;
            StringBuilder items = new StringBuilder();
            try {
                JSONArray array = new JSONArray(strItems);
                for (int i = 0; i < array.length(); i++) {
                    items.append(i > 0 ? "\n" : "").append(array.getString(i));
                }
            } catch (JSONException e) {
                items.append(strItems == null ? "" : strItems);
            }
            mItems = items.toString();
        }

        @Override
        public void onUpgradeInfoResult(int result, String msg) {
            Log.d(TAG, "check result " + result + " [" + msg + "]");
            if (UpgradeUtility.UPGRADE_OPTIONAL == result || UpgradeUtility.UPGRADE_FORCED == result) {
                mVersion = msg;
                showUpdateDialog();
            }
        }

        private void showUpdateDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle("发现新版本 " + mVersion)
                    .setMessage(mItems)
                    .setCancelable(mFlag != FLAG_NO_CANCEL)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    });
            if (mFlag != FLAG_NO_CANCEL) {
                builder.setNegativeButton("取消", null);
            }
            builder.show();
        }

        private void startDownload() {
            mProgress = new ProgressDialog(mContext);
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgress.setTitle("正在下载 " + mVersion);
            mProgress.setMax(100);
            mProgress.setCancelable(false);
            mProgress.show();
            UpgradeUtility.startUpdate(this);
        }

        private void fail(String strInfo) {
            if (mProgress != null) {
                mProgress.dismiss();
            }
            Toast.makeText(mContext, strInfo, Toast.LENGTH_LONG).show();
            showUpdateDialog();
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onDownloadChange(long f_lProgress, long f_lTotal) {
            mProgress.setProgress((int) (f_lProgress * 100 / f_lTotal));
        }

        @Override
        public void onDownloadFinish(boolean f_bIsSuc, String f_strErrorInfo) {
            if (!f_bIsSuc) {
                fail(f_strErrorInfo);
            }
        }

        @Override
        public void onDownloadCancel() {
            fail("下载已停止");
        }

        @Override
        public void onMD5CheckStart() {
            mProgress.setTitle("正在校验 " + mVersion);
        }

        @Override
        public void onMD5CheckFinish(boolean f_bIsSuc, String f_strErrorInfo) {
            if (f_bIsSuc) {
                mProgress.dismiss();
            }
        }

        @Override
        public void onResetDownload(String f_strInfo) {
            fail(f_strInfo);
        }

        @Override
        public void onError(String f_strErrorInfo) {
            fail(f_strErrorInfo);
        }
    }
}
