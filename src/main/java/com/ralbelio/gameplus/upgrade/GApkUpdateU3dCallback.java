/*
 * Forwards upgrade callbacks to a Unity object. Each method packs its arguments into a JSON object
 * with a code, a msg and, in onDownloadChange, a data object. It then sends the string through
 * UnityPlayer.UnitySendMessage to the object named in Init, using the callback's own name as the
 * Unity method name. Init must run before any callback, because the object name starts out null.
 */
package com.ralbelio.gameplus.upgrade;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class GApkUpdateU3dCallback
  implements GApkUpdateCallback
{
  /**
   * Used only by onUpgradeInfoResult; the other methods log through android.util.Log under TAG.
   */
  private static Logger logger = Logger.getLogger(GApkUpdateU3dCallback.class);
  private String myUnityObj = null;
  /**
   * Same tag as the wrapper class, so both classes' messages show up together in logcat.
   */
  private static String TAG = "U3DWRAP";

  public void Init(String f_strUnityObj)
  {
    Log.v(TAG, "call Init,in[" + f_strUnityObj + "]");
    this.myUnityObj = f_strUnityObj;
    Log.v(TAG, "end call Init");
  }

  @Override
  public void onDownloadCancel()
  {
    Log.v(TAG, "call onDownloadCancel");
    // Start and cancel style events always send code 0 with an empty msg.
    JSONObject result = new JSONObject();
    try
    {
      result.put("code", 0);
      result.put("msg", "");
    }
    catch (JSONException e) {
      // A JSONException is only printed; the object as built so far is still sent.
      e.printStackTrace();
    }

    String strResult = result.toString();
    Log.v(TAG, "end call onDownloadCancel,Result[" + strResult + "]");
    UnityPlayer.UnitySendMessage(this.myUnityObj, "onDownloadCancel", 
      strResult);
  }

  /**
   * Progress goes in a nested data object: onDownloadChange(512, 2048) sends code 0, an empty msg,
   * and data with progress 512 and total 2048. This callback writes nothing to the log.
   */
  @Override
  public void onDownloadChange(long f_lProgress, long f_lTotal)
  {
    JSONObject result = new JSONObject(); JSONObject data = new JSONObject();
    try {
      result.put("code", 0);
      result.put("msg", "");
      data.put("progress", f_lProgress);
      data.put("total", f_lTotal);

      result.put("data", data);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String strResult = result.toString();

    UnityPlayer.UnitySendMessage(this.myUnityObj, "onDownloadChange", 
      strResult);
  }

  /**
   * Success maps to code 1 and failure to code 0, and the error text is sent as msg either way.
   */
  @Override
  public void onDownloadFinish(boolean f_bIsSuc, String f_strErrorInfo)
  {
    Log.v(TAG, "call onDownloadFinish");
    JSONObject result = new JSONObject();
    try
    {
      if (f_bIsSuc)
        result.put("code", 1);
      else {
        result.put("code", 0);
      }
      result.put("msg", f_strErrorInfo);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String strResult = result.toString();
    Log.v(TAG, "end call onDownloadFinish,Result[" + strResult + "]");
    UnityPlayer.UnitySendMessage(this.myUnityObj, "onDownloadFinish", 
      strResult);
  }

  @Override
  public void onDownloadStart()
  {
    Log.v(TAG, "call onDownloadStart");
    JSONObject result = new JSONObject();
    try
    {
      result.put("code", 0);
      result.put("msg", "");
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    String strResult = result.toString();
    Log.v(TAG, "end call onDownloadStart,Result[" + strResult + "]");
    UnityPlayer.UnitySendMessage(this.myUnityObj, "onDownloadStart", 
      strResult);
  }

  /**
   * Errors go out with code 0 and the error text in msg.
   */
  @Override
  public void onError(String f_strErrorInfo)
  {
    Log.v(TAG, "call onError");
    JSONObject result = new JSONObject();
    try
    {
      result.put("code", 0);
      result.put("msg", f_strErrorInfo);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    String strResult = result.toString();
    Log.v(TAG, "end call onError,Result[" + strResult + "]");
    UnityPlayer.UnitySendMessage(this.myUnityObj, "onError", strResult);
  }

  /**
   * Uses the same code mapping as onDownloadFinish: 1 for success, 0 otherwise.
   */
  @Override
  public void onMD5CheckFinish(boolean f_bIsSuc, String f_strErrorInfo)
  {
    Log.v(TAG, "call onMD5CheckFinish");
    JSONObject result = new JSONObject();
    try
    {
      if (f_bIsSuc)
        result.put("code", 1);
      else {
        result.put("code", 0);
      }
      result.put("msg", f_strErrorInfo);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String strResult = result.toString();
    Log.v(TAG, "end call onMD5CheckFinish,Result[" + strResult + "]");
    UnityPlayer.UnitySendMessage(this.myUnityObj, "onMD5CheckFinish", 
      strResult);
  }

  @Override
  public void onMD5CheckStart()
  {
    Log.v(TAG, "call onMD5CheckStart");
    JSONObject result = new JSONObject();
    try
    {
      result.put("code", 0);
      result.put("msg", "");
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    String strResult = result.toString();
    Log.v(TAG, "end call onMD5CheckStart,Result[" + strResult + "]");
    UnityPlayer.UnitySendMessage(this.myUnityObj, "onMD5CheckStart", 
      strResult);
  }

  /**
   * The info text is sent as msg with code 0.
   */
  @Override
  public void onResetDownload(String f_strInfo)
  {
    Log.v(TAG, "call onResetDownloads");
    JSONObject result = new JSONObject();
    try
    {
      result.put("code", 0);
      result.put("msg", f_strInfo);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    String strResult = result.toString();
    Log.v(TAG, "end call onResetDownload,Result[" + strResult + "]");
    UnityPlayer.UnitySendMessage(this.myUnityObj, "onResetDownload", 
      strResult);
  }

  /**
   * The result integer is passed through unchanged as code, whereas the other callbacks fix code
   * at 0 or 1.
   */
  @Override
  public void onUpgradeInfoResult(int result, String msg)
  {
    Log.v(TAG, "call onUpgradeInfoResult");
    logger.debug("u3dcallback: onUpgradeInfoResult: " + result);
    JSONObject result_json = new JSONObject();
    try {
      result_json.put("code", result);
      result_json.put("msg", msg);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String strResult = result_json.toString();

    Log.v(TAG, "end call onUpgradeInfoResult,Result[" + strResult + "]");

    UnityPlayer.UnitySendMessage(this.myUnityObj,"onUpgradeInfoResult",
            strResult);
  }
}
