/*
 * Every method is static, and the class keeps one shared state. Setters store the game, channel
 * and version-control URLs. A check, async or blocking, runs checkVersion and then records the
 * result code; when an update exists it also records the APK URL, size and MD5. startUpdate reads
 * that record, so it needs a successful check first. It claims a single download slot and runs
 * download, MD5 check and install on a worker thread. stopUpdate, or the network receiver, stops a
 * running download through a flag and by cancelling its HTTP call. Every callback is posted to the
 * main thread, and EventSubmit receives reports along the way.
 */
package com.ralbelio.gameplus.upgrade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralbelio.gameplus.upgradeutil.okhttp.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The upgrade SDK: settings, the version check, the APK download with MD5 check and install.
 *
 * <p>The check sends GET to the version-control URL (the area's URL from InitUpdateConfig, else
 * SetVerCtrlUrl) with the query parameters gameid, channelid, areaid, package and version (the
 * installed versionName). The server answers with one JSON object:
 * <pre>
 * {"version": "1.1", "url": "http://host/game-1.1.apk", "size": 1234567,
 *  "md5": "9e107d9d372bb6826bd81d3542a419d6", "force": false}
 * </pre>
 * "version" is the newest version name (compared part by part as numbers with the installed one);
 * "url" (absolute, or relative to the version-control URL), "size" (bytes) and "md5" (hex) are
 * needed only when that version is newer; "force" (default false) marks a forced update.
 *
 * <p>Result codes (onUpgradeInfoResult and InitUpgrade): UPGRADE_NONE 0, UPGRADE_OPTIONAL 1,
 * UPGRADE_FORCED 2 (msg: the newest version), or ERR_NO_NETWORK -1, ERR_NETWORK -2 (connection
 * failed or timed out), ERR_HTTP -3 (status not 2xx), ERR_FORMAT -4 (answer not as above),
 * ERR_CONFIG -5 (no or bad version-control URL), with the reason as msg.
 */
public class UpgradeUtility {

    private static final String TAG = "UpgradeUtility";
    /**
     * Check and download results go to this log4j logger; other messages go to the Android log.
     */
    private static Logger myLog = Logger.getLogger(UpgradeUtility.class);

    public static final int UPGRADE_NONE = 0;
    public static final int UPGRADE_OPTIONAL = 1;
    public static final int UPGRADE_FORCED = 2;
    public static final int ERR_NO_NETWORK = -1;
    public static final int ERR_NETWORK = -2;
    public static final int ERR_HTTP = -3;
    public static final int ERR_FORMAT = -4;
    public static final int ERR_CONFIG = -5;
    /** Timeout of a check whose caller gives none (or 0), in milliseconds. */
    public static final int DEFAULT_TIMEOUT_MS = 10000;
    /**
     * Sentinel for "no check yet"; it lies outside the real codes from -5 to 2, so startUpdate can
     * tell it apart from any result.
     */
    private static final int NOT_CHECKED = Integer.MIN_VALUE;

    /** Event-collection URL; EventSubmit reads it on its first report. */
    public static String m_dataSubmitUrl = null;

    /**
     * Used when the area has no URL of its own.
     */
    private static String sm_strVerCtrlUrl = null;
    private static String sm_strGameId = "";
    private static String sm_strChannelId = "";
    /**
     * Only ever replaced as a whole map under the class lock, never edited in place.
     */
    private static Map<String, String> sm_areaUrls = new HashMap<String, String>();

    // Outcome of the last check, read by startUpdate.
    private static Context sm_appContext = null;
    /**
     * Every check overwrites it, errors included.
     */
    private static int sm_nUpgradeResult = NOT_CHECKED;
    /**
     * Cleared at the start of each check and set only when a newer version with a valid URL, size
     * and MD5 is found, so after any other outcome startUpdate sees null.
     */
    private static String sm_strApkUrl = null;
    private static long sm_lApkSize = 0;
    private static String sm_strApkMd5 = null;

