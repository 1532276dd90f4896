/*
 * Collects share analytics through one GDataSubmitInterface handler held by a lazily created
 * singleton. The constructor creates the handler, registers the fields each event code carries,
 * and records a start time. Setters then store values such as channel, versions, scene, share
 * type, user id and a failure message. startupDataSubmit stamps the elapsed time on one event code
 * and submits it, and initSubmitDataConfig does this itself for the init code when configuration
 * succeeds. Each call into the interface after creation first checks the handler against -1, so a
 * failed creation turns later calls into no-ops.
 */
package com.ralbelio.gshare;

import android.text.TextUtils;

import com.ralbelio.sdk.datasubmit.GDataSubmitInterface;

public class GShareDataSubmitMgr {
	// 常量
	private static final int INVALID_DATA_SUBMIT_HANDLER = -1;

	// 数据采集字段名称
	private static final String DATA_SUBMIT_CHANNEL_ID_FIELD_NAME = "channelid";
	/**
	 * Field names shared across event codes; a value set once under one of these names serves
	 * every code that registered that name in initDataCodeFields.
	 */
	private static final String DATA_SUBMIT_SDK_VERSION_FIELD_NAME = "sdk_version";
	private static final String DATA_SUBMIT_GAME_VERSION_FIELD_NAME = "gameversion";
	private static final String DATA_SUBMIT_APP_EXTIME_FIELD_NAME = "extime";
	private static final String DATA_SUBMIT_SHARE_TYPE_FIELD_NAME = "sharetype";
	private static final String DATA_SUBMIT_SCENE_NAME_FIELD_NAME = "scenename";
	private static final String DATA_SUBMIT_USERID_FIELD_NAME = "userid";
	private static final String DATA_SUBMIT_MSG_FIELD_NAME = "msg";

	// 数据采集类型码
	public static final String DATA_SUBMIT_SHARE_GAME_INIT_CODE = "20000001";	// 初始化
	public static final String DATA_SUBMIT_INTENT_TO_SHARE_CODE = "20000101";	// 意图触发分享(界面出现)
	public static final String DATA_SUBMIT_STARTUP_SHARE_CODE = "20000102";	// 启动分享(用户选择)
	public static final String DATA_SUBMIT_SHARE_SUCCEED_CODE = "20000103";	// 分享成功
	public static final String DATA_SUBMIT_SHARE_CANCELED_CODE = "20990101";	// 分享被取消
	public static final String DATA_SUBMIT_SHARE_FAILED_CODE = "20990102";	// 分享失败
	
	/**
	 * Passed unchanged as the operation type to every InvokeSubmitter call made by
	 * startupDataSubmit.
	 */
	private static int DATA_SUBMIT_SHARE_OPERATION_TYPE = 1;
	
	// 单例
	private static GShareDataSubmitMgr sm_dataSubmitMgr = null;
	
	// 数据采集handler
	private int m_nDataSubmitHandler = INVALID_DATA_SUBMIT_HANDLER;
	
	// 分享时间
	private long m_lStartTick	= 0;
	/**
	 * The start tick is set once, in the constructor, while the end tick is refreshed on each
	 * EndTick call. As a result extime measures milliseconds since the singleton was created, not
	 * since any single share began.
	 */
	private long m_lEndTick	= 0;
	
	/**
	 * 单例
	 */
	public static GShareDataSubmitMgr getInstance(){
		// Created on first use. The first caller's moment therefore becomes the zero point for
		// every later extime value.
		if (null == sm_dataSubmitMgr) {
			sm_dataSubmitMgr = new GShareDataSubmitMgr();
		}
		
		return sm_dataSubmitMgr;
	}
	
	/**
	 * 私有构造方法
	 */
	private GShareDataSubmitMgr(){
		// 创建数据采集handler
		m_nDataSubmitHandler = GDataSubmitInterface.CreateSubmitHandler();
		
		// 为数据代码类型设置相应数据字段
		initDataCodeFields();
		
		// 启动时间
		startTick();
	}
	
