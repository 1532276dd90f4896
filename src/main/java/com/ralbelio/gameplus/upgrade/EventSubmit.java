/*
 * Builds and posts event reports for the upgrade flow. Init stores the context and device id, and
 * setters fill in app, channel, version, server and download fields. Each sendReport call
 * refreshes device and network details through updateEventInfo, then packs everything into one
 * JSON object. That object goes out asynchronously through OkHttpUtil with the joined event code,
 * and a per-instance sequence number counts the reports sent. The submit URL is resolved once and
 * cached in static fields, and getInstance hands out one shared instance; Init should run before
 * sendReport, because device fields are read only once a context exists.
 */
package com.ralbelio.gameplus.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralbelio.gameplus.upgradeutil.okhttp.OkHttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSubmit extends UtilityBase {

    private Context appContext;

    /**
     * Device id read in Init through CommonUtility; it is sent as uuid.
     */
    private String strDevideID;
    private String strPackageName;
    private String strAppID;
    private String strSessionID;
    private String strChannelID;
    private String strCurrentVersion;
    private String strTargetVersion;
    private String strServerIP;
    private String strHttpResCode;
    /**
     * The static flag and URL cache the resolved submit address across reports; the constructor
     * clears both, so a new instance re-resolves the address on its next report.
     */
    private static boolean m_bInitSubmitUrl = false;
    private static String m_strSubmitUrl = null;
    /**
     * mTime is stamped at each report; startTime and stopTime bracket the download timing, and
     * totalBytes is reported alongside that timing.
     */
    private long mTime = 0;
    private long startTime = 0;
    private long stopTime = 0;
    private long totalBytes = 0;
    private String m_strNetworkType;
    private String m_strManufacturer;
    private String m_strModel;
    private int m_nAPILevel = 0;
    private static EventSubmit _instance = null;
    /**
     * Zero means the device fields have not been read yet; updateEventInfo replaces it with a
     * timestamp after the first read, so those fields are fetched only once.
     */
    private long lLastGetDeviceInfo = 0;
    /**
     * Sent with each report; it starts at 0 and is incremented after each send.
     */
    private int nSeqID = 0;
    private Logger myLog = null;
    LinkedBlockingQueue eventSubmitQueue =
            new LinkedBlockingQueue(1000);

    public EventSubmit() {
        m_bInitSubmitUrl = false;
        m_strSubmitUrl = null;
        m_nAPILevel = 0;
        lLastGetDeviceInfo = 0;
        nSeqID = 0;
        // The session id is the current milliseconds times 1000, so a clock reading of 1500 ms
        // gives "1500000".
        strSessionID = Long.toString(System.currentTimeMillis() * 1000);
    }

    /**
     * Joins the labels of installed non-system packages with commas, then cuts off the trailing
     * comma. At least one non-system package is needed: with none, the string is empty and
     * substring gets an end index of -1, which throws.
     */
    private String getAppInfo() {
        List<PackageInfo> apps = null;
        String strapps = "";
        apps = appContext.getPackageManager().getInstalledPackages(0); // 返回已经安装的程序列表
        for (int i = 0; i < apps.size(); i++) {
            @SuppressWarnings("rawtypes")
            Map pojo = new HashMap();
            PackageInfo temp = apps.get(i);
            if ((temp.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // 这里判断是否是系统应用程序
                pojo.put("appname", temp.applicationInfo.loadLabel(
                        appContext.getPackageManager()).toString());
                // 这里取得应用的名称
                strapps += pojo.get("appname") + ",";
            }
        }
        strapps = strapps.substring(0, strapps.length() - 1);
        return strapps;
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static EventSubmit getInstance() {
        if (_instance == null) {
            _instance = new EventSubmit();
        }

        return _instance;
    }

    /**
     * Sets m_strNetworkType from the status code of CommonUtility.isNetworkAvailable. Status 1
     * gives "WIFI" and 3 gives "other". Status 2 gives the operator label, a dash and the mobile
     * subtype, and any other value leaves the field empty.
     */
    private void getNetworkType() {
        int nNetStatus = CommonUtility.isNetworkAvailable(appContext);

        m_strNetworkType = "";
        if (1 == nNetStatus) {
            m_strNetworkType = "WIFI";
        } else if (3 == nNetStatus) {
            m_strNetworkType = "other";
            return;
        } else if (2 == nNetStatus) {

            m_strNetworkType = GetNetworkOperator();
            // The dash is added before the subtype lookup. So if the active network is absent or
            // not mobile, or the lookup throws, the value ends at the dash, e.g. "CMCC-"; a mobile
            // subtype of 13 gives "CMCC-13".
            m_strNetworkType += "-";

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetWorkInfo;
            try {
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    mNetWorkInfo = connectivityManager.getActiveNetworkInfo();
                    if (mNetWorkInfo != null) {

                        int netType = mNetWorkInfo.getType();

                        if (netType == ConnectivityManager.TYPE_MOBILE) {
                            m_strNetworkType += mNetWorkInfo.getSubtype();
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Maps the subscriber id by prefix, or else the SIM operator by exact match, to CMCC, CUCC or
     * CTCC. Anything else gives "unknown": a missing context, a SIM that is not ready, an
     * unmatched code or any exception.
     */
    public String GetNetworkOperator() {
        if (null == appContext) {
            return "unknown";
        }
        TelephonyManager tm = (TelephonyManager) this.appContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // The SIM operator is consulted only when the subscriber id is null or may not be read.
            String strOperator;
            try {
                strOperator = tm.getSubscriberId();
            } catch (SecurityException e) {
                strOperator = null;
            }
            // On this fallback path the SIM operator must equal a code exactly, unlike the prefix
            // test applied to the subscriber id below.
            if (strOperator == null) {
                String simOperator = "";
                int simState = tm.getSimState();
                if (TelephonyManager.SIM_STATE_READY == simState) {
                    simOperator = tm.getSimOperator();
                } else {
                    return "unknown";
                }
                if (simOperator == null) {
                    return "unknown";
                }
                if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                    // 中国移动
                    return "CMCC";
                } else if (simOperator.equals("46001") || simOperator.equals("46006")) {
                    // 中国联通
                    return "CUCC";
                } else if (simOperator.equals("46003") || simOperator.equals("46005")) {
                    // 中国电信
                    return "CTCC";
                } else {
                    return "unknown";
                }
            }
            // Only the first five characters of the subscriber id are compared.
            if (strOperator.startsWith("46000") || (strOperator.startsWith("46002")) || (strOperator.startsWith("46007"))) {
                // 中国移动
                return "CMCC";
            } else if ((strOperator.startsWith("46001")) || (strOperator.startsWith("46006"))) {
                // 中国联通
                return "CUCC";
            } else if (strOperator.startsWith("46003")) {
                // 中国电信
                return "CTCC";
            } else if (strOperator.startsWith("46005")) {
                // 中国电信
                return "CTCC";
            } else {
                return "unknown";
            }
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Returns false for a null context, and in that case updateEventInfo never reads the device
     * fields.
     */
    public boolean Init(Context context) {
        this.appContext = context;
        this.strDevideID = CommonUtility.getDeviceId(context);
        return appContext != null;
    }

    public String getAPKCurrentVersion() {
        return this.strCurrentVersion;
    }

    public String getAPKTargetVersion() {
        return this.strTargetVersion;
    }

    /**
     * The logger is created lazily under the UpgradeUtility class category, so these messages
     * follow that category's log4j configuration.
     */
    public Logger getLogger() {

        if (null == myLog) {
            myLog = Logger.getLogger(UpgradeUtility.class);
        }
        return myLog;
    }

    public String getServerIP() {
        return strServerIP;
    }

    public String getStrAppID() {
        return strAppID;
    }

    public String getStrChannelID() {
        return strChannelID;
    }

    public String getStrHttpResCode() {
        return strHttpResCode;
    }

    public String getStrSessionID() {
        return strSessionID;
    }

    /**
     * Returns "1" when either su path exists and "0" otherwise, including when the file check
     * throws; the result is a string because it goes straight into the report JSON.
     */
    public String isRoot() {
        boolean bool = false;
        String strRet = "0";
        try {
            bool = ((new File("/system/bin/su").exists()) ||
                    (new File("/system/xbin/su").exists()));
            if (bool) {
                strRet = "1";
            }
        } catch (Exception e) {

        }
        return strRet;
    }

    /**
     * Passes an empty message, so the report carries no msg key.
     */
    public void sendReport(String strFrom, String strTo, String strFunc,
                           String strCode) {
        sendReport(strFrom, strTo, strFunc, strCode, "");
    }

    /**
     * All four codes must be decimal integers: parseInt throws NumberFormatException before
     * anything is sent and before the sequence advances. strMsg must not be null, because its
     * length is read and only JSONException is caught.
     */
    public void sendReport(String strFrom, String strTo, String strFunc,
                           String strCode, String strMsg) {
        int nFrom = Integer.parseInt(strFrom);
        int nTo = Integer.parseInt(strTo);
        int nFunc = Integer.parseInt(strFunc);
        int nCode = Integer.parseInt(strCode);
        // The event code joins the raw strings, so "12","2","0","4" gives "12204"; padding such as
        // "012" survives here even though it parses as 12.
        String strEventCode = strFrom + strTo + strFunc + strCode;
        mTime = System.currentTimeMillis();
        // Refreshes the device and network fields so that this report reflects the current
        // connection.
        updateEventInfo();
        JSONObject postJson = new JSONObject();

        try {
            postJson.put("apilevel", Integer.toString(m_nAPILevel));
            postJson.put("uuid", strDevideID);
            postJson.put("networktype", m_strNetworkType);
            postJson.put("platform", "android");
            postJson.put("root", isRoot());
            postJson.put("packagename", strPackageName);
            postJson.put("device", m_strManufacturer + m_strModel);
            postJson.put("projectid", strAppID);
            postJson.put("dversion", "1");
            postJson.put("sessionid", strSessionID);
            postJson.put("sequence", Integer.toString(nSeqID));
            postJson.put("sdk_version", "3.7.1.3");
            postJson.put("apkcversion", getAPKCurrentVersion());
            postJson.put("channelid", strChannelID);
            postJson.put("mtime", Long.toString(mTime));

            // Code 12/2/0/4 marks the timing start. startTime is never cleared, so every later
            // code 6 or 7 is measured from the most recent 4.
            if (nFrom == 12 && nTo == 2 && nFunc == 0 && nCode == 4) {
                startTime = System.currentTimeMillis();
            }

            if (nFrom == 12 && nTo == 2 && nFunc == 0 && (nCode == 6 || nCode == 7)) {

                stopTime = System.currentTimeMillis();
                if (startTime > 0 && stopTime > startTime) {

                    // Integer division truncates: 2500 ms gives 2, while anything under 1000 ms
                    // gives 0 and leaves out both totaltime and totalbytes.
                    long lTimeCost = (stopTime - startTime) / 1000;// 换算为 秒
                    if (lTimeCost > 0) {
                        postJson.put("totaltime", Long.toString(lTimeCost));
                        postJson.put("totalbytes", Long.toString(totalBytes));
                    }

                }
            }

            // The target version is added for codes 4 through 7 of 12/2/0. The server ip goes with
            // 12/99/2 codes 2 to 4, and the HTTP response with code 3 only.
            if (nFrom == 12 && nTo == 2 && nFunc == 0 && (nCode >= 4 && nCode <= 7)) {
                postJson.put("apktversion", getAPKTargetVersion());
            }

            if (nFrom == 12 && nTo == 99 && nFunc == 2 && (nCode >= 2 && nCode <= 4)) {
                postJson.put("serverip", getServerIP());
            }

            if (nFrom == 12 && nTo == 99 && nFunc == 2 && (nCode == 3)) {
                postJson.put("httpresponse", getStrHttpResCode());
            }

            if (strMsg.length() > 0) {
                postJson.put("msg", strMsg);
            }

        } catch (JSONException e) {
            // A JSON failure is only logged; the object built so far is still sent.
            getLogger().error("get EventSubmit info json error:[" + e.getMessage() + "]");
        }

        final String strContent = postJson.toString();

        getLogger().debug("submit Code == " + strEventCode);

        // The submit URL is chosen once: UpgradeUtility.m_dataSubmitUrl if it is set and
        // non-empty, else the built-in default. Later changes to that field are not picked up
        // until a new EventSubmit resets the flag.
        if (!m_bInitSubmitUrl) {
            m_strSubmitUrl = UpgradeUtility.m_dataSubmitUrl;
            if (null == m_strSubmitUrl || 0 == m_strSubmitUrl.length()) {
                m_strSubmitUrl = "http://submit.example:8080/launchersubmit/eventInfoSubmit";
            }
            getLogger().debug("submit url : " + m_strSubmitUrl);
            m_bInitSubmitUrl = true;
        }
        OkHttpUtil okHttpUtil = OkHttpUtil.getInstance();
        // The send is handed to OkHttpUtil asynchronously, with the event code passed alongside
        // the JSON body.
        okHttpUtil.sendSubmitAsync(m_strSubmitUrl, strEventCode, strContent);

        // Incremented only after the send is handed off, so the first report carries sequence 0.
        nSeqID++;

    }

    public void setAPKCurrentVersion(String strAPKCurrentVersion) {
        this.strCurrentVersion = strAPKCurrentVersion;
    }

    public void setAPKTargetVersion(String strAPKTargetVersion) {
        this.strTargetVersion = strAPKTargetVersion;
    }

    /**
     * The byte count is reported only with a timed stop event, alongside totaltime.
     */
    public void setDownloadBytes(long lTotalBytes) {
        totalBytes = lTotalBytes;
    }

    public void setPackageName(String strPackageName) {
        this.strPackageName = strPackageName;
    }

    public void setServerIP(String strServerIP) {
        this.strServerIP = strServerIP;
    }

    public void setStrAppID(String strAppID) {
        this.strAppID = strAppID;
    }

    public void setStrChannelID(String strChannelID) {
        this.strChannelID = strChannelID;
    }

    public void setStrHttpResCode(String strHttpResCode) {
        this.strHttpResCode = strHttpResCode;
    }

    public void setStrSessionID(String strSessionID) {
        this.strSessionID = strSessionID;
    }

    /**
     * Manufacturer, model and API level are read once, the first time a context is present, while
     * the network type is re-read on every call. Manufacturer and model are later joined with no
     * separator in the device field.
     */
    public void updateEventInfo() {
        if (0 == lLastGetDeviceInfo && null != appContext) {
            m_strManufacturer = Build.MANUFACTURER;
            m_strModel = Build.MODEL;
            m_nAPILevel = CommonUtility.getAndroidVersion();
            lLastGetDeviceInfo = System.currentTimeMillis();
        }
        getNetworkType();
    }
}
