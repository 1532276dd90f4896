/*
 * Shares text or local media files by sending an Android send intent straight to a fixed activity
 * inside the target platform's app. getInstance returns a single instance that keeps the first
 * context it is given and caches one component name per supported platform type. share runs three
 * checks in order: the platform must be both configured and known, its app must be installed, and
 * it must accept the media type. A failed check notifies the listener, stores the message and
 * submits a failure code. The intent is then built from the text or from one or more file paths,
 * with images first inserted into the MediaStore. Completion is reported as soon as the activity
 * starts, because no result comes back from the target app.
 */
package com.ralbelio.gshare.system_primal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformConfig;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalImageMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalMusicMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.ralbelio.gshare.util.GShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GShareSystemPrimalEngine
{
    /**
     * Comes from the first getInstance call; contexts passed later are ignored. It is used for
     * install checks, MediaStore inserts and starting the activity.
     */
    private Context m_context = null;
    private static GShareSystemPrimalEngine sm_systemPrimalEngine = null;
    /**
     * Filled by getPlatformComponentName; platform types without a fixed component are never
     * stored and go back through the switch on every lookup.
     */
    private final Map<GSharePlatformType, ComponentName> m_mapComponentName = new HashMap<GSharePlatformType, ComponentName>();

    private GShareSystemPrimalEngine(Context i_context)
    {
        m_context = i_context;
    }

    /**
     * 获取GShareSystemPrimalEngine的唯一实例
     * 
     * @param i_context
     * @return
     */
    public static GShareSystemPrimalEngine getInstance(Context i_context)
    {
        // Only the first call creates the instance, so its context is the one every later share
        // uses.
        if (sm_systemPrimalEngine == null)
        {
            sm_systemPrimalEngine = new GShareSystemPrimalEngine(i_context);
        }
        return sm_systemPrimalEngine;
    }

    /**
     * Returns the fixed package and activity for five platform types and caches each after its
     * first lookup. Any other type returns null, which share treats as an unsupported platform.
     */
    private ComponentName getPlatformComponentName(GSharePlatformType i_platformType)
    {
        ComponentName cnResult = m_mapComponentName.get(i_platformType);
        if (cnResult == null)
        {
            switch (i_platformType)
            {
                case WEIXIN_PLATFORM:
                    cnResult = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                    break;

                case WEIXIN_CIRCLE_PLATFORM:
                    cnResult = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    break;

                case QQ_PLATFORM:
                    cnResult = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    break;

                case QZONE_PLATFORM:
                    cnResult = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
                    break;

                case SINA_WB_PLATFORM:
                    cnResult = new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    break;

                default:
                    return cnResult;
            }

            // Only reached for the five known types, so the cache never holds a null value.
            m_mapComponentName.put(i_platformType, cnResult);
        }

        return cnResult;
    }

    /**
     * Allowed media per platform: WEIXIN takes text, image and video; WEIXIN_CIRCLE takes image
     * only; QQ takes text, video, image and music; QZONE and SINA_WB take text and image; any
     * other type takes nothing. Example: QZONE with a video returns false, and share reports that
     * the platform cannot share it.
     */
    private boolean isPlatformSupportTheMedia(GSharePlatformType i_platformType, GShareBaseMedia i_shareMedia)
    {
        boolean bResult = true;

        switch (i_platformType)
        {
            case WEIXIN_PLATFORM:
                if (i_shareMedia instanceof GShareTextMedia || i_shareMedia instanceof GShareSystemPrimalImageMedia)
                {
                    bResult = true;
                }
                else if (i_shareMedia instanceof GShareSystemPrimalVideoMedia)
                {
                    bResult = true;
                }
                else
                {
                    bResult = false;
                }
                break;

            case WEIXIN_CIRCLE_PLATFORM:
                if (i_shareMedia instanceof GShareSystemPrimalImageMedia)
                {
                    bResult = true;
                }
                else
                {
                    bResult = false;
                }
                break;

            case QQ_PLATFORM:
                if (i_shareMedia instanceof GShareTextMedia || i_shareMedia instanceof GShareSystemPrimalVideoMedia
                        || i_shareMedia instanceof GShareSystemPrimalImageMedia)
                {
                    bResult = true;
                }
                else if (i_shareMedia instanceof GShareSystemPrimalMusicMedia)
                {
                    bResult = true;
                }
                else
                {
                    bResult = false;
                }
                break;

            case QZONE_PLATFORM:
                if (i_shareMedia instanceof GShareTextMedia)
                {
                    bResult = true;
                }
                else if (i_shareMedia instanceof GShareSystemPrimalImageMedia)
                {
                    bResult = true;
                }
                else
                {
                    bResult = false;
                }
                break;

            case SINA_WB_PLATFORM:
                if (i_shareMedia instanceof GShareTextMedia)
                {
                    bResult = true;
                }
                else if (i_shareMedia instanceof GShareSystemPrimalImageMedia)
                {
                    bResult = true;
                }
                else
                {
                    bResult = false;
                }
                break;

            default:
                bResult = false;
                break;
        }

        return bResult;
    }

    public void share(Activity i_activity, GSharePlatformType i_platformType, GShareBaseMedia i_shareMedia, GShareListener i_shareListener)
    {
        // Returns without notifying the listener or submitting anything when there is no context
        // or no media.
        if (m_context == null || i_shareMedia == null)
        {
            return;
        }

        // check params
        GSharePlatformConfig.GSharePlatform platform = GSharePlatformConfig.getPlatform(i_platformType);
        // Both a platform config and a known component are required, so a type configured in
        // GSharePlatformConfig but absent from the component switch is still rejected.
        ComponentName cnPlatformComponent = getPlatformComponentName(i_platformType);
        if (platform == null || cnPlatformComponent == null)
        {
            String strTmp = "暂不支持当前选择的分享平台。平台类型：" + i_platformType;
            GShareLogUtils.e(strTmp);

            if (i_shareListener != null)
            {
                i_shareListener.onError(i_platformType, strTmp);
            }

            GShareBaseUtility.doLogger(strTmp);
            GShareDataSubmitMgr.getInstance().setMsg(strTmp);
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
            return;
        }

        // check is the platform app installed
        if (!GShareUtils.isInstalled(m_context, cnPlatformComponent))
        {
            String strTmp = platform.getRelatedAppName() + "未安装。";
            GShareLogUtils.e(strTmp);

            if (i_shareListener != null)
            {
                i_shareListener.onError(i_platformType, strTmp);
            }

            GShareBaseUtility.doLogger(strTmp);
            GShareDataSubmitMgr.getInstance().setMsg(strTmp);
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
            return;
        }

        // check is the platform support the media
        if (!isPlatformSupportTheMedia(i_platformType, i_shareMedia))
        {
            String strTmp = platform.getPlatformName() + "不支持分享" + i_shareMedia.getMediaName();
            GShareLogUtils.e(strTmp);

            if (i_shareListener != null)
            {
                i_shareListener.onError(i_platformType, strTmp);
            }

            GShareBaseUtility.doLogger(strTmp);
            GShareDataSubmitMgr.getInstance().setMsg(strTmp);
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
            return;
        }

        // The action changes to ACTION_SEND_MULTIPLE below when more than one path is given.
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (i_shareMedia instanceof GShareTextMedia)
        {
            GShareTextMedia shareMedia = (GShareTextMedia)i_shareMedia;
            intent.setType("text/plain");// 纯文本
            intent.putExtra(Intent.EXTRA_TEXT, shareMedia.getText());
        }
        else
        {
            // Any non-text media that passed the support check is cast here to get its paths, MIME
            // type and description.
            GShareSystemPrimalMedia shareMedia = (GShareSystemPrimalMedia)i_shareMedia;
            List<String> listMediaPaths = shareMedia.getMediaPaths();
            // An empty path list notifies the listener but submits no failure code, unlike the
            // checks above.
            if (listMediaPaths.isEmpty())
            {
                if (i_shareListener != null)
                {
                    i_shareListener.onError(i_platformType, "未传入媒体资源。");
                }

                GShareBaseUtility.doLogger("通过系统分享失败，未传入所需分享媒体的路径。");
                return;
            }

            // With one path, a missing file or an image that cannot be decoded notifies the
            // listener as an empty path list does.
            if (1 == listMediaPaths.size())
            {
                intent.setAction(Intent.ACTION_SEND);
                File file = new File(listMediaPaths.get(0));
                Uri uri = null;
                if (file.exists() && file.isFile())
                {
                    // Video and music are sent as file URIs. Images are decoded and inserted into
                    // the MediaStore, which adds a new gallery entry on every share and yields a
                    // content URI, or null when the file is not an image.
                    if (i_shareMedia instanceof GShareSystemPrimalVideoMedia
                            || i_shareMedia instanceof GShareSystemPrimalMusicMedia)
                    {
                        uri = Uri.fromFile(file);
                    }
                    else
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(listMediaPaths.get(0));
                        String strPath = MediaStore.Images.Media.insertImage(m_context.getContentResolver(), bitmap, null, null);
                        uri = strPath == null ? null : Uri.parse(strPath);
                    }
                }
                if (uri == null)
                {
                    if (i_shareListener != null)
                    {
                        i_shareListener.onError(i_platformType, "媒体资源无效。");
                    }

                    GShareBaseUtility.doLogger("通过系统分享失败，媒体文件不存在或无法解码。");
                    return;
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            else
            {
                // Two or more paths are sent as a list under the same EXTRA_STREAM key.
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                // Paths that are not existing files, and images that cannot be decoded, are skipped.
                // If none remain, the intent carries an empty stream list.
                for (String strTmpPath : listMediaPaths)
                {
                    File file = new File(strTmpPath);
                    if (file.exists() && file.isFile())
                    {
                        final Uri uri;
                        if (i_shareMedia instanceof GShareSystemPrimalVideoMedia
                                || i_shareMedia instanceof GShareSystemPrimalMusicMedia)
                        {
                            uri = Uri.fromFile(file);
                        }
                        else
                        {
                            Bitmap bitmap = BitmapFactory.decodeFile(strTmpPath);
                            String strUri = MediaStore.Images.Media.insertImage(m_context.getContentResolver(), bitmap, null, null);
                            // insertImage returns null when the bitmap cannot be stored, and such
                            // paths are left out of the list.
                            if (strUri == null)
                            {
                                continue;
                            }
                            uri = Uri.parse(strUri);
                        }
                        uriList.add(uri);
                    }
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            }

            final String strMediaType = shareMedia.getMediaType();
            // The media object's own MIME type is set after the streams are added; text shares
            // keep text/plain.
            intent.setType(strMediaType);
            // WEIXIN, QQ, SINA_WB and QZONE receive the description as EXTRA_TEXT. WEIXIN_CIRCLE
            // receives it under the key Kdescription instead. Other types get no description.
            switch (i_platformType)
            {
                case WEIXIN_PLATFORM:
                case QQ_PLATFORM:
                case SINA_WB_PLATFORM:               
                case QZONE_PLATFORM:
                    intent.putExtra(Intent.EXTRA_TEXT, shareMedia.getDescription());
                    break;

                case WEIXIN_CIRCLE_PLATFORM:
                    intent.putExtra("Kdescription", shareMedia.getDescription());
                    break;

                default:
                    break;
            }
        }

        // Starting an activity from a context that is not an Activity throws unless
        // FLAG_ACTIVITY_NEW_TASK is set, and m_context can be any context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cnPlatformComponent);
        
        try
        {
            // The chooser wraps an intent already fixed to one component, and the chooser intent
            // is what gets started, so it needs its own NEW_TASK flag.
            final Intent chooserIntent = Intent.createChooser(intent, "Share");
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(chooserIntent);
            
            // onComplete means only that the activity launched without throwing, not that the user
            // finished the share.
            if (i_shareListener != null)
            {
                i_shareListener.onComplete(i_platformType);
            }
            
            GShareBaseUtility.doLogger("通过系统分享成功。");
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_SUCCEED_CODE);
        }
        catch (Exception e_exception)
        {
            // A launch failure, such as a missing activity, is reported with the platform type and
            // the exception message, and the failure code is submitted.
            String strTmp = "通过系统分享失败，启动对应的APP失败，平台类型：" + i_platformType
                    + "，错误信息为：" + e_exception.getMessage();
            GShareBaseUtility.doLogger(strTmp);
            
            if (i_shareListener != null)
            {
                i_shareListener.onError(i_platformType, strTmp);
            }
            
            GShareDataSubmitMgr.getInstance().setMsg(strTmp);
            GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
        }
    }
}
