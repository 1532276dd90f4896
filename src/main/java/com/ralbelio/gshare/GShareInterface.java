/*
 * Static entry point for a sharing library on Android. getInstance creates one instance that
 * records the Context, fills the default share-dialog lists and loads the data-submission config.
 * The static share methods then send media either to a per-platform vendor SDK engine or to the
 * system-native engine. Passing SDK_CHOOSE_PLATFORM shows a picker, filtered by media type, and a
 * tap calls the same method again with the chosen platform. initChannelShareEnv downloads a cloud
 * JSON config on a worker thread and pushes the current channel's app IDs into
 * GSharePlatformConfig, which the vendor SDK path checks before use. Recording calls and activity
 * callbacks are passed on to GRecordEngine and the cached engines.
 */
package com.ralbelio.gshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.listener.GShareRecordListener;
import com.ralbelio.gshare.qq.GShareQQEngine;
import com.ralbelio.gshare.record.GRecordEngine;
import com.ralbelio.gshare.share_dialog.GShareDialog;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalImageMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalMusicMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKMusicMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKVideoMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.sina.GShareSinaWBEngine;
import com.ralbelio.gshare.system_primal.GShareSystemPrimalEngine;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareBitmapUtils;
import com.ralbelio.gshare.weixin.GShareWXCallback;
import com.ralbelio.gshare.weixin.GShareWXEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GShareInterface {
	private static final String GSHARE_SDK_VERSION = "2.4.2.1";
	/**
	 * Filled lazily by getShareEngine with at most one engine per platform type; onActivityResult
	 * passes results to every engine stored here and to no others.
	 */
	private static final Map<GSharePlatformType, GShareBaseEngine> m_mapShareEngine = new HashMap<>();
	/**
	 * Assigned only by the constructor, and only for a non-null context; most static methods
	 * dereference it, so getInstance must have run with a real context first.
	 */
	private static Context m_context;
	private static GShareInterface sm_shareInterface;
	/**
	 * Created by onCreateWXEntryActivity, or by onNewIntentWXEntryActivity when that one runs
	 * first.
	 */
	private static GShareWXCallback m_wxCallback = null;

	//submitData config init
	private static boolean m_bIsSubmitDataConfigInitSucceed = false;

	//ChannelCloudConfig use param
	private static String m_strAppVersion = null;			//app version name
	/**
	 * Set true only inside setPlatformAppID, so it stays false when the download fails or no
	 * channel matches, and a later initChannelShareEnv call will try again.
	 */
	private static boolean m_bIsChannelShareEnvInitSucceed = false; //是否网络渠道数据初始化成功
	/**
	 * Keyed by package name, not channel ID; the first channel seen for a package is kept, and it
	 * is the fallback when the channel-ID lookup misses.
	 */
	private static Map<String, GShareChannelInfos> m_mapPackageNameShareInfos = new HashMap<>(); //平台ID和渠道ID组织的MAP表
	/**
	 * Built from "default_gshare_infos"; its entries fill in any platform ID that the chosen
	 * channel does not list itself.
	 */
	private static GShareChannelInfos m_defaultChannelInfos = null;                              //默认渠道平台分享数据
	/**
	 * The chosen channel after initChannelShareEnv, or null; its signature is the one compared in
	 * doShareWithVendorSDK for platforms other than QQ and QZone.
	 */
	private static GShareChannelInfos m_curChannelShareInfos = null;                            //当前渠道平台分享数据

	/**
	 * GShare分享平台支持
	 */
	public static int WEIXIN_PLATFORM_SUPPORT_OPTION = 0x00000001;        //支持微信分享
	/**
	 * Each option is its own bit, so options are OR-ed together for setPlatformSupportOptions; for
	 * example WEIXIN | QQ = 0x01 | 0x04 = 0x05 keeps only those two dialog entries.
	 */
	public static int WEIXIN_CIRCLE_PLATFORM_SUPPORT_OPTION = 0x00000002; //支持微信朋友圈分享
	public static int QQ_PLATFORM_SUPPORT_OPTION = 0x00000004;            //支持QQ分享
	public static int QZONE_PLATFORM_SUPPORT_OPTION = 0x00000008;         //支持QQ空间分享
	public static int SINA_WB_PLATFORM_SUPPORT_OPTION = 0x00000010;       //支持新浪微博分享

	/*
	 * 平台大类定义
	 */
	private static final int WEIXIN_PLATFORM_LARGE_ASSORTMENT_TYPE = 0;      //微信平台识别类型
	/**
	 * These match the "platform_id" values in the cloud config and are the cases of the switch in
	 * setPlatformAppID.
	 */
	private static final int QQ_PLATFORM_LARGE_ASSORTMENT_TYPE = 1;          //QQ平台识别类型
	private static final int SINA_WB_PLATFORM_LARGE_ASSORTMENT_TYPE = 2;     //新浪微博平台识别类型

	//当前支持平台选项
	private static int m_platformOptions = (WEIXIN_PLATFORM_SUPPORT_OPTION | WEIXIN_CIRCLE_PLATFORM_SUPPORT_OPTION | QQ_PLATFORM_SUPPORT_OPTION | QZONE_PLATFORM_SUPPORT_OPTION | SINA_WB_PLATFORM_SUPPORT_OPTION);
	/*
	 * 自定义分享dialog
	 */
	private static List<String> m_GShareDialog_Texts = new ArrayList<>();
	/**
	 * The three dialog lists run in parallel: index i in each list holds one entry's label, icon
	 * resource id and platform. Every add or remove must touch all three lists at the same index,
	 * because a dialog click ID is used as an index into the platform list.
	 */
	private static List<Integer> m_GShareDialog_Imgs = new ArrayList<>();
	private static List<GSharePlatformType> m_GShareDialog_platformTypes = new ArrayList<>();

	/**
	 * gshare channel share infos structure define.
	 */
	private static class GShareChannelInfos {
		public String m_strChannelID;                                                           //当前渠道ID.
		public String m_strPackageName;                                                         //当前渠道包名
		public String m_strSignature;                                                           //当前渠道签名
		/**
		 * setPlatformAppID may append objects from m_defaultChannelInfos to this list, so after
		 * init a channel can share platform-info objects with the defaults.
		 */
		public List<GShareChannelSharePlatformInfo> m_lstSharePlatformsInfos = new ArrayList<>();   //该渠道支持平台数据信息
	}

	private static class GShareChannelSharePlatformInfo {
		public int m_nPlatformID;                                                               //平台ID(0、微信; 1、QQ; 2、新浪微博)
		public String m_strAppID;                                                               //APPID
	}

	/**
	 * Runs once, from getInstance. With a null context it logs and returns early, which leaves
	 * m_context null and the dialog lists empty.
	 */
	private GShareInterface(Context context) {
		GShareBaseUtility.doLogger("current share engine version name is:" + GSHARE_SDK_VERSION);
		if (context == null) {
			GShareBaseUtility.doLogger("the context param is null.");
			return;
		}

		//submit data base infos.
		GShareDataSubmitMgr.getInstance().setSdkVersion(GSHARE_SDK_VERSION);
		// Base fields for the submit manager are set before anything else, so every later submit
		// carries the SDK version and channel ID.
		GShareDataSubmitMgr.getInstance().setChannelID(GShareBaseUtility.getChannelID(context));
		m_context = context;

		//default share dialog items.
		int wxIcon = GShareBaseUtility.getResourceId(m_context, "ic_share_wx", "drawable", m_context.getPackageName());
		int wxCircleIcon = GShareBaseUtility.getResourceId(m_context, "ic_share_wx_friends", "drawable", m_context.getPackageName());
		int qqIcon = GShareBaseUtility.getResourceId(m_context, "ic_share_qq", "drawable", m_context.getPackageName());
		int qzoneIcon = GShareBaseUtility.getResourceId(m_context, "ic_share_qq_space", "drawable", m_context.getPackageName());
		int sinaWBIcon = GShareBaseUtility.getResourceId(m_context, "ic_share_xl", "drawable", m_context.getPackageName());
		// addAll appends rather than replaces. The fixed order WeChat friend, Moments, QQ friend,
		// QZone, Sina Weibo is used for all three lists, so the five indexes line up.
		m_GShareDialog_Texts.addAll(Arrays.asList("微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博"));
		m_GShareDialog_Imgs.addAll(Arrays.asList(wxIcon, wxCircleIcon, qqIcon, qzoneIcon, sinaWBIcon));
		m_GShareDialog_platformTypes.addAll(Arrays.asList(GSharePlatformType.WEIXIN_PLATFORM, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM,
				GSharePlatformType.QQ_PLATFORM, GSharePlatformType.QZONE_PLATFORM, GSharePlatformType.SINA_WB_PLATFORM));

		//use the local version name if no app version was set.
		if (m_strAppVersion == null || TextUtils.isEmpty(m_strAppVersion)) {
			// A version set by an earlier setAppVersion call is kept; only a missing one falls
			// back to GShareBaseUtility.getLocalVersionName.
			setAppVersion(GShareBaseUtility.getLocalVersionName(context));
		}

		//init submit data config from assets.
		if (!m_bIsSubmitDataConfigInitSucceed) {
			// Skipped when initSubmitDataConfig already succeeded, for example when the host
			// passed its own config before getInstance.
			initSubmitDataConfig(GShareBaseUtility.readTxtFileInAssets(context, "submit_data_config.json"));
		}
		initPhotoError();
	}

	/**
	 * Passed straight to the submit manager; it registers an extra field name under a data code
	 * type.
	 */
	public static void AddCustomFieldToDataCode(String strCodeType, String strFieldName) {
		GShareDataSubmitMgr.getInstance().addCustomDataField(strCodeType, strFieldName);
	}

	/**
	 * Builds a picker with at most two entries, WeChat friend and QQ friend, each shown only when
	 * its bit is set in m_platformOptions. The three local lists are filled in the same order so a
	 * click ID maps to the right platform. The chosen platform then gets a system-native video
	 * share of the recorded file.
	 */
	private static void doRecordShare(final Activity activity, final GShareListener listener, final String strVideoPath) {
		List<String> platformName = new ArrayList<>();
		List<Integer> platformIcon = new ArrayList<>();
		final List < GSharePlatformType > platformTypes = new ArrayList<>();

		//add weixin friend
		if ((m_platformOptions & WEIXIN_PLATFORM_SUPPORT_OPTION) != 0) {
			platformName.add("微信好友");
			platformIcon.add(GShareBaseUtility.getResourceId(m_context, "ic_share_wx", "drawable", m_context.getPackageName()));
			platformTypes.add(GSharePlatformType.WEIXIN_PLATFORM);
		}

		//add qq friend
		if ((m_platformOptions & QQ_PLATFORM_SUPPORT_OPTION) != 0) {
			platformName.add("QQ好友");
			platformIcon.add(GShareBaseUtility.getResourceId(m_context, "ic_share_qq", "drawable", m_context.getPackageName()));
			platformTypes.add(GSharePlatformType.QQ_PLATFORM);
		}

		GShareDialog shareDialog = new GShareDialog(activity, platformName, platformIcon);
		shareDialog.setOnClickListener((view, ID) -> {
			//share media -->> video media
			GShareSystemPrimalVideoMedia videoMedia = new GShareSystemPrimalVideoMedia();
			videoMedia.setDescription("视频分享.");
			videoMedia.addMediaPath(strVideoPath);

			//share
			GSharePlatformType platformType = platformTypes.get(ID);
			doShareWithSystemPrimal(activity, platformType, videoMedia, listener);
		});
		shareDialog.show();
	}

	/**
	 * 系统原生分享，微信，QQ等
	 * @param activity
	 * @param platformType
	 * @param shareMedia
	 * @param shareListener
	 */
	public static void doShareWithSystemPrimal(Activity activity, final GSharePlatformType platformType, final GShareBaseMedia shareMedia, final GShareListener shareListener) {
		// For SDK_CHOOSE_PLATFORM, a filtered picker is shown on the UI thread and a tap calls
		// this method again with a concrete platform; a null activity on that path shows nothing
		// and calls no listener. Any other type reports a share startup and hands the media to
		// GShareSystemPrimalEngine.
		Log.i("into doShareWithVendorSDK, thread id:", String.valueOf(Thread.currentThread().getId()));

		//check param setting.
		if (platformType == GSharePlatformType.SDK_CHOOSE_PLATFORM) {
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("doShareWithVendorSDK: runOnUiThread thread id:", String.valueOf(Thread.currentThread().getId()));
						// Copies keep the per-media filtering below from changing the shared
						// default lists used by later calls.
						List<String> f_GShareDialog_Texts = new ArrayList<>(m_GShareDialog_Texts);
						List<Integer> f_GShareDialog_Imgs = new ArrayList<>(m_GShareDialog_Imgs);
						List<GSharePlatformType> f_shareDialog_platformTypes = new ArrayList<>(m_GShareDialog_platformTypes);

						// The listener is called here with no null check, so this path needs a
						// non-null listener.
						if (shareMedia instanceof GShareWebMedia) {
							GShareBaseUtility.doLogger("系统分享失败，系统分享不支持网页分享");
							shareListener.onError(platformType, "系统分享失败，系统分享不支持网页分享");
							return;
						}

						//非图片分享，UI中屏蔽 微信朋友圈
						if (!(shareMedia instanceof GShareSystemPrimalImageMedia)){
							if (f_GShareDialog_Texts.contains("微信朋友圈")) {
								int index = f_GShareDialog_Texts.indexOf("微信朋友圈");
								f_GShareDialog_Texts.remove(index);
								f_GShareDialog_Imgs.remove(index);
								f_shareDialog_platformTypes.remove(index);
							}
						}


						if ((shareMedia instanceof GShareSystemPrimalVideoMedia)
								|| (shareMedia instanceof GShareSystemPrimalMusicMedia)) {

							if (f_GShareDialog_Texts.contains("QQ空间")) {
								int index = f_GShareDialog_Texts.indexOf("QQ空间");
								f_GShareDialog_Texts.remove(index);
								f_GShareDialog_Imgs.remove(index);
								f_shareDialog_platformTypes.remove(index);
							}


							if (f_GShareDialog_Texts.contains("新浪微博")) {
								int index = f_GShareDialog_Texts.indexOf("新浪微博");
								f_GShareDialog_Texts.remove(index);
								f_GShareDialog_Imgs.remove(index);
								f_shareDialog_platformTypes.remove(index);
							}


							if ((shareMedia instanceof GShareSystemPrimalMusicMedia)) {
								if (f_GShareDialog_Texts.contains("微信好友")) {
									int index = f_GShareDialog_Texts.indexOf("微信好友");
									f_GShareDialog_Texts.remove(index);
									f_GShareDialog_Imgs.remove(index);
									f_shareDialog_platformTypes.remove(index);
								}
							}

						}

						GShareDialog shareDialog = new GShareDialog(activity, f_GShareDialog_Texts, f_GShareDialog_Imgs);
						shareDialog.SetDialogCancelListener(new GShareDialog.GShareDialogCancelListener() {
							@Override
							public void onClickCancel() {
								shareListener.onCancel(platformType);
							}

							// Acts only for GShareVendorSDKImageMedia. It writes the bitmap as
							// <current millis>.jpg under the app's external files dir, adds it to
							// MediaStore and broadcasts a media scan. If getExternalFilesDir
							// throws, the exception is logged and the path keeps its initial
							// value.
							@Override
							public void saveFile() {
								if (shareMedia instanceof GShareVendorSDKImageMedia) {
									//save image in local File.
									String strImgBaseName = System.currentTimeMillis() + ".jpg";
									String strSaveImagePath = "";
									{
										try {
											strSaveImagePath = m_context.getExternalFilesDir(null).toString() + "/" + strImgBaseName;
										} catch (Exception ex) {
											GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + ex.getMessage());
										}
									}

									File f = new File(strSaveImagePath);
									// A file of the same name can only exist if two saves fall in
									// the same millisecond; deleting it first makes sure
									// saveBitmapFile writes a new file.
									if (f.exists()) {
										f.delete();
									}
									GShareBaseUtility.doLogger("SDK_CHOOSE_PLATFORM share, save image path is:" + strSaveImagePath);
									GShareVendorSDKImageMedia imageMedia = (GShareVendorSDKImageMedia) shareMedia;
									GShareBitmapUtils.saveBitmapFile(m_context, imageMedia.getImage(), strSaveImagePath, strImgBaseName);

									try {
										// A FileNotFoundException from insertImage is only
										// printed; the scan broadcast is sent either way.
										MediaStore.Images.Media.insertImage(m_context.getContentResolver(), f.getAbsolutePath(), strImgBaseName, null);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									m_context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));

								}
							}
						});
						shareDialog.setOnClickListener(new GShareDialog.OnClickListener() {
							@Override
							public void OnClick(View view, int ID) {
								// ID indexes the filtered copy, not the defaults; after music
								// filtering leaves only QQ friend, ID 0 becomes QQ_PLATFORM.
								GShareInterface.doShareWithSystemPrimal(activity, f_shareDialog_platformTypes.get(ID), shareMedia, shareListener);
							}
						});
						shareDialog.show();
					}
				});
		} else {
			//如果分享Media对象为空
			if (shareMedia == null) {
				// Null media with a null listener ends quietly, with no submit and no share.
				if (shareListener != null) {
					GShareBaseUtility.doLogger("share error, because the share media is null.");
					shareListener.onError(platformType, "分享出错,因传入的Media为空.");
				}
			} else {
				//submit data to first kind.
				GShareDataSubmitMgr.getInstance().setShareType(platformType);
				// The startup is reported before the engine is fetched, so it is counted even when
				// the engine is null or the share fails later.
				GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_STARTUP_SHARE_CODE);

				//do share.
				GShareSystemPrimalEngine engine = GShareSystemPrimalEngine.getInstance(m_context);
				// When getInstance returns null, nothing is shared and the listener is never
				// called.
				if (engine != null) {
					engine.share(activity, platformType, shareMedia, shareListener);
				}
			}
		}
	}

	/**
	 * 使用供应商SDK分享，不支持时改用系统原生分享
	 *
	 * @param activity
	 * @param platformType
	 * @param shareMedia
	 * @param shareListener
	 */
	public static void doShareWithVendorSDK(Activity activity, final GSharePlatformType platformType, final GShareBaseMedia shareMedia, final GShareListener shareListener) {
		// For SDK_CHOOSE_PLATFORM, a filtered picker is shown and a tap calls this method again
		// with the chosen platform. A concrete platform uses its vendor SDK engine only if
		// isSupportedShareWithVendorSDK passes and, for platforms other than QQ and QZone, any
		// configured channel signature matches. Otherwise the media is converted by
		// translateMediaFromSDKToPrimal and sent to doShareWithSystemPrimal.
		Log.i("into doShareWithVendorSDK, thread id:", String.valueOf(Thread.currentThread().getId()));
		//check param setting.
		if (platformType == GSharePlatformType.SDK_CHOOSE_PLATFORM) {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("doShareWithVendorSDK: runOnUiThread thread id:", String.valueOf(Thread.currentThread().getId()));
						List<String> f_GShareDialog_Texts = new ArrayList<>(m_GShareDialog_Texts);
						List<Integer> f_GShareDialog_Imgs = new ArrayList<>(m_GShareDialog_Imgs);
						List<GSharePlatformType> f_shareDialog_platformTypes = new ArrayList<>(m_GShareDialog_platformTypes);

						//判断是否是网页分享，UI中屏蔽 QQ空间
						if (!(shareMedia instanceof GShareWebMedia)) {
							if (f_GShareDialog_Texts.contains("QQ空间")) {
								int index = f_GShareDialog_Texts.indexOf("QQ空间");
								f_GShareDialog_Texts.remove(index);
								f_GShareDialog_Imgs.remove(index);
								f_shareDialog_platformTypes.remove(index);
							}
						}

						//判断是否是文本或视频分享，UI中屏蔽 QQ好友
						if ((shareMedia instanceof GShareTextMedia) || (shareMedia instanceof GShareVendorSDKVideoMedia)) {
							if (f_GShareDialog_Texts.contains("QQ好友")) {
								int index = f_GShareDialog_Texts.indexOf("QQ好友");
								f_GShareDialog_Texts.remove(index);
								f_GShareDialog_Imgs.remove(index);
								f_shareDialog_platformTypes.remove(index);
							}
						}

						//判断是否是音乐分享，UI中屏蔽 新浪微博
						if ((shareMedia instanceof GShareVendorSDKMusicMedia)) {
							if (f_GShareDialog_Texts.contains("新浪微博")) {
								int index = f_GShareDialog_Texts.indexOf("新浪微博");
								f_GShareDialog_Texts.remove(index);
								f_GShareDialog_Imgs.remove(index);
								f_shareDialog_platformTypes.remove(index);
							}
						}

						GShareDialog shareDialog = new GShareDialog(activity, f_GShareDialog_Texts, f_GShareDialog_Imgs);
						//action cancel.
						shareDialog.SetDialogCancelListener(new GShareDialog.GShareDialogCancelListener() {
							@Override
							public void onClickCancel() {
								// Called with no null check, so this dialog path needs a non-null
								// listener.
								shareListener.onCancel(platformType);
							}

							@Override
							public void saveFile() {
								// Like the system-native picker's saveFile, but the file is only
								// written to the external files dir; there is no MediaStore insert
								// or scan broadcast.
								if (shareMedia instanceof GShareVendorSDKImageMedia) {
									//save image in local File.
									String strImgBaseName = System.currentTimeMillis() + ".jpg";
									String strSaveImagePath = "";
									{
										try {
											strSaveImagePath = m_context.getExternalFilesDir(null).toString() + "/" + strImgBaseName;
										} catch (Exception ex) {
											GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + ex.getMessage());
										}
									}

									File f = new File(strSaveImagePath);
									if (f.exists()) {
										f.delete();
									}
									GShareBaseUtility.doLogger("SDK_CHOOSE_PLATFORM share, save image path is:" + strSaveImagePath);
									GShareVendorSDKImageMedia imageMedia = (GShareVendorSDKImageMedia) shareMedia;
									GShareBitmapUtils.saveBitmapFile(m_context, imageMedia.getImage(), strSaveImagePath, strImgBaseName);
								}
							}
						});

						//选择指定平台分享
						shareDialog.setOnClickListener(new GShareDialog.OnClickListener() {
							@Override
							//ID:0~N
							public void OnClick(View view, int ID) {
								// The click ID indexes the filtered copy built above, so it must
								// stay aligned with the labels passed to the dialog.
								GShareInterface.doShareWithVendorSDK(activity, f_shareDialog_platformTypes.get(ID), shareMedia, shareListener);
							}
						});
						shareDialog.show();          //分享
					}
				});
			}
		} else {
			//如果分享Media对象为空
			if (shareMedia == null) {
				GShareBaseUtility.doLogger("share error, because the share media is null.");
				if (shareListener != null) {
					shareListener.onError(platformType, "分享出错,因传入的Media为空.");
				}
			} else {
				boolean bIsUseSystemPrimalShare = false;

				//判断当前这个SDK或APP客户端是否支持该SDK分享.
				bIsUseSystemPrimalShare = !isSupportedShareWithVendorSDK(platformType);
				if (bIsUseSystemPrimalShare) {
					GShareBaseUtility.doLogger("current app does not support sdk share, we will use the system primal share instead.");
				}
				// 判断不是QQ分享，或者QQ空间分享，需要验证签名
				if (platformType != GSharePlatformType.QQ_PLATFORM && platformType != GSharePlatformType.QZONE_PLATFORM) {
					//check app signature md5. 除QQ分享和QQ空间外，其他平台需要验证签名
					if (m_curChannelShareInfos != null) {
						// The check runs only when a channel was chosen and has a signature; with
						// no channel or no signature, the decision above stands.
						if (m_curChannelShareInfos.m_strSignature != null) {
							//not match signature md5, user system primal share instead.
							if (!isMatchSignatureMD5()) {
								GShareBaseUtility.doLogger("current app signatureMD5 is not match, curChannelSignature is " + m_curChannelShareInfos.m_strSignature + ", we will use the system primal share instead.");
								bIsUseSystemPrimalShare = true;
							}
						}
					}
				}


				//使用系统原生分享
				if (bIsUseSystemPrimalShare) {
					//do share.
					GShareInterface.doShareWithSystemPrimal(activity, platformType, translateMediaFromSDKToPrimal(shareMedia), shareListener);
				} else {
					//submit data to first kind.
					GShareDataSubmitMgr.getInstance().setShareType(platformType);
					GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_STARTUP_SHARE_CODE);

					//do share.
					GShareBaseEngine baseEngine = getShareEngine(platformType);
					if (baseEngine != null) {
						baseEngine.onCreate(m_context, GSharePlatformConfig.getPlatform(platformType));
						baseEngine.share(activity, shareMedia, shareListener);
					}
				}
			}
		}
	}

	/**
	 * Only the first call's context is used. If that call passed null, the instance still exists
	 * without a context and later calls do not retry.
	 */
	public static GShareInterface getInstance(final Context context) {
		if (sm_shareInterface == null) {
			sm_shareInterface = new GShareInterface(context);
		}
		return sm_shareInterface;
	}

	/**
	 * 获取录制文件全路径
	 */
	public static String getRecordFilePath() {
		return GRecordEngine.getRecordFilePath();
	}

	/**
	 * 获取当前录制状态
	 *
	 * @return
	 */
	public static int getRecordStatus() {
		return GRecordEngine.getRecordStatus();
	}

	/**
	 * Creates and caches an engine on first request; types with no case, such as
	 * SDK_CHOOSE_PLATFORM, get null.
	 */
	public static GShareBaseEngine getShareEngine(final GSharePlatformType platform) {
		if (m_mapShareEngine.get(platform) == null) {
			switch (platform) {
				case WEIXIN_PLATFORM: {
					// WEIXIN and WEIXIN_CIRCLE each get a separate GShareWXEngine instance, and QQ
					// and QZone each get their own GShareQQEngine.
					m_mapShareEngine.put(platform, new GShareWXEngine());
				}
				break;

				case WEIXIN_CIRCLE_PLATFORM: {
					m_mapShareEngine.put(platform, new GShareWXEngine());
				}
				break;

				case QQ_PLATFORM: {
					m_mapShareEngine.put(platform, new GShareQQEngine());
				}
				break;

				case QZONE_PLATFORM: {
					m_mapShareEngine.put(platform, new GShareQQEngine());
				}
				break;

				case SINA_WB_PLATFORM: {
					m_mapShareEngine.put(platform, new GShareSinaWBEngine());
				}
				break;

				default:
					break;
			}
		}
		return m_mapShareEngine.get(platform);
	}

	/**
	 * 初始化渠道分享环境
	 *
	 * @param context        参数上下文
	 * @param strCloudConfig 参数云配置地址
	 */
	public static void initChannelShareEnv(final Context context, final String strCloudConfig) {
		//如果已经网络初始化，就直接返回.
		if (m_bIsChannelShareEnvInitSucceed) {
			GShareBaseUtility.doLogger("the channel share env is already initialized succeed.");
			return;
		}

		//获取文本文件内容
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call starts its own thread. An empty or failed download returns without
				// changing any state. Otherwise the parsed channels are searched first by channel
				// ID, then by package name, and the result becomes m_curChannelShareInfos.
				String strCloudConfigInfo = GShareBaseUtility.downloadTxtFile(strCloudConfig);
				if (strCloudConfigInfo == null || TextUtils.isEmpty(strCloudConfigInfo)) {
					GShareBaseUtility.doLogger("init with cloud config file failed, because the file download failed.");
					return;
				}

				GShareBaseUtility.doLogger("the cloud config file info is:" + strCloudConfigInfo);

				//获取各渠道分享平台信息表
				Map<String, GShareChannelInfos> mapShareInfos = parseChannelsCloudConfig(strCloudConfigInfo);

				//当前渠道ID
				String curChannelID = GShareBaseUtility.getChannelID(context);

				// If neither lookup matches, this stays null and null is then stored in
				// m_curChannelShareInfos, which turns off the signature check in
				// doShareWithVendorSDK.
				GShareChannelInfos curChannelShareInfos = null;
				if (curChannelID != null && !TextUtils.isEmpty(curChannelID) && mapShareInfos.containsKey(curChannelID)) {
					curChannelShareInfos = mapShareInfos.get(curChannelID);

					setPlatformAppID(curChannelShareInfos);
				} else {
					String strLog = "current channel is not exist in the share cloud config file.";       //当前渠道不存在
					String strPackageName = context.getPackageName();               //取包名
					// m_mapPackageNameShareInfos was just filled by parseChannelsCloudConfig
					// above, so the fallback sees this download's channels.
					if (strPackageName != null && !TextUtils.isEmpty(strPackageName) && m_mapPackageNameShareInfos.containsKey(strPackageName)) {
						curChannelShareInfos = m_mapPackageNameShareInfos.get(strPackageName);

						setPlatformAppID(curChannelShareInfos);

						strLog = "current channel is not exist in the share cloud config file. set platform app ID With package name";
					}
					GShareBaseUtility.doLogger(strLog);
				}

				//设置当前渠道分享信息
				m_curChannelShareInfos = curChannelShareInfos;
			}

			// Adds each default platform entry whose ID the channel lacks; a channel entry wins
			// over a default with the same ID. For example, a channel listing only platform 1,
			// with defaults for 0 and 2, ends with 1, 0, 2. This changes the shared channel
			// object, so the added entries stay in both maps. It then marks the environment as
			// initialized and passes each app ID to its setter by platform ID.
			private void setPlatformAppID(final GShareChannelInfos curChannelShareInfos) {
				//设置默认渠道平台数据(如果不设置，没设的平台走默认渠道平台处理)
				if (m_defaultChannelInfos != null) {
					for (GShareChannelSharePlatformInfo defaultShareInfo : m_defaultChannelInfos.m_lstSharePlatformsInfos) {
						boolean bFlag = false;
						for (GShareChannelSharePlatformInfo curShareInfo : curChannelShareInfos.m_lstSharePlatformsInfos) {
							if (defaultShareInfo.m_nPlatformID == curShareInfo.m_nPlatformID) {
								bFlag = true;
							}
						}

						//check the default platform is in cur channel, if not, we will add the default platform infos .
						if (!bFlag) {
							curChannelShareInfos.m_lstSharePlatformsInfos.add(defaultShareInfo);
						}
					}
				}

				//mark the channel share env as initialized.
				m_bIsChannelShareEnvInitSucceed = true;

				//初始化分享平台参数
				for (GShareChannelSharePlatformInfo shareInfo : curChannelShareInfos.m_lstSharePlatformsInfos) {
					// IDs other than 0, 1 and 2 are ignored. If a list holds two entries with the
					// same ID, both setters run and the later entry's value is what remains.
					switch (shareInfo.m_nPlatformID) {
						case WEIXIN_PLATFORM_LARGE_ASSORTMENT_TYPE: {
							GShareBaseUtility.doLogger("current channel wechat app id is:" + shareInfo.m_strAppID);
							setWXAppID(shareInfo.m_strAppID);
						}
						break;

						case QQ_PLATFORM_LARGE_ASSORTMENT_TYPE: {
							GShareBaseUtility.doLogger("current channel qq app id is:" + shareInfo.m_strAppID);
							setQQAppID(shareInfo.m_strAppID);
						}
						break;

						case SINA_WB_PLATFORM_LARGE_ASSORTMENT_TYPE: {
							GShareBaseUtility.doLogger("current channel sina weibo app id is:" + shareInfo.m_strAppID);
							setSinaWBAppKey(shareInfo.m_strAppID);
						}
						break;

						default:
							break;
					}
				}
			}
		}).start();
	}


	/**
	 * relax the vm policy so that file uris can be shared.
	 */
	public static void initPhotoError() {
		// Runs from the constructor and installs a VmPolicy built from a new builder, which
		// replaces the process's current VM policy.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	public static void initRecordService(Activity activity) {
		GRecordEngine.initRecordService(activity);
	}

	/**
	 *
	 * @param strFileContent 提交数据配置文件内容
	 * @return
	 */
	public static int initSubmitDataConfig(final String strFileContent) {
		// Null or empty content returns -1 and leaves the flag false, so the constructor will
		// still read the asset file. Otherwise the flag is set before the manager parses, and the
		// manager's result is returned.
		if(strFileContent == null || TextUtils.isEmpty(strFileContent)) {
			return -1;
		}
		m_bIsSubmitDataConfigInitSucceed = true;
		return GShareDataSubmitMgr.getInstance().initSubmitDataConfig(strFileContent);
	}

	/**
	 * 进入分享调用
	 *
	 * @param strSceneName
	 */
	public static void intentToShare(final String strSceneName) {
		//set scene name
		if (strSceneName != null && !TextUtils.isEmpty(strSceneName)) {
			// An empty name keeps whatever scene name was set before; the intent-to-share submit
			// is sent either way.
			setSceneName(strSceneName);
		}

		//intent to share.
		GShareDataSubmitMgr.getInstance().startupDataSubmit(GShareDataSubmitMgr.DATA_SUBMIT_INTENT_TO_SHARE_CODE);
	}

	//检验签名是否匹配
	private static boolean isMatchSignatureMD5(){
		// Returns true only when both MD5 strings are non-empty and equal. The caller has already
		// checked that the channel signature is not null.
		if (m_curChannelShareInfos != null) {
			final String signatureMD5 = GShareBaseUtility.getSignatureMD5(m_context);
			if (!signatureMD5.isEmpty() && !m_curChannelShareInfos.m_strSignature.isEmpty()) {
				if (signatureMD5.equals(m_curChannelShareInfos.m_strSignature)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isSupportedShareWithVendorSDK(GSharePlatformType platformType) {
		// All checks must pass: a platform config exists, its app ID or key is non-empty, the SDK
		// class is present, and the required activities exist. For example, WeChat with an app ID
		// and IWXAPI present but no callback activity returns false, and the share goes native.
		GSharePlatformConfig.GSharePlatform platformConfig = GSharePlatformConfig.getPlatform(platformType);
		if (platformConfig == null) {
			return false;
		}

		boolean bIsClassExist = false;
		boolean bIsActivityExist = false;
		switch (platformType) {
			case WEIXIN_PLATFORM:
			case WEIXIN_CIRCLE_PLATFORM: {
				// The cast relies on GSharePlatformConfig returning the WeChat subclass for both
				// WeChat types.
				final GSharePlatformConfig.GShareWeiXinPlatform wxPlatformConfig = (GSharePlatformConfig.GShareWeiXinPlatform) platformConfig;
				final String wxAppID = wxPlatformConfig.getAppID();
				if (wxAppID != null && !TextUtils.isEmpty(wxAppID)) {
					//check wx sdk class exist status.
					final String strCheckClassPath = "com.tencent.mm.opensdk.openapi.IWXAPI";
					bIsClassExist = GShareBaseUtility.isClassExist(strCheckClassPath);
					GShareBaseUtility.doLogger("the " + strCheckClassPath + " exist status is:" + bIsClassExist);

					//check wx sdk activity exist status.
					final String strCheckActivityPath = "com.ralbelio.gshare.weixin.GShareWXCallbackActivity";
					bIsActivityExist = GShareBaseUtility.isActivityExist(m_context, strCheckActivityPath);
					GShareBaseUtility.doLogger("the " + strCheckActivityPath + " exist status is:" + bIsActivityExist);
				} else {
					GShareBaseUtility.doLogger("the wechat app id is does not set.");
				}
			}
			break;

			case QQ_PLATFORM:
			case QZONE_PLATFORM: {
				final GSharePlatformConfig.GShareQQPlatform qqPlatformConfig = (GSharePlatformConfig.GShareQQPlatform) platformConfig;
				final String qqAppID = qqPlatformConfig.getAppID();
				if (qqAppID != null && !TextUtils.isEmpty(qqAppID)) {
					//check qq sdk class exist status.
					final String strCheckClassPath = "com.tencent.tauth.Tencent";
					bIsClassExist = GShareBaseUtility.isClassExist(strCheckClassPath);
					GShareBaseUtility.doLogger("the " + strCheckClassPath + " exist status is:" + bIsClassExist);

					//check qq sdk activity exist status.
					final String strAuthActivityPath = "com.tencent.tauth.AuthActivity";
					final String strAssistActivityPath = "com.tencent.connect.common.AssistActivity";
					boolean bIsAuthActivityExist = GShareBaseUtility.isActivityExist(m_context, strAuthActivityPath);
					GShareBaseUtility.doLogger("the " + strAuthActivityPath + " exist status is:" + bIsAuthActivityExist);

					boolean bIsAssistActivityExist = GShareBaseUtility.isActivityExist(m_context, strAssistActivityPath);
					GShareBaseUtility.doLogger("the " + strAssistActivityPath + " exist status is:" + bIsAssistActivityExist);

					// QQ needs both the auth activity and the assist activity; missing either one
					// sends QQ and QZone shares to the native path.
					bIsActivityExist = bIsAuthActivityExist && bIsAssistActivityExist;
				} else {
					GShareBaseUtility.doLogger("the qq app id is does not set.");
				}
			}
			break;

			case SINA_WB_PLATFORM: {
				final GSharePlatformConfig.GShareSinaWBPlatform sinaWBPlatformConfig = (GSharePlatformConfig.GShareSinaWBPlatform) platformConfig;
				final String strAppKey = sinaWBPlatformConfig.getAppKey();
				if (strAppKey != null && !TextUtils.isEmpty(strAppKey)) {
					//check sina weibo sdk class exist status.
					final String strCheckClassPath = "com.sina.weibo.sdk.share.WbShareHandler";
					bIsClassExist = GShareBaseUtility.isClassExist(strCheckClassPath);
					GShareBaseUtility.doLogger("the " + strCheckClassPath + " exist status is:" + bIsClassExist);

					//check sina weibo sdk activity exist status.
					final String strCheckActivityPath = "com.sina.weibo.sdk.share.WbShareTransActivity";
					bIsActivityExist = GShareBaseUtility.isActivityExist(m_context, strCheckActivityPath);
					GShareBaseUtility.doLogger("the com.sina.weibo.sdk.web.WbShareTransActivity exist status is:" + bIsActivityExist);
				} else {
					GShareBaseUtility.doLogger("the sina weibo app id is does not set.");
				}
			}
			break;

			// Any other type leaves both flags false, so the result is false.
			default:
				break;
		}

		//condition.
		return bIsClassExist && bIsActivityExist;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only engines already created by getShareEngine get the result; GRecordEngine gets it
		// after all of them.
		for (Map.Entry<GSharePlatformType, GShareBaseEngine> entry : m_mapShareEngine.entrySet()) {
			GShareBaseEngine engine = entry.getValue();
			engine.onActivityResult(requestCode, resultCode, data);
		}
		GRecordEngine.onActivityResult(requestCode, resultCode, data);
	}

	public static void onCreateWXEntryActivity(Activity activity) {
		// Replaces any callback made before, so each new entry activity gets a fresh
		// GShareWXCallback.
		m_wxCallback = new GShareWXCallback();
		m_wxCallback.onCreate(activity);
	}

	public static void onNewIntentWXEntryActivity(Activity activity) {
		if (m_wxCallback == null) {
			m_wxCallback = new GShareWXCallback();
		}
		m_wxCallback.onNewIntent(activity);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		GRecordEngine.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Returns a map keyed by channel ID and, as side effects, appends to m_defaultChannelInfos and
	 * fills m_mapPackageNameShareInfos. An entry with no platform_id keeps the int default 0,
	 * which setPlatformAppID treats as the WeChat ID.
	 */
	private static Map<String, GShareChannelInfos> parseChannelsCloudConfig(final String strCloudConfigInfo) {
		Map<String, GShareChannelInfos> mapChannelConfigs = new HashMap<String, GShareChannelInfos>();
		try {
			//create share config json parser.
			JSONObject cloudJsonParser = new JSONObject(strCloudConfigInfo);

			//parse default share infos.
			if (!cloudJsonParser.isNull("default_gshare_infos")) {
				Object object = cloudJsonParser.get("default_gshare_infos");
				if (object instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) object;
					for (int i = 0; i < jsonArray.length(); i++) {
						//create default data info.
						GShareChannelSharePlatformInfo info = new GShareChannelSharePlatformInfo();

						//read default data info.
						JSONObject tmpJsonObject = jsonArray.getJSONObject(i);
						if (!tmpJsonObject.isNull("platform_id")) {
							info.m_nPlatformID = tmpJsonObject.getInt("platform_id");
						}
						if (!tmpJsonObject.isNull("app_id")) {
							String strAppID = tmpJsonObject.getString("app_id");
							info.m_strAppID = strAppID;
						}

						//add default channel share infos.
						if (m_defaultChannelInfos == null) {
							m_defaultChannelInfos = new GShareChannelInfos();
						}
						// Appended, not replaced, so defaults from each parse add to those from
						// earlier parses.
						m_defaultChannelInfos.m_lstSharePlatformsInfos.add(info);
					}
				}
			}

			//parse all channels share infos.
			if (!cloudJsonParser.isNull("channels_gshare_infos")) {
				Object object = cloudJsonParser.get("channels_gshare_infos");
				if (object instanceof JSONArray) {
					JSONArray jsonArrayChannels = (JSONArray) object;
					for (int i = 0; i < jsonArrayChannels.length(); i++) {
						//create channel item.
						GShareChannelInfos channelInfo = new GShareChannelInfos();

						//read channels info.
						JSONObject tmpChannelJsonObject = jsonArrayChannels.getJSONObject(i);
						if (!tmpChannelJsonObject.isNull("channel_id")) {
							channelInfo.m_strChannelID = tmpChannelJsonObject.getString("channel_id");
						}

						//packagename
						if (!tmpChannelJsonObject.isNull("package_name")) {
							channelInfo.m_strPackageName = tmpChannelJsonObject.getString("package_name");
						}

						//signature
						if (!tmpChannelJsonObject.isNull("signature")) {
							channelInfo.m_strSignature = tmpChannelJsonObject.getString("signature");
						}

						if (!tmpChannelJsonObject.isNull("gshare_infos")) {
							Object tmpPlatformObject = tmpChannelJsonObject.get("gshare_infos");
							if (tmpPlatformObject instanceof JSONArray) {
								JSONArray jsonPlatformArray = (JSONArray) tmpPlatformObject;
								for (int iPlatformIndex = 0; iPlatformIndex < jsonPlatformArray.length(); iPlatformIndex++) {
									//create channel share platfrom info.
									JSONObject tmpPlatformItemObject = jsonPlatformArray.getJSONObject(iPlatformIndex);
									GShareChannelSharePlatformInfo info = new GShareChannelSharePlatformInfo();

									//read channel share platform info.
									if (!tmpPlatformItemObject.isNull("platform_id")) {
										info.m_nPlatformID = tmpPlatformItemObject.getInt("platform_id");
									}
									if (!tmpPlatformItemObject.isNull("app_id")) {
										info.m_strAppID = tmpPlatformItemObject.getString("app_id");
									}

									//set platform infos to channel infos.
									channelInfo.m_lstSharePlatformsInfos.add(info);
								}
							}
						}

						//set channel infos item to data list.
						mapChannelConfigs.put(channelInfo.m_strChannelID, channelInfo);

						//load channel info item with package name to map
						if (!m_mapPackageNameShareInfos.containsKey(channelInfo.m_strPackageName)) {
							// The package map keeps the first channel per package name, while the
							// channel-ID map above keeps the last channel seen with a given ID.
							m_mapPackageNameShareInfos.put(channelInfo.m_strPackageName, channelInfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			// On a JSON error, the entries added before the failure are still returned and kept in
			// the static fields.
			e.printStackTrace();
		}

		return mapChannelConfigs;
	}

	public static void setAppVersion(final String strAppVersion) {
		// Null or empty input is ignored, so the earlier version stays in place.
		if (strAppVersion != null && !TextUtils.isEmpty(strAppVersion)) {
			m_strAppVersion = strAppVersion;
			GShareDataSubmitMgr.getInstance().setAppVersion(strAppVersion);
		}
	}

	/**
	 * Set custom data value
	 *
	 * @param strCustomDataName
	 * @param strCustomDataValue
	 */
	public static void setCustomDataValue(final String strCustomDataName, final String strCustomDataValue) {
		GShareDataSubmitMgr.getInstance().setCustomDataValue(strCustomDataName, strCustomDataValue);
	}

	/**
	 * 设置平台分享选项,
	 *
	 * @param option
	 */
	public static void setPlatformSupportOptions(int option) {
		//set current support option.
		m_platformOptions = option;

		//remove all contorl settings.
		m_GShareDialog_Texts.clear();
		// The lists are rebuilt from scratch in the fixed order WeChat friend, Moments, QQ friend,
		// QZone, Sina Weibo, which keeps them aligned; option 0x05 leaves two entries. This needs
		// m_context for icon lookup, so it belongs after getInstance. m_platformOptions also
		// limits doRecordShare's picker.
		m_GShareDialog_Imgs.clear();
		m_GShareDialog_platformTypes.clear();

		//add weixin friend
		if ((m_platformOptions & WEIXIN_PLATFORM_SUPPORT_OPTION) != 0) {
			m_GShareDialog_Texts.add("微信好友");
			int id = GShareBaseUtility.getResourceId(m_context, "ic_share_wx", "drawable", m_context.getPackageName());
			m_GShareDialog_Imgs.add(id);
			m_GShareDialog_platformTypes.add(GSharePlatformType.WEIXIN_PLATFORM);
		}

		//add weixin friend circle.
		if ((m_platformOptions & WEIXIN_CIRCLE_PLATFORM_SUPPORT_OPTION) != 0) {
			m_GShareDialog_Texts.add("微信朋友圈");
			int id = GShareBaseUtility.getResourceId(m_context, "ic_share_wx_friends", "drawable", m_context.getPackageName());
			m_GShareDialog_Imgs.add(id);
			m_GShareDialog_platformTypes.add(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM);
		}

		//add qq friend
		if ((m_platformOptions & QQ_PLATFORM_SUPPORT_OPTION) != 0) {
			m_GShareDialog_Texts.add("QQ好友");
			int id = GShareBaseUtility.getResourceId(m_context, "ic_share_qq", "drawable", m_context.getPackageName());
			m_GShareDialog_Imgs.add(id);
			m_GShareDialog_platformTypes.add(GSharePlatformType.QQ_PLATFORM);
		}

		//add qq zone
		if ((m_platformOptions & QZONE_PLATFORM_SUPPORT_OPTION) != 0) {
			m_GShareDialog_Texts.add("QQ空间");
			int id = GShareBaseUtility.getResourceId(m_context, "ic_share_qq_space", "drawable", m_context.getPackageName());
			m_GShareDialog_Imgs.add(id);
			m_GShareDialog_platformTypes.add(GSharePlatformType.QZONE_PLATFORM);
		}

		//add sina weibo
		if ((m_platformOptions & SINA_WB_PLATFORM_SUPPORT_OPTION) != 0) {
			m_GShareDialog_Texts.add("新浪微博");
			int id = GShareBaseUtility.getResourceId(m_context, "ic_share_xl", "drawable", m_context.getPackageName());
			m_GShareDialog_Imgs.add(id);
			m_GShareDialog_platformTypes.add(GSharePlatformType.SINA_WB_PLATFORM);
		}
	}

	public static void setQQAppID(final String strQQAppID) {
		if (m_context != null) {
			// When a context is present, the package name and signature MD5 are logged with the
			// ID.
			GShareBaseUtility.doLogger("into setQQAppID API, current package name is:" + m_context.getPackageName() + ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) + ", Tencent QQ app id is:" + strQQAppID);
		}

		// An empty ID is ignored, so any earlier QQ app ID stays in GSharePlatformConfig.
		if (strQQAppID != null && !TextUtils.isEmpty(strQQAppID)) {
			GSharePlatformConfig.setQQ(strQQAppID);
		}
	}

	/**
	 * 设置此次分享场景名称
	 *
	 * @param strSceneName
	 */
	public static void setSceneName(final String strSceneName) {
		if (strSceneName != null && !TextUtils.isEmpty(strSceneName)) {
			GShareDataSubmitMgr.getInstance().setSceneName(strSceneName);
		}
	}

	public static void setSinaWBAppKey(final String strSinaWBAppKey) {
		if (m_context != null) {
			GShareBaseUtility.doLogger("into setSinaWBAppKey API, current package name is:" + m_context.getPackageName() + ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) + ", Sina weibo app key is:" + strSinaWBAppKey);
		}

		//新浪微博平台
		if (strSinaWBAppKey != null && !TextUtils.isEmpty(strSinaWBAppKey)) {
			GSharePlatformConfig.setSinaWB(strSinaWBAppKey);
		}
	}

	public static void setUserID(final String UserID) {
		// Empty IDs are dropped, so the submit manager keeps the last non-empty user ID.
		if (UserID != null && !TextUtils.isEmpty(UserID)) {
			GShareDataSubmitMgr.getInstance().setUserID(UserID);
		}
	}

	public static void setWXAppID(final String strWXAppID) {
		if (m_context != null) {
			GShareBaseUtility.doLogger("into setWXAppID API, current package name is:" + m_context.getPackageName() + ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) + ", WX app id is:" + strWXAppID);
		}

		//微信平台
		if (strWXAppID != null && !TextUtils.isEmpty(strWXAppID)) {
			GSharePlatformConfig.setWeixin(strWXAppID);
		}
	}

	/**
	 * 开始录屏
	 */
	public static void startRecord(GShareRecordListener recordListener) {
		GRecordEngine.startRecord(recordListener);
	}

	/**
	 * 停止录屏
	 */
	public static void stopRecord() {
		GRecordEngine.stopRecord();
	}

	/**
	 * 停止录屏,并进行分享
	 *
	 * @param activity
	 * @param listener
	 */
	public static void stopRecordAndShare(Activity activity, GShareListener listener) {
		boolean bStopRecord = GRecordEngine.stopRecord();
		GShareBaseUtility.doLogger("stopRecordAndShare : GRecordEngine.stopRecord() = " + bStopRecord);

		// If stopRecord returns false, no dialog is shown and the listener is never called.
		if (bStopRecord) {
			String strRecordSavePath = getRecordFilePath();
			GShareBaseUtility.doLogger("doShare  = strRecordSavePath = " + strRecordSavePath);

			doRecordShare(activity, listener, strRecordSavePath);
		}
	}

	private static GShareBaseMedia translateMediaFromSDKToPrimal(GShareBaseMedia baseMedia) {
		//系统原生分享，如果分享Media对象为空
		if (baseMedia == null) {
			return null;
		}

		// The file name comes from the current time in milliseconds. The path is built before the
		// type check, but a file is only written for the image-producing branches.
		String strImgBaseName = System.currentTimeMillis() + ".jpg";
		String strSaveImagePath = "";
		{
			try {
				strSaveImagePath = m_context.getExternalFilesDir(null).toString() + "/" + strImgBaseName;
			} catch (Exception ex) {
				GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + ex.getMessage());
			}
		}

		File f = new File(strSaveImagePath);
		if (f.exists()) {
			f.delete();
		}

		GShareBaseMedia tmpShareMedia = null;
		// Web, vendor image, music and video media all become a system-native image media holding
		// a saved jpg of the thumbnail or image, plus the source description. Text is returned as
		// it is, and any other type gives null, which doShareWithSystemPrimal reports as a
		// null-media error. For example, vendor music becomes only its thumbnail image; the audio
		// is not carried over.
		if (baseMedia instanceof GShareWebMedia) {
			tmpShareMedia = new GShareSystemPrimalImageMedia();
			GShareWebMedia webMedia = (GShareWebMedia) baseMedia;
			GShareBitmapUtils.saveBitmapFile(m_context, webMedia.getThumb(), strSaveImagePath, strImgBaseName);
			((GShareSystemPrimalImageMedia) tmpShareMedia).addMediaPath(strSaveImagePath);
			((GShareSystemPrimalImageMedia) tmpShareMedia).setDescription(webMedia.getDescription());
		} else if (baseMedia instanceof GShareTextMedia) {
			return baseMedia;
		} else if (baseMedia instanceof GShareVendorSDKImageMedia) {
			tmpShareMedia = new GShareSystemPrimalImageMedia();
			GShareVendorSDKImageMedia imageMedia = (GShareVendorSDKImageMedia) baseMedia;
			GShareBitmapUtils.saveBitmapFile(m_context, imageMedia.getImage(), strSaveImagePath, strImgBaseName);
			((GShareSystemPrimalImageMedia) tmpShareMedia).addMediaPath(strSaveImagePath);
			((GShareSystemPrimalImageMedia) tmpShareMedia).setDescription(imageMedia.getDescription());
		} else if (baseMedia instanceof GShareVendorSDKMusicMedia) {
			tmpShareMedia = new GShareSystemPrimalImageMedia();
			GShareVendorSDKMusicMedia musicMedia = (GShareVendorSDKMusicMedia) baseMedia;
			GShareBitmapUtils.saveBitmapFile(m_context, musicMedia.getThumb(), strSaveImagePath, strImgBaseName);
			((GShareSystemPrimalImageMedia) tmpShareMedia).addMediaPath(strSaveImagePath);
			((GShareSystemPrimalImageMedia) tmpShareMedia).setDescription(musicMedia.getDescription());
		} else if (baseMedia instanceof GShareVendorSDKVideoMedia) {
			tmpShareMedia = new GShareSystemPrimalImageMedia();
			GShareVendorSDKVideoMedia videoMedia = (GShareVendorSDKVideoMedia) baseMedia;
			GShareBitmapUtils.saveBitmapFile(m_context, videoMedia.getThumb(), strSaveImagePath, strImgBaseName);
			((GShareSystemPrimalImageMedia) tmpShareMedia).addMediaPath(strSaveImagePath);
			((GShareSystemPrimalImageMedia) tmpShareMedia).setDescription(videoMedia.getDescription());
		}

		return tmpShareMedia;
	}
}
