package com.ralbelio.gameplus.upgrade;

/**
 * Answers of the upgrade SDK: the result of a version check and the steps of an update
 * (download, MD5 check, cancel, reset, error). UpgradeUtility delivers every call on the main
 * thread.
 */
public interface UpgradeCallback {

    /**
     * Result of a version check: one of UpgradeUtility's UPGRADE_* codes (0 no update, 1 optional,
     * 2 forced; msg is the newest version) or a negative ERR_* code (msg is the reason).
     */
    void onUpgradeInfoResult(int result, String msg);

    void onDownloadStart();

    /** Bytes of the APK file downloaded so far and its whole size. */
    void onDownloadChange(long f_lProgress, long f_lTotal);

    void onDownloadFinish(boolean f_bIsSuc, String f_strErrorInfo);

    /** The download was stopped by stopUpdate; the partial file is kept and resumed next time. */
    void onDownloadCancel();

    void onMD5CheckStart();

    void onMD5CheckFinish(boolean f_bIsSuc, String f_strErrorInfo);

    /** The downloaded file was deleted (wrong MD5); a new startUpdate downloads it again. */
    void onResetDownload(String f_strInfo);

    void onError(String f_strErrorInfo);
}