	/**
	 * 为数据代码类型设置相应数据字段
	 */
	private void initDataCodeFields(){
		// Registration is skipped entirely when the handler is invalid. The counts differ by code:
		// init gets 4 fields, intent-to-share 6, startup, success and cancel 7 each, and failed 8,
		// the only one with msg.
		if(INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler){
			// 初始化
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_GAME_INIT_CODE
									    , DATA_SUBMIT_CHANNEL_ID_FIELD_NAME);
			// The init code registers no extime field, even though startupDataSubmit still writes
			// extime for whatever code it submits, including this one.
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_GAME_INIT_CODE
					, DATA_SUBMIT_SDK_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_GAME_INIT_CODE
					, DATA_SUBMIT_GAME_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_GAME_INIT_CODE
					, DATA_SUBMIT_USERID_FIELD_NAME);
			
			// 意图触发分享
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_INTENT_TO_SHARE_CODE
							, DATA_SUBMIT_CHANNEL_ID_FIELD_NAME);
			// The intent-to-share code registers no sharetype field, unlike the startup, success,
			// cancel and failed codes that follow.
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_INTENT_TO_SHARE_CODE
					, DATA_SUBMIT_SDK_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_INTENT_TO_SHARE_CODE
					, DATA_SUBMIT_GAME_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_INTENT_TO_SHARE_CODE
					, DATA_SUBMIT_APP_EXTIME_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_INTENT_TO_SHARE_CODE
					, DATA_SUBMIT_SCENE_NAME_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_INTENT_TO_SHARE_CODE
					, DATA_SUBMIT_USERID_FIELD_NAME);
			
			// 启动分享
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_STARTUP_SHARE_CODE
							, DATA_SUBMIT_CHANNEL_ID_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_STARTUP_SHARE_CODE
					, DATA_SUBMIT_SDK_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_STARTUP_SHARE_CODE
					, DATA_SUBMIT_GAME_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_STARTUP_SHARE_CODE
					, DATA_SUBMIT_APP_EXTIME_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_STARTUP_SHARE_CODE
					, DATA_SUBMIT_SHARE_TYPE_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_STARTUP_SHARE_CODE
					, DATA_SUBMIT_SCENE_NAME_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_STARTUP_SHARE_CODE
					, DATA_SUBMIT_USERID_FIELD_NAME);

			// 分享成功
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_SUCCEED_CODE
							, DATA_SUBMIT_CHANNEL_ID_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_SUCCEED_CODE
					, DATA_SUBMIT_SDK_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_SUCCEED_CODE
					, DATA_SUBMIT_GAME_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_SUCCEED_CODE
					, DATA_SUBMIT_APP_EXTIME_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_SUCCEED_CODE
					, DATA_SUBMIT_SHARE_TYPE_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_SUCCEED_CODE
					, DATA_SUBMIT_SCENE_NAME_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_SUCCEED_CODE
					, DATA_SUBMIT_USERID_FIELD_NAME);

			// 分享被取消
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_CANCELED_CODE
							, DATA_SUBMIT_CHANNEL_ID_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_CANCELED_CODE
					, DATA_SUBMIT_SDK_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_CANCELED_CODE
					, DATA_SUBMIT_GAME_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_CANCELED_CODE
					, DATA_SUBMIT_APP_EXTIME_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_CANCELED_CODE
					, DATA_SUBMIT_SHARE_TYPE_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_CANCELED_CODE
					, DATA_SUBMIT_SCENE_NAME_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_CANCELED_CODE
					, DATA_SUBMIT_USERID_FIELD_NAME);

			// 分享失败
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_FAILED_CODE
							, DATA_SUBMIT_CHANNEL_ID_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_FAILED_CODE
					, DATA_SUBMIT_SDK_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_FAILED_CODE
					, DATA_SUBMIT_GAME_VERSION_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_FAILED_CODE
					, DATA_SUBMIT_APP_EXTIME_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_FAILED_CODE
					, DATA_SUBMIT_SHARE_TYPE_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_FAILED_CODE
					, DATA_SUBMIT_SCENE_NAME_FIELD_NAME);
			// msg is registered only for the failed code, which is the only code setMsg writes it
			// for.
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_FAILED_CODE
					, DATA_SUBMIT_MSG_FIELD_NAME);
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_FAILED_CODE
					, DATA_SUBMIT_USERID_FIELD_NAME);
		}
	}
	
	/**
	 * 添加自定义数据字段
	 * @param strCodeType 数据类型
	 * @param strFieldName	字段名称
	 */
	protected void addCustomDataField(String strCodeType, String strFieldName){
		// The call is skipped silently when the handler is invalid or when either string is null
		// or empty. There is no return value to tell the caller that nothing was added.
		if ((INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) && (null != strCodeType)
				&& !TextUtils.isEmpty(strCodeType) && (null != strFieldName) && !TextUtils.isEmpty(strFieldName)) {
			GDataSubmitInterface.AddOperationDataField(m_nDataSubmitHandler, strCodeType, strFieldName);
		}
	}
	
	/**
	 * 初始化数据采集配置
	 * @param strGSShareAppID g-share分配的appid
	 */
	protected int initSubmitDataConfig(String strGSShareAppID){
		// Starts at -1, so an invalid handler or an empty app id returns the same value as a
		// failed handler creation.
		int nRet = INVALID_DATA_SUBMIT_HANDLER;

		if((INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) && (null != strGSShareAppID)
				&& !TextUtils.isEmpty(strGSShareAppID)){
			nRet = GDataSubmitInterface.InitSubmitDataConfig(m_nDataSubmitHandler, strGSShareAppID);
			
			// 0 表示初始化成功
			if (0 == nRet) {
				// A result of 0 makes this call submit the init event right away. Any values meant
				// to go with that event must therefore be set before initSubmitDataConfig is
				// called.
				startupDataSubmit(DATA_SUBMIT_SHARE_GAME_INIT_CODE);
			}
		}

		// Returns the library's own result when the call was made, otherwise -1.
		return nRet;
	}

	/**
	 * 设置应用版本号
	 * @param strAppVersion 应用版本号
	 */
	protected void setAppVersion(String strAppVersion){
		// The value is written without an event code, so this one call supplies gameversion to all
		// six codes, since each of them registered that field.
		if ((INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) && (null != strAppVersion)
				&& !TextUtils.isEmpty(strAppVersion)) {
			GDataSubmitInterface.SetOperationData(m_nDataSubmitHandler, DATA_SUBMIT_GAME_VERSION_FIELD_NAME
																						, strAppVersion);
		}
	}
	
	/**
	 * 设置渠道id
	 * @param strChannelID
	 */
	protected void setChannelID(String strChannelID){
		// A null or empty id makes no call, so any channel id set earlier stays in place.
		if ((INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) && (null != strChannelID)
				&& !TextUtils.isEmpty(strChannelID)) {
			GDataSubmitInterface.SetOperationData(m_nDataSubmitHandler, DATA_SUBMIT_CHANNEL_ID_FIELD_NAME
																				, strChannelID);
		}
	}
	
	/**
	 * 设置自定义的数据采集项
	 * @param strFieldName
	 * @param strValue
	 */
	protected void setCustomDataValue(String strFieldName, String strValue){
		// Both the name and the value must be non-empty, so this method cannot clear a field to an
		// empty string.
		if ((INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) && (null != strFieldName)
				&& !TextUtils.isEmpty(strFieldName) && (null != strValue) && !TextUtils.isEmpty(strValue)) {
			GDataSubmitInterface.SetOperationData(m_nDataSubmitHandler, strFieldName, strValue);
		}
	}
	
	public void setMsg(String strValue) {
		
		// Unlike the other setters, this passes the failed code together with the field. The
		// message is therefore attached to that code alone, not written as a shared value.
		if ((INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) && (null != strValue)
				&& !TextUtils.isEmpty(strValue)) {
			GDataSubmitInterface.SetDataCodePrivateOperationData(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_FAILED_CODE, 
														DATA_SUBMIT_MSG_FIELD_NAME, strValue);
		}
	}
	
	/**
	 * 设置分享场景
	 * @param strSceneName 分享场景的名称
	 */
	protected void setSceneName(String strSceneName){
		// The scene name is a shared value, registered for every code except init.
		if ((INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) && (null != strSceneName)
				&& !TextUtils.isEmpty(strSceneName)) {
			GDataSubmitInterface.SetOperationData(m_nDataSubmitHandler, DATA_SUBMIT_SCENE_NAME_FIELD_NAME
																				, strSceneName);
		}
	}
	
	/**
	 * 设置SDK版本号
	 * @param strSDKVersion sdk版本号
	 */
	protected void setSdkVersion(String strSDKVersion){
		// A null or empty version makes no call and leaves the earlier value unchanged.
		if ((INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) && (null != strSDKVersion)
				&& !TextUtils.isEmpty(strSDKVersion)) {
			GDataSubmitInterface.SetOperationData(m_nDataSubmitHandler, DATA_SUBMIT_SDK_VERSION_FIELD_NAME
																				, strSDKVersion);
		}
	}
	
	/**
	 * 设置分享平台类型
	 * @param eGSharePlatType 分享平台类型
	 */
	protected void setShareType(GSharePlatformType eGSharePlatType){
		// Maps the platform to a numeric code that is sent as text, e.g. QQ_PLATFORM becomes "4"
		// and QZONE_PLATFORM becomes "5".
		int nShareType = -1;
		
		// eGSharePlatType must not be null, because a switch on a null enum throws
		// NullPointerException before the handler check runs.
		switch (eGSharePlatType) {
		case WEIXIN_PLATFORM:				// 微信好友
			nShareType = 2;
			break;
		case WEIXIN_CIRCLE_PLATFORM:		// 微信朋友圈
			nShareType = 3;
			break;
		case QQ_PLATFORM:					// qq好友
			nShareType = 4;
			break;
		case QZONE_PLATFORM:				// qq空间
			nShareType = 5;
			break;
		default:
			// The default case covers SINA_WB_PLATFORM and SDK_CHOOSE_PLATFORM, so both are
			// reported as 1.
			nShareType = 1;	// 默认手机本地
			break;
		}
		
		if (INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) {
			GDataSubmitInterface.SetOperationData(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_TYPE_FIELD_NAME
																			, String.valueOf(nShareType));
		}
	}

	/**
	 * 设置当前玩家id(如：userid)
	 * @param strUserID 玩家id
	 */
	protected void setUserID(String strUserID){
		// The user id is a shared value, registered for all six codes.
		if ((INVALID_DATA_SUBMIT_HANDLER != m_nDataSubmitHandler) && (null != strUserID)
				&& !TextUtils.isEmpty(strUserID)) {
			GDataSubmitInterface.SetOperationData(m_nDataSubmitHandler, DATA_SUBMIT_USERID_FIELD_NAME
																				, strUserID);
		}
	}
	
	/**
	 * 启动数据采集
	 * @param strCodeType 数据类型
	 * @return int
	 */
	public int startupDataSubmit(String strCodeType) {
		
		// Returns -1 without submitting when the handler is invalid or the code is null or empty.
		if(INVALID_DATA_SUBMIT_HANDLER == m_nDataSubmitHandler || null == strCodeType
				|| TextUtils.isEmpty(strCodeType)){
			return INVALID_DATA_SUBMIT_HANDLER;
		}
		
		// 设置分享时间
		GDataSubmitInterface.SetDataCodePrivateOperationData(m_nDataSubmitHandler, strCodeType
				, DATA_SUBMIT_APP_EXTIME_FIELD_NAME, String.valueOf(EndTick()));

		// extime is written for this code just before submitting. For example, a singleton created
		// at 1000 ms and submitted at 4500 ms gives "3500". The submitter then runs with operation
		// type 1, and its result is returned.
		return GDataSubmitInterface.InvokeSubmitter(m_nDataSubmitHandler, DATA_SUBMIT_SHARE_OPERATION_TYPE,
				strCodeType);
	}
	
	/**
	 * 启动时间
	 */
	private void startTick(){
		// Called only from the constructor, so the start point is fixed for the singleton's whole
		// life.
		m_lStartTick = System.currentTimeMillis();
	}
	
	/**
	 * 结束时间
	 * @return 毫秒
	 */
	private long EndTick(){
		m_lEndTick = System.currentTimeMillis();
		// Elapsed milliseconds between the constructor's tick and now; each call also overwrites
		// m_lEndTick.
		return m_lEndTick - m_lStartTick;
	}
}
