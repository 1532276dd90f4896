package com.ralbelio.sdk.datasubmit;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's data-collection SDK (its binary library is not part of this project).
 * A handler holds, per data code, the list of fields that code reports; values set for every code
 * and values set for one code only (the latter win); and the submit URL from its config, a JSON
 * object such as {"url": "http://host/path"}. InvokeSubmitter posts the code's fields and values
 * as JSON, {"code": ..., "type": ..., "data": {field: value, ...}}, to that URL on a background
 * thread; a field with no value is sent as "". Calls return 0 on success and a negative number
 * for an unknown handler, a missing argument or a config it cannot use.
 */
public class GDataSubmitInterface {
    private static final String TAG = "GDataSubmit";
    private static final int ERR_HANDLER = -1;
    private static final int ERR_PARAM = -2;
    private static final int ERR_CONFIG = -3;

    private static final Map<Integer, Submitter> sm_mapHandlers = new HashMap<>();
    private static int sm_nNextHandler = 0;
    private static final ExecutorService sm_sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GDataSubmit-sender");
        thread.setDaemon(true);
        return thread;
    });

    private static class Submitter {
        String m_strUrl;
        final Map<String, Set<String>> m_mapCodeFields = new HashMap<>();
        final Map<String, String> m_mapValues = new HashMap<>();
        final Map<String, Map<String, String>> m_mapCodeValues = new HashMap<>();
    }

    /** Creates a handler; the answer is its id (never -1). */
    public static synchronized int CreateSubmitHandler() {
        int nHandler = sm_nNextHandler++;
        sm_mapHandlers.put(nHandler, new Submitter());
        return nHandler;
    }

    /** Adds a field to the list that the data code reports. */
    public static synchronized int AddOperationDataField(int nHandler, String strCode, String strField) {
        Submitter submitter = sm_mapHandlers.get(nHandler);
        if (submitter == null) {
            return ERR_HANDLER;
        }
        if (isEmpty(strCode) || isEmpty(strField)) {
            return ERR_PARAM;
        }
        submitter.m_mapCodeFields.computeIfAbsent(strCode, k -> new LinkedHashSet<>()).add(strField);
        return 0;
    }

    /** Reads the submit URL from the config (a JSON object with an http or https "url"); 0 when usable. */
    public static synchronized int InitSubmitDataConfig(int nHandler, String strConfig) {
        Submitter submitter = sm_mapHandlers.get(nHandler);
        if (submitter == null) {
            return ERR_HANDLER;
        }
        if (isEmpty(strConfig)) {
            return ERR_PARAM;
        }
        String strUrl;
        try {
            strUrl = new JSONObject(strConfig).optString("url", "");
        } catch (JSONException e) {
            Log.w(TAG, "submit config is not a JSON object: " + e.getMessage());
            return ERR_CONFIG;
        }
        if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
            Log.w(TAG, "submit config names no http(s) url: " + strConfig);
            return ERR_CONFIG;
        }
        submitter.m_strUrl = strUrl;
        Log.i(TAG, "submit url: " + strUrl);
        return 0;
    }

    /** Sets a field's value for every data code. */
    public static synchronized int SetOperationData(int nHandler, String strField, String strValue) {
        Submitter submitter = sm_mapHandlers.get(nHandler);
        if (submitter == null) {
            return ERR_HANDLER;
        }
        if (isEmpty(strField) || strValue == null) {
            return ERR_PARAM;
        }
        submitter.m_mapValues.put(strField, strValue);
        return 0;
    }

    /** Sets a field's value for one data code only; it takes precedence over SetOperationData. */
    public static synchronized int SetDataCodePrivateOperationData(int nHandler, String strCode, String strField,
                                                                   String strValue) {
        Submitter submitter = sm_mapHandlers.get(nHandler);
        if (submitter == null) {
            return ERR_HANDLER;
        }
        if (isEmpty(strCode) || isEmpty(strField) || strValue == null) {
            return ERR_PARAM;
        }
        submitter.m_mapCodeValues.computeIfAbsent(strCode, k -> new HashMap<>()).put(strField, strValue);
        return 0;
    }

    /**
     * Takes the code's fields and their current values now and posts them on the sender thread;
     * 0 once queued. A code without fields or a handler without a usable config sends nothing.
     */
    public static int InvokeSubmitter(int nHandler, int nType, String strCode) {
        final String strUrl;
        final JSONObject body = new JSONObject();
        synchronized (GDataSubmitInterface.class) {
            Submitter submitter = sm_mapHandlers.get(nHandler);
            if (submitter == null) {
                return ERR_HANDLER;
            }
            Set<String> fields = submitter.m_mapCodeFields.get(strCode);
            if (isEmpty(strCode) || fields == null) {
                return ERR_PARAM;
            }
            if (submitter.m_strUrl == null) {
                Log.w(TAG, "no submit config, code " + strCode + " not sent");
                return ERR_CONFIG;
            }
            strUrl = submitter.m_strUrl;
            Map<String, String> codeValues = submitter.m_mapCodeValues.get(strCode);
            Map<String, String> data = new LinkedHashMap<>();
            for (String strField : fields) {
                String strValue = codeValues != null ? codeValues.get(strField) : null;
                if (strValue == null) {
                    strValue = submitter.m_mapValues.get(strField);
                }
                data.put(strField, strValue != null ? strValue : "");
            }
            try {
                body.put("code", strCode);
                body.put("type", nType);
                body.put("data", new JSONObject(data));
            } catch (JSONException e) {
                return ERR_PARAM;
            }
        }
        sm_sender.execute(() -> post(strUrl, body.toString()));
        return 0;
    }

    private static void post(String strUrl, String strBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(strBody.getBytes(StandardCharsets.UTF_8));
            }
            Log.i(TAG, "submitted " + strBody + " -> HTTP " + conn.getResponseCode());
        } catch (IOException e) {
            Log.w(TAG, "submit to " + strUrl + " failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
