package com.ralbelio.gshare.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * App and environment helpers of the share SDK: logging, signature MD5, channel ID from the
 * manifest meta-data, resource ids, version name, asset and HTTP text files, and checks that a
 * class is present or an activity declared.
 */
public class GShareBaseUtility
{
    private static final String TAG = "GShare";
    private static final String CHANNEL_ID_META_DATA_NAME = "channel_id";
    private static final int HTTP_TIMEOUT_MS = 10 * 1000;

    public static void doLogger(String strMsg)
    {
        Log.i(TAG, String.valueOf(strMsg));
    }

    /**
     * Lower-case hex MD5 of the app's first signing certificate, the form the vendor platforms
     * register; "" when it cannot be read.
     */
    public static String getSignatureMD5(Context context)
    {
        if (context == null)
        {
            return "";
        }

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length == 0)
            {
                return "";
            }

            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            doLogger("get signature md5 failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * The application meta-data "channel_id" as text (a number written there is read back as
     * its digits); null when absent.
     */
    public static String getChannelID(Context context)
    {
        if (context == null)
        {
            return null;
        }

        try
        {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null)
            {
                return null;
            }

            Object value = metaData.get(CHANNEL_ID_META_DATA_NAME);
            return (value == null) ? null : String.valueOf(value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            doLogger("get channel id failed: " + e.getMessage());
            return null;
        }
    }

    public static int getResourceId(Context context, String strName, String strType, String strPackageName)
    {
        return context.getResources().getIdentifier(strName, strType, strPackageName);
    }

    /**
     * versionName of the installed app; "" when it cannot be read.
     */
    public static String getLocalVersionName(Context context)
    {
        try
        {
            String strVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return (strVersionName == null) ? "" : strVersionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            doLogger("get local version name failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Whole UTF-8 text of a file in the app's assets; null when it cannot be read.
     */
    public static String readTxtFileInAssets(Context context, String strFileName)
    {
        try (InputStream in = context.getAssets().open(strFileName))
        {
            return readAll(in);
        }
        catch (IOException e)
        {
            doLogger("read assets file " + strFileName + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Body of an HTTP GET of the URL as UTF-8 text; null on any failure or a status other than
     * 200. It blocks, so it must run off the main thread.
     */
    public static String downloadTxtFile(String strUrl)
    {
        if (strUrl == null)
        {
            return null;
        }

        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(strUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                doLogger("download " + strUrl + " failed, response code is:" + connection.getResponseCode());
                return null;
            }

            try (InputStream in = connection.getInputStream())
            {
                return readAll(in);
            }
        }
        catch (Exception e)
        {
            doLogger("download " + strUrl + " failed: " + e.getMessage());
            return null;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    public static boolean isClassExist(String strClassName)
    {
        try
        {
            Class.forName(strClassName);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * True when the activity class is declared in this app's manifest.
     */
    public static boolean isActivityExist(Context context, String strActivityClassName)
    {
        if (context == null)
        {
            return false;
        }

        try
        {
            context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), strActivityClassName), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    private static String readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int nRead;
        while ((nRead = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, nRead);
        }
        return out.toString("UTF-8");
    }
}
