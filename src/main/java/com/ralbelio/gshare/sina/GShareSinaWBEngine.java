/*
 * Turns a shared media object into a Sina Weibo SDK message, sends it through the Weibo app, and
 * reports the outcome to a listener and to GShareDataSubmitMgr. onCreate must run before share: it
 * stores the context and platform config, then installs the SDK with an AuthInfo built from the
 * app key and the static redirect URL. share creates and registers a WbShareHandler once per
 * engine and checks the app key and that the Weibo app is installed. It then fills a
 * WeiboMultiMessage from one of four media types and hands it to the handler. The result comes
 * back through onActivityResult, which maps the response code to the success, cancel or fail
 * method; each of these notifies the listener stored by the latest share call and submits a
 * matching status code.
 */
package com.ralbelio.gshare.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralbelio.gshare.GShareBaseEngine;
import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformConfig;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKVideoMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareBitmapUtils;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

public class GShareSinaWBEngine extends GShareBaseEngine
{
    /**
     * Created on the first share that finds m_platform set, then reused by every later share of
     * this engine; it stays bound to the activity of that first share.
     */
    private WbShareHandler m_sinaWBShareHandler;

    private Activity m_activity;
    private Context m_context;

    /**
     * Holds the listener of the most recent share call only; a second share before the first
     * result arrives makes the first result report to the second listener.
     */
    private GShareListener m_shareListener;
    private GSharePlatformConfig.GShareSinaWBPlatform m_platform;
    private AuthInfo m_authInfo;
    /**
     * Passed as the scope argument when AuthInfo is built in onCreate.
     */
    private final String SCOPE = null;
    /**
     * Static, so one value serves every engine; it is read only when onCreate builds AuthInfo.
     */
    private static String sm_strRedirctUrl = "https://api.weibo.com/oauth2/default.html";

    /**
     * Must be called before onCreate to affect an engine; engines created earlier keep the URL
     * they already read.
     */
    public static void setRedirctUrl(String strRedirctUrl)
    {
        sm_strRedirctUrl = strRedirctUrl;
    }

