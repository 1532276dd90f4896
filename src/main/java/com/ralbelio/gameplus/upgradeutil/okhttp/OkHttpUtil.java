package com.ralbelio.gameplus.upgradeutil.okhttp;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One shared okhttp client for the upgrade SDK: the version check and the APK download use
 * getClient(), and sendSubmitAsync posts event reports in the background.
 */
public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static OkHttpUtil _instance = null;

    private final OkHttpClient mClient;

    private OkHttpUtil() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpUtil getInstance() {
        if (_instance == null) {
            _instance = new OkHttpUtil();
        }
        return _instance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * Posts one event report without waiting: the body is the JSON content with "eventcode"
     * added (content that is not a JSON object is posted as it is). The answer is only logged.
     */
    public void sendSubmitAsync(String strUrl, final String strEventCode, String strContent) {
        String strBody = strContent;
        try {
            strBody = new JSONObject(strContent).put("eventcode", strEventCode).toString();
        } catch (JSONException e) {
            Log.w(TAG, "event " + strEventCode + " content is not a JSON object, posted as it is");
        }
        Request request;
        try {
            request = new Request.Builder().url(strUrl).post(RequestBody.create(strBody, JSON)).build();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad submit url [" + strUrl + "]: " + e.getMessage());
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "submit " + strEventCode + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "submit " + strEventCode + " answered " + response.code());
                response.close();
            }
        });
    }
}
