/*
 * Shares web, image or music media to QQ or Qzone through the Tencent SDK, and reports each
 * outcome both to the caller's GShareListener and to GShareDataSubmitMgr. onCreate has to run
 * before share, because it stores the context and platform config and creates the Tencent instance
 * that share uses. share checks the app id, the instance and whether QQ is installed, saves the
 * media's bitmap as a timestamped JPEG in the app's external files dir, fills a Bundle and passes
 * it to shareToQzone or shareToQQ with m_uiListener. That listener turns each SDK callback into a
 * listener call and a submit code, and onActivityResult passes matching results on to the SDK.
 */
package com.ralbelio.gshare.qq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralbelio.gshare.GShareBaseEngine;
import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformConfig;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKMusicMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareBitmapUtils;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.ralbelio.gshare.util.GShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class GShareQQEngine extends GShareBaseEngine {

	private Context m_context = null;
	private Activity m_shareActivity = null;
	/**
	 * Set by each share call and read later by m_uiListener when the SDK calls back, so a second
	 * share started before the first returns replaces the listener that receives the first's
	 * result.
	 */
	private GShareListener m_shareListener;
	private GSharePlatformConfig.GShareQQPlatform m_platform;
	/**
	 * Stays null until onCreate gets a non-null platform; share reports an error and stops while
	 * it is null.
	 */
	private Tencent m_tencent = null;
	// qq分享回调
	private IUiListener m_uiListener = new IUiListener() {

		@Override
		public void onError(UiError e) {
			// One string holding code, message and detail serves the log, the caller's listener
			// and the submit message alike.
			String val = "errcode=" + e.errorCode + " errmsg=" + e.errorMessage + " errdetail=" + e.errorDetail;
			GShareLogUtils.e(val);
			GShareBaseUtility.doLogger("tencent qq share error, error msg is: " + val);
			if (m_shareListener != null) {
				m_shareListener.onError(m_platform.getPlatformType(), val);
			}
			// As on every failure path in share, the message is set first and then the failed code
			// is submitted.
			GShareDataSubmitMgr.getInstance().setMsg(val);
			GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
		}

		@Override
		public void onComplete(Object arg0) {
			// The SDK's response object arg0 is not inspected; any completion counts as success.
			GShareBaseUtility.doLogger("tencent qq share complete.");
			if (m_shareListener != null) {
				m_shareListener.onComplete(m_platform.getPlatformType());
			}
			// 调用数据提交接口
			GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_SUCCEED_CODE);
		}

		@Override
		public void onCancel() {
			GShareBaseUtility.doLogger("tencent qq share canceled");
			if (m_shareListener != null) {
				m_shareListener.onCancel(m_platform.getPlatformType());
			}
			// 调用数据提交接口
			GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_CANCELED_CODE);
		}
	};

	/**
	 * 初始化操作，其参数意义和值来源等请参考父类方法。
	 */
	@Override
	public void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform) {
		m_context = context;
		// The cast requires a GShareQQPlatform or null here; any other GSharePlatform subtype
		// throws ClassCastException.
		m_platform = (GSharePlatformConfig.GShareQQPlatform) platform;
		if (m_platform != null) {
			// 创建Tencent实例
			m_tencent = Tencent.createInstance(m_platform.getAppID(), m_context);
		}
	}

	/**
	 * 该接口主要调用腾讯SDK提供的API进行分享，其参数意义和值来源等请参考父类方法。
	 */
	@Override
	public void share(Activity activity, GShareBaseMedia media, GShareListener gShareListener) {
		m_shareActivity = activity;
		m_shareListener = gShareListener;
		// Only a null app id stops the share here; an empty one goes on to the later checks.
		if (m_platform.getAppID() == null) {
			// 若appid不存在，则给出错误提示
			GShareLogUtils.e("QQ平台暂未设置其APPID相关信息，导致分享失败。");
			if (m_shareListener != null) {
				m_shareListener.onError(m_platform.getPlatformType(),
						"QQ平台暂未设置其APPID相关信息，导致分享失败。");
			}
			// 调用数据提交接口
			GShareDataSubmitMgr.getInstance().setMsg(
					"QQ平台暂未设置其APPID相关信息，导致分享失败。");
			GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);

			return;
		}
		// Logging only, guarded because m_context is null if onCreate never ran.
		if (m_context != null) {
			GShareBaseUtility.doLogger("into tencent qq share engine share API, current package name is:"
					+ m_context.getPackageName() + ", app signature is: "
					+ GShareBaseUtility.getSignatureMD5(m_context) + ", Tencent QQ app id is:" + m_platform.getAppID());
		}
		if (m_tencent == null) {
			// 未创建Tencent实例，给出错误提示
			GShareLogUtils.e("创建Tencent实例失败，当前应用可能未在腾讯QQ接入平台审核通过。");
			if (m_shareListener != null) {
				m_shareListener.onError(m_platform.getPlatformType(),
						"创建Tencent实例失败，当前应用可能未在腾讯QQ接入平台审核通过。");
			}
			// 调用数据提交接口
			GShareDataSubmitMgr.getInstance().setMsg(
					"创建Tencent实例失败，当前应用可能未在腾讯QQ接入平台审核通过。");
			GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
			return;
		}
		// Installation is checked against the QQ package with an empty class name in the
		// ComponentName.
		String packageName = "com.tencent.mobileqq";
		String clsName = "";
		ComponentName cn = new ComponentName(packageName, clsName);
		if (!GShareUtils.isInstalled(m_context, cn)) {
			// 如果当前设备未安装QQ
			GShareLogUtils.e("腾讯QQ未安装。");
			// This check uses the parameter directly, which at this point is the same object as
			// m_shareListener.
			if (gShareListener != null) {
				gShareListener.onError(m_platform.getPlatformType(), "腾讯QQ未安装。");
			}
			// 调用数据提交接口
			GShareDataSubmitMgr.getInstance().setMsg("腾讯QQ未安装。");
			GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
			return;
		}
		// QQ分享需要本地图片
		String fileName = System.currentTimeMillis() + ".jpg";
		String imagePath = "";
		// If getExternalFilesDir or toString throws, the exception is only logged and imagePath
		// keeps its initial value, which is still used for the File and the bundle below.
		try {
			imagePath = m_context.getExternalFilesDir(null).toString() + "/" + fileName;
		} catch (Exception e) {
			GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
		}
		GShareBaseUtility.doLogger("QQ share, save image path is:" + imagePath);
		File file = new File(imagePath);
		// Any file already at this path is removed so the bitmap save below writes a fresh image.
		if (file.exists()) {
			file.delete();
		}

		Bundle params = new Bundle();
		// The platform config, not the media, decides the target: Qzone accepts only web media,
		// while QQ accepts web, image and music media.
		if (m_platform.getPlatformType() == GSharePlatformType.QZONE_PLATFORM) {
			// 分享到QQ空间
			if (media instanceof GShareWebMedia) {
				GShareWebMedia webMedia = (GShareWebMedia) media;

				// 保存图片到本地
				GShareBitmapUtils.saveBitmapFile(m_context, webMedia.getThumb(), imagePath, fileName);

				// 填充参数
				params.putInt("req_type", 1);
				params.putString("title", webMedia.getTitle());
				params.putString("summary", webMedia.getDescription());
				params.putString("targetUrl", webMedia.getWebPageUrl());

				// Qzone reads images from a string list under "imageUrl", so the single saved path
				// goes into a one-element list, whereas the QQ branches pass it as one string
				// under "imageLocalUrl".
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(imagePath);
				params.putStringArrayList("imageUrl", arrayList);
			} else {
				// 不支持的分享类型
				if (m_shareListener != null) {
					m_shareListener.onError(m_platform.getPlatformType(), "不支持的媒体类型。");
				}
				// 调用数据提交接口
				GShareDataSubmitMgr.getInstance().setMsg("不支持的媒体类型。");
				GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
				return;
			}

			// 调用QQ空间SDK接口进行分享
			m_tencent.shareToQzone(m_shareActivity, params, m_uiListener);
		} else {
			// 分享到QQ
			if (media instanceof GShareWebMedia) {
				// Web media to QQ carries title, summary, target URL and the saved thumbnail, the
				// same fields the Qzone branch sends.
				GShareWebMedia webMedia = (GShareWebMedia) media;

				// 保存图片到本地
				GShareBitmapUtils.saveBitmapFile(m_context, webMedia.getThumb(), imagePath, fileName);

				// 填充参数
				params.putInt("req_type", 1);
				params.putString("title", webMedia.getTitle());
				params.putString("summary", webMedia.getDescription());
				params.putString("targetUrl", webMedia.getWebPageUrl());
				params.putString("imageLocalUrl", imagePath);

			} else if (media instanceof GShareVendorSDKImageMedia) {
				// An image share sends only the saved image path with its own req_type; no title,
				// summary or URL is put.
				GShareVendorSDKImageMedia imageMedia = (GShareVendorSDKImageMedia) media;

				// 保存图片到本地
				GShareBitmapUtils.saveBitmapFile(m_context, imageMedia.getImage(), imagePath, fileName);

				// 填充参数
				params.putInt("req_type", 5);
				params.putString("imageLocalUrl", imagePath);
			} else if (media instanceof GShareVendorSDKMusicMedia) {
				// The music URL goes into both "targetUrl" and "audio_url", and the saved
				// thumbnail becomes the cover image.
				GShareVendorSDKMusicMedia musicMedia = (GShareVendorSDKMusicMedia) media;

				// 保存图片到本地
				GShareBitmapUtils.saveBitmapFile(m_context, musicMedia.getThumb(), imagePath, fileName);

				// 填充参数
				params.putInt("req_type", 2);
				params.putString("title", musicMedia.getTitle());
				params.putString("summary", musicMedia.getDescription());
				params.putString("targetUrl", musicMedia.getMusicUrl());
				params.putString("imageLocalUrl", imagePath);
				params.putString("audio_url", musicMedia.getMusicUrl());
			} else {
				// 不支持的分享类型
				if (m_shareListener != null) {
					m_shareListener.onError(m_platform.getPlatformType(), "不支持的媒体类型。");
				}
				// 调用数据提交接口
				GShareDataSubmitMgr.getInstance().setMsg("不支持的媒体类型。");
				GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_SHARE_FAILED_CODE);
				// Every branch that reaches the SDK call has filled the bundle; unsupported media
				// returns here after reporting, so shareToQQ is never reached without parameters.
				return;
			}
			// 调用QQ SDK接口进行分享
			m_tencent.shareToQQ(m_shareActivity, params, m_uiListener);
		}
	}

	/**
	 * Only the two request codes named in the comment below are handled; other results are ignored
	 * silently.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10103: QQ分享请求, 10104: QQ空间分享请求
		if (10103 == requestCode || 10104 == requestCode) {
			GShareBaseUtility.doLogger("tencent qq share engine result, the requestCode is:"
					+ String.valueOf(requestCode) + ", the resultCode is:" + String.valueOf(resultCode));
			// No listener is passed to the SDK here; this method itself only logs the intent's
			// "key_action" and "result" extras when they are present.
			Tencent.onActivityResultData(requestCode, resultCode, data, null);
			if (data != null) {
				String actionType = data.getStringExtra("key_action");
				if (actionType != null && !TextUtils.isEmpty(actionType)) {
					GShareBaseUtility.doLogger("tencent qq result, the action type is:" + actionType);
				}
				String result = data.getStringExtra("result");
				if (result != null && !TextUtils.isEmpty(result)) {
					GShareBaseUtility.doLogger("tencent qq result, the result is:" + result);
				}
			}
		}
	}
}
