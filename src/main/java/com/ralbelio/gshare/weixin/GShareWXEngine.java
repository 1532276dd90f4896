/*
 * Shares content to WeChat through the Tencent open SDK. onCreate builds the API object from the
 * configured app ID and registers it. share then checks the app ID, that WeChat is installed and
 * that the API exists. It turns one of five media types into a WXMediaMessage, shrinks an
 * oversized thumbnail, stamps a transaction id and sends the request. The reply comes back through
 * the handler from getWXEventHandler, which drops replies whose transaction differs from the last
 * one sent and passes send results to onShareCallback. onCreate must run before isInstall or
 * share, because m_wxApi and m_platform are only set there.
 */
package com.ralbelio.gshare.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralbelio.gshare.GShareBaseEngine;
import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformConfig;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKMusicMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKVideoMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareBitmapUtils;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class GShareWXEngine extends GShareBaseEngine {

    /**
     * Created in onCreate and null before it, so every SDK call here depends on onCreate having
     * run first.
     */
    private                 IWXAPI                                          m_wxApi;
    private                 GSharePlatformConfig.GShareWeiXinPlatform       m_platform;
    private                 Context                                         m_context;
    private                 Activity                                        m_activtiy;
    /**
     * Holds the transaction id of the most recent request. Each share overwrites it, so a reply to
     * an earlier share that arrives after a later one is ignored.
     */
    private                 String                                          m_lastTransaction = "";
    /**
     * Listener from the latest share call, kept so the asynchronous onShareCallback can report to
     * it; it may be null.
     */
    private                 GShareListener                                  m_shareListener;

    /**
     * Byte limit passed to compressBitmap for the full image: 128 * 1024 = 131072.
     */
    private static          int                         sm_nMaxLenImageSupported = 128 * 1024;
    /**
     * Thumbnail byte limit, 16 * 1024 = 16384. Any thumbData longer than this is recompressed just
     * before sending.
     */
    private static final    int                         sm_nMaxLenThumbSupported = 16 * 1024;

    /**
     * 反馈是否成功安装相关SDK应用
     * @return  true：成功安装，反之为否
     */
    @Override
    public boolean isInstall() {
        // Asks the SDK directly, so it throws if onCreate has not created m_wxApi yet.
        return m_wxApi.isWXAppInstalled();
    }

    /**
     * 构建事务句柄
     * @param info  event info.
     * @return  return transaction handle.
     */
    private String buildTransaction(final String info) {

        // Appends the current millisecond count to the prefix; for example, "text" at count 12345
        // gives "text12345", and a null prefix gives just "12345". Two calls with the same prefix
        // in the same millisecond produce equal ids.
        return ((info == null) ? String.valueOf(System.currentTimeMillis()) : info + System.currentTimeMillis());
    }

    /**
     * 获取当前平台所持有的API接口
     * @return  return platform api instance.
     */
    public IWXAPI getWXApi() {
        return m_wxApi;
    }

    /**
     * Uses the application context for the SDK object so it is not bound to an activity. The cast
     * throws ClassCastException unless the given platform is a GShareWeiXinPlatform.
     */
    @Override
    public void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform) {

        this.m_context  = context;
        this.m_platform = (GSharePlatformConfig.GShareWeiXinPlatform) platform;
        m_wxApi         = WXAPIFactory.createWXAPI(context.getApplicationContext(), m_platform.getAppID());

        // 注册应用
        m_wxApi.registerApp(m_platform.getAppID());
    }

    /**
     * Requests started by WeChat are ignored in onReq; only onResp does work.
     */
    private IWXAPIEventHandler  m_wxAPIEventHandler = new IWXAPIEventHandler() {
        @Override public void onReq(BaseReq baseReq) {
        }

        @Override public void onResp(BaseResp baseResp) {

            // 检查事务句柄是否有效, 若无效. 直接丢弃.
            if (!m_lastTransaction.equals(baseResp.transaction)) {
                return;
            }

            // Only send-message replies are handled; every other reply type reaches default and is
            // dropped.
            switch (baseResp.getType()) {
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    onShareCallback((SendMessageToWX.Resp) baseResp);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Exposes the handler so SDK replies can reach onResp and, from there, onShareCallback. If it
     * is never handed to the SDK, no share result is ever reported.
     */
    public IWXAPIEventHandler getWXEventHandler() {

        return m_wxAPIEventHandler;
    }

    /**
     * Maps the reply's errCode to one of three outcomes. Each outcome logs, calls the listener
     * when one is set and submits a success, canceled or failed code to GShareDataSubmitMgr.
     */
    protected void onShareCallback(final SendMessageToWX.Resp resp) {

        switch (resp.errCode) {

            case BaseResp.ErrCode.ERR_OK:
                GShareBaseUtility.doLogger("weixin share complete.");
                if (m_shareListener != null) {
                    m_shareListener.onComplete(this.m_platform.getPlatformType());
                }
                GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_SUCCEED_CODE);
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:

                GShareBaseUtility.doLogger("weixin share canceled.");
                if (m_shareListener != null) {
                    m_shareListener.onCancel(this.m_platform.getPlatformType());
                }
                GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_CANCELED_CODE);
                break;

            default: {
                // Builds the error text; for example, errCode -3 with errStr "x" gives "weixin
                // share error (-3):x".
                CharSequence displayMsg = TextUtils.concat("weixin share error (",
                        String.valueOf(resp.errCode),
                        "):",
                        resp.errStr);

                GShareBaseUtility.doLogger("weixin share error, " + displayMsg.toString());
                if (m_shareListener != null) {
                    m_shareListener.onError(this.m_platform.getPlatformType(), displayMsg.toString());
                }
                // The message is set before the failed code is submitted, so the submission
                // carries the error text.
                GShareDataSubmitMgr.getInstance().setMsg(displayMsg.toString());
                GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
                break;
            }
        }
    }

    /**
     * Runs the checks in a fixed order and returns at the first failure after reporting it to the
     * listener and to GShareDataSubmitMgr. Success or cancel is not reported here; it only arrives
     * later through onShareCallback.
     */
    @Override
    public void share(Activity activity, GShareBaseMedia shareMedia, GShareListener shareListener) {

        this.m_activtiy     = activity;
        this.m_shareListener= shareListener;

        // Only a null app ID is rejected here; an empty one goes on to the later checks.
        if(m_platform.getAppID() == null){

            GShareLogUtils.e("微信平台暂未设置其APPID相关信息，导致分享失败。");
            if(shareListener != null){
                shareListener.onError(this.m_platform.getPlatformType(), "微信平台暂未设置其APPID相关信息，导致分享失败。");
            }

            GShareDataSubmitMgr.getInstance().setMsg("微信平台暂未设置其APPID相关信息，导致分享失败。");
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
            return;
        }

        // Logs the package name, signature MD5 and app ID, the values that identify this app to
        // WeChat, to help diagnose failed shares.
        if (this.m_context != null) {
            GShareBaseUtility.doLogger("into weixin share engine share API, current package name is:"
                    + m_context.getPackageName()
                    + ", app signature is: "
                    + GShareBaseUtility.getSignatureMD5(this.m_context)
                    + ", weixin app id is:"
                    + m_platform.getAppID());
        }

        // isInstall uses m_wxApi, so this check runs on the API created in onCreate.
        if (!isInstall()) {

            if (shareListener != null) {
                shareListener.onError(this.m_platform.getPlatformType(), "微信APP未安装。");
            }

            GShareDataSubmitMgr.getInstance().setMsg("微信APP未安装。");
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);

            //Trace日志
            GShareLogUtils.e("微信APP未安装。");

            return;
        }

        if (m_wxApi == null) {
            GShareLogUtils.e("创建IWXAPI实例失败，当前应用可能未在腾讯微信接入平台审核通过。");
            if(shareListener != null){
                shareListener.onError(this.m_platform.getPlatformType(), "创建IWXAPI实例失败，当前应用可能未在腾讯微信接入平台审核通过。");
            }

            GShareDataSubmitMgr.getInstance().setMsg("创建IWXAPI实例失败，当前应用可能未在腾讯微信接入平台审核通过。");
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
            return;
        }

        // Each media branch below fills mediaObject and the text fields, and sets the prefix for
        // the transaction id.
        WXMediaMessage shareMessage = new WXMediaMessage();
        String transactionName = "";

        if (shareMedia instanceof GShareWebMedia) {

            // 设置Titile Label, Description, Thumb与WebPage URL相关信息.
            GShareWebMedia  webMedia = (GShareWebMedia) shareMedia;
            WXWebpageObject webPage  = new WXWebpageObject();

            webPage.webpageUrl      = webMedia.getWebPageUrl();
            shareMessage.mediaObject= webPage;
            shareMessage.title      = webMedia.getTitle();
            shareMessage.description= webMedia.getDescription();

            // 配置Thumb信息.
            shareMessage.thumbData  = GShareBitmapUtils.bitmap2Bytes(webMedia.getThumb());

            transactionName         = "webpage";

        } else if (shareMedia instanceof GShareTextMedia) {

            // 设置分享文本类型, 并设置显示内容与描述.
            GShareTextMedia textMedia   = (GShareTextMedia) shareMedia;
            WXTextObject    textObject  = new WXTextObject();

            textObject.text             = textMedia.getText();
            shareMessage.mediaObject    = textObject;
            shareMessage.description    = textMedia.getText();

            transactionName             = "text";

        } else if (shareMedia instanceof GShareVendorSDKImageMedia) {

            // 设置分享图片类型, 并配置缩略图, 实际大小信息.
            GShareVendorSDKImageMedia imageMedia    = (GShareVendorSDKImageMedia) shareMedia;
            // The file is named after the current millisecond count, for example "12345.jpg".
            String                    fileName      = System.currentTimeMillis() + ".jpg";
            String                    imagePath     = "";

            // If the external files directory cannot be read, the exception is logged and the path
            // stays empty; saving is still attempted with it.
            try {
                imagePath = this.m_context.getExternalFilesDir(null).toString() + "/" + fileName;
            } catch (Exception ex) {
                imagePath = "";
                GShareBaseUtility.doLogger("get external files dir failed. Exception message is : "
                        + ex.getMessage());
            }

            // print Log.
            GShareBaseUtility.doLogger("WX share, save image path is:" + imagePath);

            // A copy of the image is saved to a file before it is compressed and recycled below.
            GShareBitmapUtils.saveBitmapFile(this.m_context, imageMedia.getImage(), imagePath, fileName);

            WXImageObject imageObject   = new WXImageObject();
            // The full image is compressed against the 128 KiB limit held in
            // sm_nMaxLenImageSupported.
            imageObject.imageData       = GShareBitmapUtils.compressBitmap(imageMedia.getImage(),
                    sm_nMaxLenImageSupported);
            shareMessage.mediaObject    = imageObject;

            // 配置缩略图相关信息, 使用完毕之后手工释放Bitmap.
            Bitmap  bitmap              = imageMedia.getImage();
            int     width               = bitmap.getWidth();
            int     height              = bitmap.getHeight();
            int     thumbnailWidth      = 200;
            // Keeps the aspect ratio at a fixed width of 200. For example, 1000x500 has ratio 2.0
            // and gives height 100, while 500x1000 has ratio 0.5 and gives height 400.
            int     thumbnailHeight     = (int)(thumbnailWidth / (float)((double)width / height));

            Bitmap  thumbnail_bitmap    = Bitmap.createScaledBitmap(imageMedia.getImage(), thumbnailWidth, thumbnailHeight, true);

            shareMessage.thumbData      = GShareBitmapUtils.bitmap2Bytes(thumbnail_bitmap);
            shareMessage.title          = imageMedia.getTitle();
            shareMessage.description    = imageMedia.getDescription();

            // 回收分配的Bitmap
            thumbnail_bitmap.recycle();
            imageMedia.getImage().recycle();

            transactionName             = "image";

        } else if (shareMedia instanceof GShareVendorSDKMusicMedia) {

            // 设置Title, Description, String Url, Thumb相关信息.
            GShareVendorSDKMusicMedia musicMedia    = (GShareVendorSDKMusicMedia) shareMedia;
            WXMusicObject             musicObject   = new WXMusicObject();

            musicObject.musicUrl                    = musicMedia.getMusicUrl();
            shareMessage.mediaObject                = musicObject;
            shareMessage.title                      = musicMedia.getTitle();
            shareMessage.description                = musicMedia.getDescription();
            shareMessage.thumbData                  = GShareBitmapUtils.bitmap2Bytes(musicMedia.getThumb());

            transactionName                         = "music";

        } else if (shareMedia instanceof GShareVendorSDKVideoMedia) {

            // 设置标题, 描述, Url, Thumb相关信息.
            GShareVendorSDKVideoMedia videoMedia    = (GShareVendorSDKVideoMedia) shareMedia;
            WXVideoObject             videoObject   = new WXVideoObject();

            videoObject.videoUrl                    = videoMedia.getVideoUrl();
            shareMessage.mediaObject                = videoObject;
            shareMessage.title                      = videoMedia.getTitle();
            shareMessage.description                = videoMedia.getDescription();
            shareMessage.thumbData                  = GShareBitmapUtils.bitmap2Bytes(videoMedia.getThumb());

            transactionName                         = "video";

        } else {

            // 不支持的类型
            if (shareListener != null) {
                shareListener.onError(this.m_platform.getPlatformType(), "不支持的媒体类型");
            }

            GShareDataSubmitMgr.getInstance().setMsg("不支持的媒体类型");
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
            return;
        }

        // 检查是否超过thumb bytes限制, 进行压缩处理.
        if (shareMessage.thumbData != null && shareMessage.thumbData.length > sm_nMaxLenThumbSupported) {
            shareMessage.thumbData = GShareBitmapUtils.compressBitmap(shareMessage.thumbData, sm_nMaxLenThumbSupported);
        }

        // 创建Request请求对象
        SendMessageToWX.Req sharedRequest    = new SendMessageToWX.Req();

        sharedRequest.message               = shareMessage;
        // The id is stored in m_lastTransaction before sending, so the reply can be matched in
        // onResp.
        sharedRequest.transaction           = buildTransaction(transactionName);
        m_lastTransaction                   = sharedRequest.transaction;

        // 配置分享的场景. (朋友圈或其他)
        if (this.m_platform.getPlatformType() == GSharePlatformType.WEIXIN_PLATFORM) {
            sharedRequest.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (this.m_platform.getPlatformType() == GSharePlatformType.WEIXIN_CIRCLE_PLATFORM) {
            sharedRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // A false return is reported at once as a failure. A true return only means the request
        // was handed to the SDK; the real outcome arrives later in onResp.
        if (!m_wxApi.sendReq(sharedRequest)) {

            if (shareListener != null) {
                shareListener.onError(this.m_platform.getPlatformType(), "wxapi sendReq failed.");
            }

            GShareDataSubmitMgr.getInstance().setMsg("wxapi sendReq failed.");
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);

            GShareBaseUtility.doLogger("wxapi sendReq failed.");
            GShareLogUtils.e("wxapi sendReq failed.");
        }
    }
}