    @Override
    public void onActivityResult(int i_iRequestCode, int i_iResultCode, Intent i_intent)
    {
        // Other request codes are ignored, and so is a null intent, so neither the listener nor
        // the submit manager hears about them.
        if (i_iRequestCode == 1)
        {
            if (i_intent == null)
            {
                return;
            }

            Bundle bundle = i_intent.getExtras();
            GShareBaseUtility.doLogger("into onActivityResult. requestCode = " + i_iRequestCode
                    + ", resultCode = " + i_iResultCode + ",bundle = " + bundle);
            if (bundle != null)
            {
                // A missing key gives -1, which falls to default and reports nothing. Example:
                // code 2 hands the whole bundle to onWbShareFail, which reads the code and error
                // string from it again.
                int iErrCode = bundle.getInt("_weibo_resp_errcode", -1);
                switch (iErrCode)
                {
                    case 0:
                        onWbShareSuccess();
                        break;
                    case 1:
                        onWbShareCancel();
                        break;
                    case 2:
                        onWbShareFail(bundle);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Context i_context, GSharePlatformConfig.GSharePlatform i_platform)
    {
        m_context = i_context;
        // The cast requires a Sina Weibo platform config; any other GSharePlatform subtype throws
        // ClassCastException here.
        m_platform = (GSharePlatformConfig.GShareSinaWBPlatform)i_platform;
        
        // The redirect URL is captured now, so a later setRedirctUrl call does not change this
        // engine's AuthInfo.
        m_authInfo = new AuthInfo(m_context, m_platform.getAppKey(), sm_strRedirctUrl, SCOPE);

        // Runs before any WbShareHandler is created, because share needs m_platform and only
        // creates the handler after this method has set it.
        WbSdk.install(m_context, m_authInfo);
    }

    /**
     * Reads m_platform for the platform type, so onCreate must have run; the canceled code is
     * submitted whether or not a listener is set.
     */
    public void onWbShareCancel()
    {
        GShareBaseUtility.doLogger("sina weibo share canceled.");
        if (m_shareListener != null)
        {
            m_shareListener.onCancel(m_platform.getPlatformType());
        }

        GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_CANCELED_CODE);
    }

    /**
     * Example: code 2 with error string "busy" gives "error code is: 2 error msg is: busy"; a
     * missing error string is concatenated as "null".
     */
    public void onWbShareFail(Bundle i_bundleResponse)
    {
        String strError = "error code is: " + i_bundleResponse.getInt("_weibo_resp_errcode", -1) 
                + " error msg is: " + i_bundleResponse.getString("_weibo_resp_errstr");
        GShareBaseUtility.doLogger("sina weibo share error, " + strError);
        if (m_shareListener != null)
        {
            m_shareListener.onError(m_platform.getPlatformType(), strError);
        }

        // The text is stored before the failure code is submitted; every failure path in this
        // class uses that order.
        GShareDataSubmitMgr.getInstance().setMsg(strError);
        GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
    }

    public void onWbShareSuccess()
    {
        GShareBaseUtility.doLogger("sina weibo share complete.");
        if (m_shareListener != null)
        {
            m_shareListener.onComplete(m_platform.getPlatformType());
        }

        GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_SUCCEED_CODE);
    }

    @Override
    public void share(Activity i_activity, GShareBaseMedia i_shareMedia, GShareListener i_shareListener)
    {
        m_activity = i_activity;
        // Stored so the later callbacks from onActivityResult reach this listener.
        m_shareListener = i_shareListener;

        // Creation happens at most once; later calls, even with a different activity, keep the
        // first handler.
        if (m_platform != null && m_sinaWBShareHandler == null)
        {
            m_sinaWBShareHandler = new WbShareHandler(m_activity);
            if (null != m_sinaWBShareHandler)
            {
                m_sinaWBShareHandler.registerApp();
            }
        }

        // A null app key ends the share before any message is built: the listener gets the text
        // and the failure code is submitted.
        if (m_platform.getAppKey() == null)
        {
            String strTmp = "新浪微博平台暂未设置其APPID相关信息，导致分享失败。";
            GShareLogUtils.e(strTmp);

            if (m_shareListener != null)
            {
                m_shareListener.onError(m_platform.getPlatformType(), strTmp);
            }

            GShareDataSubmitMgr.getInstance().setMsg(strTmp);
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
            return;
        }

        if (m_context != null)
        {
            String strLog = "into sina weibo share engine share API, current package name is:" + m_context.getPackageName()
                    + ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context)
                    + ", sina weibo app key is:" + m_platform.getAppKey();
            // Diagnostic log of package name, signature MD5 and app key; it has no effect on the
            // share.
            GShareBaseUtility.doLogger(strLog);
        }

        if (null == m_sinaWBShareHandler)
        {
            String strTmp = "创建IWeiboShareAPI实例失败，当前应用可能未在新浪微博接入平台审核通过。";
            GShareLogUtils.e(strTmp);

            if (m_shareListener != null)
            {
                m_shareListener.onError(m_platform.getPlatformType(), strTmp);
            }

            GShareDataSubmitMgr.getInstance().setMsg(strTmp);
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
        }

        // if weibo app isn't installed, do a callback to caller
        if (!m_sinaWBShareHandler.isWbAppInstalled())
        {
            if (m_shareListener != null)
            {
                m_shareListener.onError(m_platform.getPlatformType(), "新浪微博APP未安装。");
            }

            GShareDataSubmitMgr.getInstance().setMsg("新浪微博APP未安装。");
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
            GShareLogUtils.e("sina weibo not install");
            return;
        }

        // Exactly one of the media branches below fills the message; any other media type reports
        // an error and returns without sending.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        if (i_shareMedia instanceof GShareWebMedia)
        {
            GShareWebMedia sinaMedia = (GShareWebMedia)i_shareMedia;

            WebpageObject webMediaObject = new WebpageObject();
            // Each web page object gets a fresh GUID from the SDK as its identifier.
            webMediaObject.identify = Utility.generateGUID();
            webMediaObject.title = sinaMedia.getTitle();
            webMediaObject.description = sinaMedia.getDescription();

            webMediaObject.setThumbImage(sinaMedia.getThumb());
            webMediaObject.actionUrl = sinaMedia.getWebPageUrl();
            weiboMessage.mediaObject = webMediaObject;
        }
        else if (i_shareMedia instanceof GShareTextMedia)
        {
            GShareTextMedia sinaMedia = (GShareTextMedia)i_shareMedia;

            TextObject textObject = new TextObject();
            textObject.text = sinaMedia.getText();
            weiboMessage.textObject = textObject;
        }
        else if (i_shareMedia instanceof GShareVendorSDKImageMedia)
        {
            GShareVendorSDKImageMedia sinaMedia = (GShareVendorSDKImageMedia)i_shareMedia;

            // The name is the current time in milliseconds, e.g. a share at 123456 ms writes
            // 123456.jpg, so shares made in different milliseconds do not overwrite each other.
            String strPictureFileName = System.currentTimeMillis() + ".jpg";
            String strPicturePath = "";
            try
            {
                strPicturePath = m_context.getExternalFilesDir(null).toString() + "/" + strPictureFileName;
            } 
            catch (Exception e_exception)
            {
                // The exception is only logged and the share goes on with the image branch.
                GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e_exception.getMessage());
            }
            File fileSaveImage = new File(strPicturePath);
            // A file already at that path is deleted before the bitmap is written to it.
            if (fileSaveImage.exists())
            {
                fileSaveImage.delete();
            }
            GShareBaseUtility.doLogger("sina share, save image path is:" + strPicturePath);
            GShareBitmapUtils.saveBitmapFile(m_context, sinaMedia.getImage(), strPicturePath, strPictureFileName);

            ImageObject mediaObject = new ImageObject();
            // The image object is built from the same bitmap that was just saved, not from the
            // file path.
            mediaObject.setImageObject(sinaMedia.getImage());
            weiboMessage.imageObject = mediaObject;
        }
        else if (i_shareMedia instanceof GShareVendorSDKVideoMedia)
        {
            GShareVendorSDKVideoMedia sinaMedia = (GShareVendorSDKVideoMedia)i_shareMedia;

            // The video URL is used as a local file path; only an existing regular file is wrapped
            // as a file URI, otherwise the share fails with an error.
            File videoFile = new File(sinaMedia.getVideoUrl());
            if(videoFile.exists() && videoFile.isFile())
            {
                VideoSourceObject mediaObject = new VideoSourceObject();
                mediaObject.videoPath = Uri.fromFile(videoFile);
                weiboMessage.videoSourceObject = mediaObject;
            }
            else
            {               
                if (m_shareListener != null)
                {
                    m_shareListener.onError(m_platform.getPlatformType(), "媒体资源为空。");
                }
                
                GShareDataSubmitMgr.getInstance().setMsg("媒体资源为空。");
                GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
                return;
            }

            TextObject textObject = new TextObject();
            // A null description becomes empty text, so a video message always carries a text
            // object as well.
            if (sinaMedia.getDescription() == null)
                textObject.text = "";
            else
                textObject.text = sinaMedia.getDescription();
            weiboMessage.textObject = textObject;
        }
        else
        {
            if (m_shareListener != null)
            {
                m_shareListener.onError(m_platform.getPlatformType(), "不支持的媒体类型。");
            }

            GShareDataSubmitMgr.getInstance().setMsg("不支持的媒体类型。");
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
            return;
        }

        // The outcome is not returned here; it reaches this engine later through onActivityResult.
        m_sinaWBShareHandler.shareMessage(weiboMessage, false);
    }
}