    /**
     * True from startUpdate's claim until the download thread ends; it allows one download at a
     * time.
     */
    private static volatile boolean sm_bDownloading = false;
    /**
     * Reset by each startUpdate and read by the download loop before the request and after every
     * read.
     */
    private static volatile boolean sm_bStopRequested = false;
    /**
     * Published by download so stopUpdate can cancel a blocking request or read; cleared when the
     * thread ends.
     */
    private static volatile Call sm_downloadCall = null;
    /**
     * Created and registered at most once, under the class lock.
     */
    private static BroadcastReceiver sm_networkReceiver = null;

    public static void SetVerCtrlUrl(String strUrl) {
        sm_strVerCtrlUrl = strUrl;
    }

    public static void SetGameId(String strGameId) {
        // Null becomes an empty string, so the query parameter and reports carry an empty value
        // instead of "null".
        sm_strGameId = strGameId == null ? "" : strGameId;
    }

    public static void SetChannelId(String strChannelId) {
        sm_strChannelId = strChannelId == null ? "" : strChannelId;
    }

    public static void SetDataSubmitUrl(String strUrl) {
        m_dataSubmitUrl = strUrl;
    }

    /**
     * Sets the version-control URL of each area: a JSON object such as {"1": "http://..."}.
     * Bad JSON throws JSONException to the caller and keeps the former config.
     */
    public static void InitUpdateConfig(String strAreaIdConfig) throws JSONException {
        // The whole config is parsed into a new map before the swap, so a check running at the
        // same time sees either the old map or the new one, never a mix.
        JSONObject config = new JSONObject(strAreaIdConfig);
        Map<String, String> areaUrls = new HashMap<String, String>();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String strAreaId = keys.next();
            areaUrls.put(strAreaId, config.getString(strAreaId));
        }
        synchronized (UpgradeUtility.class) {
            sm_areaUrls = areaUrls;
        }
        myLog.debug("InitUpdateConfig areas: " + areaUrls.keySet());
    }

    public static void setMainActivity(Activity activity) {
        CommonUtility.setMainActivity(activity);
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        CommonUtility.onActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * Network type as CommonUtility.isNetworkAvailable gives it (0 none, 1 WIFI, 2 mobile, 3 other).
     * With bRegisterNetworkChangeMonitor it also registers (once) a connectivity receiver that
     * stops a running download when the network goes away, keeping the partial file for resuming.
     */
    public static int checkNetworkStatus(Context context, boolean bRegisterNetworkChangeMonitor) {
        // The status is read before any registering and returned whether or not the monitor is
        // asked for.
        int nStatus = CommonUtility.isNetworkAvailable(context);
        if (bRegisterNetworkChangeMonitor) {
            synchronized (UpgradeUtility.class) {
                // The null check under the lock makes registration happen once even when several
                // threads call in.
                if (sm_networkReceiver == null) {
                    sm_networkReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            int nNow = CommonUtility.isNetworkAvailable(context);
                            Log.d(TAG, "network changed, status " + nNow);
                            // Only a change to no network at all stops the download; switching
                            // between WIFI and mobile leaves it running.
                            if (0 == nNow && sm_bDownloading) {
                                stopUpdate();
                            }
                        }
                    };
                    // Registered on the application context, so the receiver is not tied to the
                    // caller's activity.
                    context.getApplicationContext().registerReceiver(sm_networkReceiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }
        }
        return nStatus;
    }

    public static void InitUpgradeAsync(Context context, UpgradeCallback callback) {
        InitUpgradeAsync(context, DEFAULT_TIMEOUT_MS, "", callback);
    }

    /**
     * Checks on a worker thread and answers onUpgradeInfoResult on the main thread.
     *
     * @param nTimeout timeout of the whole request in milliseconds (0 or less: DEFAULT_TIMEOUT_MS)
     * @param strAreaId area whose URL InitUpdateConfig gave; other areas use SetVerCtrlUrl's URL
     */
    public static void InitUpgradeAsync(final Context context, final int nTimeout, final String strAreaId,
                                        final UpgradeCallback callback) {
        // The channel is read on the caller's thread, so a SetChannelId after this call does not
        // affect this check.
        final String strChannelId = sm_strChannelId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder msg = new StringBuilder();
                final int nResult = check(context, strChannelId, strAreaId, nTimeout, msg);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpgradeInfoResult(nResult, msg.toString());
                    }
                });
            }
        }, "UpgradeCheck").start();
    }

    /** The same check on the caller's thread, for the given channel; returns the result code. */
    public static int InitUpgrade(Context context, int nChannelId) {
        return InitUpgrade(context, nChannelId, "");
    }

    public static int InitUpgrade(Context context, int nChannelId, String strAreaId) {
        // Runs on the caller's thread and blocks for the whole HTTP request, up to
        // DEFAULT_TIMEOUT_MS; the numeric channel is sent as its decimal text.
        return check(context, String.valueOf(nChannelId), strAreaId, DEFAULT_TIMEOUT_MS, new StringBuilder());
    }

    private static int check(Context context, String strChannelId, String strAreaId, int nTimeout,
                             StringBuilder msg) {
        int nResult = checkVersion(context, strChannelId, strAreaId, nTimeout, msg);
        myLog.debug("check result " + nResult + " [" + msg + "]");
        synchronized (UpgradeUtility.class) {
            // Stored even for error codes, so a startUpdate after a failed check reports that
            // code.
            sm_nUpgradeResult = nResult;
        }
        return nResult;
    }

    private static int checkVersion(Context context, String strChannelId, String strAreaId, int nTimeout,
                                    StringBuilder msg) {
        Context appContext = context.getApplicationContext();
        String strPackage = appContext.getPackageName();
        // "0" stands when versionName is missing, so any server version with a positive part
        // counts as newer.
        String strCurVersion = "0";
        try {
            String strName = appContext.getPackageManager().getPackageInfo(strPackage, 0).versionName;
            if (strName != null) {
                strCurVersion = strName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "own package info not found: " + e.getMessage());
        }
        // The shared EventSubmit is filled in before the request, so every later report carries
        // these fields.
        final EventSubmit eventSubmit = EventSubmit.getInstance();
        eventSubmit.Init(appContext);
        eventSubmit.setPackageName(strPackage);
        eventSubmit.setStrAppID(sm_strGameId);
        eventSubmit.setStrChannelID(strChannelId);
        eventSubmit.setAPKCurrentVersion(strCurVersion);

        String strUrl;
        synchronized (UpgradeUtility.class) {
            sm_appContext = appContext;
            // Cleared before any early return, so an APK URL from an earlier check can never be
            // downloaded after this one.
            sm_strApkUrl = null;
            // A null area skips the map; an area with no entry falls back to SetVerCtrlUrl's URL.
            strUrl = strAreaId == null ? null : sm_areaUrls.get(strAreaId);
        }
        if (strUrl == null) {
            strUrl = sm_strVerCtrlUrl;
        }
        // HttpUrl.parse returns null for text that is not an http or https URL, which ends the
        // check as ERR_CONFIG.
        HttpUrl baseUrl = strUrl == null ? null : HttpUrl.parse(strUrl);
        if (baseUrl == null) {
            msg.append("no valid version-control url [" + strUrl + "]");
            return ERR_CONFIG;
        }
        if (0 == CommonUtility.isNetworkAvailable(appContext)) {
            msg.append("no network");
            return ERR_NO_NETWORK;
        }

        HttpUrl url = baseUrl.newBuilder()
                .addQueryParameter("gameid", sm_strGameId)
                .addQueryParameter("channelid", strChannelId)
                .addQueryParameter("areaid", strAreaId == null ? "" : strAreaId)
                .addQueryParameter("package", strPackage)
                .addQueryParameter("version", strCurVersion)
                .build();
        // The host name is reported at first; once a connection starts, the listener below
        // replaces it with the address actually connected to.
        eventSubmit.setServerIP(url.host());
        // newBuilder keeps the shared client's settings and connection pool; callTimeout bounds
        // the whole call, body read included.
        OkHttpClient client = OkHttpUtil.getInstance().getClient().newBuilder()
                .callTimeout(nTimeout > 0 ? nTimeout : DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .eventListener(new EventListener() {
                    @Override
                    public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
                        eventSubmit.setServerIP(address.getAddress().getHostAddress());
                    }
                })
                .build();
        String strBody;
        // try-with-resources closes the response on every path, the early ERR_HTTP return
        // included.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            eventSubmit.setStrHttpResCode(String.valueOf(response.code()));
            if (!response.isSuccessful()) {
                msg.append("version server answered HTTP " + response.code());
                eventSubmit.sendReport("12", "99", "02", "03", msg.toString());
                return ERR_HTTP;
            }
            // The body is read inside the try, so an I/O failure while reading also counts as
            // ERR_NETWORK.
            strBody = response.body().string();
        } catch (IOException e) {
            msg.append("version server not reached: " + e);
            eventSubmit.sendReport("12", "99", "02", "02", msg.toString());
            return ERR_NETWORK;
        }

        try {
            JSONObject answer = new JSONObject(strBody);
            // A missing or non-convertible field throws JSONException and ends the check as
            // ERR_FORMAT.
            String strVersion = answer.getString("version");
            eventSubmit.setAPKTargetVersion(strVersion);
            // Appended before the comparison, so UPGRADE_NONE also hands back the newest version
            // as msg.
            msg.append(strVersion);
            // Server "1.1" against installed "1.0.5" compares 1 with 1, then 1 with 0, giving 1,
            // an update; equal or older versions mean no update.
            if (compareVersions(strVersion, strCurVersion) <= 0) {
                return UPGRADE_NONE;
            }
            HttpUrl apkUrl = baseUrl.resolve(answer.getString("url"));
            long lSize = answer.getLong("size");
            String strMd5 = answer.getString("md5");
            // The MD5 must be exactly 32 hex digits and the size positive; the positive size is
            // what lets download divide by it.
            if (apkUrl == null || lSize <= 0 || !strMd5.matches("[0-9a-fA-F]{32}")) {
                throw new JSONException("bad url, size or md5");
            }
            synchronized (UpgradeUtility.class) {
                sm_strApkUrl = apkUrl.toString();
                sm_lApkSize = lSize;
                // Stored in lower case because it also names the download file.
                sm_strApkMd5 = strMd5.toLowerCase();
            }
            return answer.optBoolean("force", false) ? UPGRADE_FORCED : UPGRADE_OPTIONAL;
        } catch (JSONException e) {
            // Cleared so the version appended earlier does not sit in front of the error text.
            msg.setLength(0);
            msg.append("bad version answer: " + e.getMessage());
            eventSubmit.sendReport("12", "99", "02", "04", msg.toString());
            return ERR_FORMAT;
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    static int compareVersions(String strA, String strB) {
        // Parts are split on dots after trimming; "1.2.0" and "1.2" compare equal because a
        // missing part counts as 0.
        String[] partsA = strA.trim().split("\\.");
        String[] partsB = strB.trim().split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            // Only the leading digits of a part count: "2b" reads as 2 and "beta" as 0.
            long a = i < partsA.length ? leadingNumber(partsA[i]) : 0;
            long b = i < partsB.length ? leadingNumber(partsB[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String strPart) {
        int n = 0;
        // At most 18 digits are read, which always fits in a long, so parseLong cannot overflow; a
        // longer run of digits is cut to its first 18.
        while (n < strPart.length() && n < 18 && Character.isDigit(strPart.charAt(n))) {
            n++;
        }
        return n == 0 ? 0 : Long.parseLong(strPart.substring(0, n));
    }

    /**
     * Downloads the APK that the last check named (resuming a partial file), checks its MD5 and
     * hands it to CommonUtility.install; every step is answered on the main thread.
     */
    public static void startUpdate(final UpgradeCallback callback) {
        final Context context;
        final String strUrl;
        final long lSize;
        final String strMd5;
        int nResult;
        // All fields are read together under the lock, so a check running at the same time cannot
        // leave a mix of old and new values.
        synchronized (UpgradeUtility.class) {
            context = sm_appContext;
            nResult = sm_nUpgradeResult;
            strUrl = sm_strApkUrl;
            lSize = sm_lApkSize;
            strMd5 = sm_strApkMd5;
        }
        if (context == null || NOT_CHECKED == nResult) {
            reportError(callback, "no version check done");
            return;
        }
        // A null URL here means the last check did not find a usable APK, even when its code says
        // an update exists.
        if ((UPGRADE_OPTIONAL != nResult && UPGRADE_FORCED != nResult) || strUrl == null) {
            reportError(callback, "no update available (check result " + nResult + ")");
            return;
        }
        if (0 == CommonUtility.isNetworkAvailable(context)) {
            reportError(callback, "no network");
            return;
        }
        String strDir = CommonUtility.getStoreageDir(context);
        if (strDir.length() == 0 || !CommonUtility.getSdcardWriteAuthority(context)) {
            reportError(callback, "storage not writable");
            return;
        }
        // The file name is the MD5 appended straight to the directory text, so another version
        // gets another file while a partial file of the same version is found again and resumed.
        final String strPath = strDir + strMd5 + ".apk";
        // Only the bytes still missing need room: a size of 1,000,000 with 400,000 already on disk
        // needs 600,000 usable bytes.
        if (new File(strDir).getUsableSpace() < lSize - CommonUtility.getFileLen(strPath)) {
            reportError(callback, "not enough storage for " + lSize + " bytes");
            return;
        }
        synchronized (UpgradeUtility.class) {
            // Tested and set under the lock, so a second caller gets onError instead of a second
            // download.
            if (sm_bDownloading) {
                reportError(callback, "update already running");
                return;
            }
            sm_bDownloading = true;
            // Reset so a stop left over from an earlier run does not abort this one.
            sm_bStopRequested = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    update(context, strUrl, lSize, strMd5, strPath, callback);
                } finally {
                    // In finally so the slot is freed even when update throws.
                    sm_downloadCall = null;
                    sm_bDownloading = false;
                }
            }
        }, "UpgradeDownload").start();
    }

    /** Stops a running download; it answers onDownloadCancel. */
    public static void stopUpdate() {
        // Nothing runs, so nothing is stopped and no callback is called.
        if (!sm_bDownloading) {
            Log.d(TAG, "stopUpdate: no download running");
            return;
        }
        // The flag is set before the cancel: if the call is not published yet, download sees the
        // flag before executing; otherwise the cancel breaks the blocking request or read.
        sm_bStopRequested = true;
        Call call = sm_downloadCall;
        if (call != null) {
            call.cancel();
        }
    }

    private static void update(final Context context, String strUrl, long lSize, String strMd5,
                               final String strPath, final UpgradeCallback callback) {
        // State 2 is treated as already complete and skips the download; state 1 resumes the
        // partial file; any other state downloads from the start.
        int nFileState = CommonUtility.checkFileExits(strPath, lSize);
        if (2 == nFileState) {
            myLog.debug("apk already downloaded: " + strPath);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onDownloadFinish(true, "");
                }
            });
        } else if (!download(strUrl, lSize, strPath, 1 == nFileState, callback)) {
            // download has already reported the cancel or failure, so this path returns without
            // another callback.
            return;
        }

        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onMD5CheckStart();
            }
        });
        String strFileMd5 = null;
        try {
            // When hashing fails the MD5 stays null, so the compare below fails and the file is
            // treated as wrong.
            strFileMd5 = CommonUtility.fileMD5(strPath);
        } catch (IOException e) {
            myLog.error("fileMD5 failed: " + e.getMessage());
        }
        final boolean bMd5Ok = strMd5.equalsIgnoreCase(strFileMd5);
        final String strInfo = bMd5Ok ? "" : "MD5 " + strFileMd5 + " instead of " + strMd5;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onMD5CheckFinish(bMd5Ok, strInfo);
            }
        });
        if (!bMd5Ok) {
            // Deleted so the next startUpdate downloads the whole file again rather than resuming
            // bad data.
            new File(strPath).delete();
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResetDownload(strInfo + ", file deleted");
                }
            });
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Install runs on the main thread; only a false return is reported, and success
                // has no callback here.
                if (!CommonUtility.install(context, strPath)) {
                    callback.onError("install failed: " + strPath);
                }
            }
        });
    }

    /** Downloads into strPath (appending to a partial file when bResume); false if it did not finish. */
    private static boolean download(String strUrl, final long lSize, String strPath, boolean bResume,
                                    final UpgradeCallback callback) {
        EventSubmit eventSubmit = EventSubmit.getInstance();
        eventSubmit.sendReport("12", "02", "00", "04");
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadStart();
            }
        });
        // The resume point is the current length of the file on disk.
        long lFrom = bResume ? CommonUtility.getFileLen(strPath) : 0;
        Request.Builder builder = new Request.Builder().url(strUrl);
        if (lFrom > 0) {
            // With 400,000 bytes on disk this asks for "bytes=400000-", the rest of the file.
            builder.header("Range", "bytes=" + lFrom + "-");
        }
        Call call = OkHttpUtil.getInstance().getClient().newCall(builder.build());
        sm_downloadCall = call;
        long lReceived = 0;
        try {
            if (sm_bStopRequested) {
                // Catches a stop that came before the call was published, when cancel had nothing
                // to act on.
                throw new IOException("stopped");
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // Appends only on 206 Partial Content; any other success means the whole file is
                // coming, so the file is rewritten and counting starts from 0.
                boolean bAppend = lFrom > 0 && 206 == response.code();
                long lDone = bAppend ? lFrom : 0;
                InputStream in = response.body().byteStream();
                try (OutputStream out = new FileOutputStream(strPath, bAppend)) {
                    byte[] buffer = new byte[64 * 1024];
                    int nRead;
                    long lLastPercent = -1;
                    while ((nRead = in.read(buffer)) != -1) {
                        if (sm_bStopRequested) {
                            throw new IOException("stopped");
                        }
                        out.write(buffer, 0, nRead);
                        lDone += nRead;
                        lReceived += nRead;
                        // A progress update is posted only when the whole percent changes, so a
                        // download posts at most 101 of them whatever its size.
                        if (lDone * 100 / lSize != lLastPercent) {
                            lLastPercent = lDone * 100 / lSize;
                            final long lProgress = lDone;
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloadChange(lProgress, lSize);
                                }
                            });
                        }
                    }
                }
                // A body shorter or longer than the announced size fails; the file stays on disk
                // for the next attempt to resume from.
                if (lDone != lSize) {
                    throw new IOException("got " + lDone + " of " + lSize + " bytes");
                }
            }
        } catch (IOException e) {
            // lReceived counts only the bytes fetched in this run, not the part resumed from disk.
            eventSubmit.setDownloadBytes(lReceived);
            // The flag tells a requested stop apart from a failure, since a cancelled call also
            // ends in an IOException.
            if (sm_bStopRequested) {
                eventSubmit.sendReport("12", "02", "00", "07", "stopped");
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadCancel();
                    }
                });
            } else {
                final String strError = "download failed: " + e.getMessage();
                eventSubmit.sendReport("12", "02", "00", "07", strError);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadFinish(false, strError);
                    }
                });
            }
            return false;
        }
        eventSubmit.setDownloadBytes(lReceived);
        eventSubmit.sendReport("12", "02", "00", "06");
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadFinish(true, "");
            }
        });
        return true;
    }

    private static void reportError(final UpgradeCallback callback, final String strError) {
        myLog.error("startUpdate: " + strError);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(strError);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Every callback goes through the main looper in posting order, so a listener sees start,
        // progress, finish and check steps in the order they happened.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
