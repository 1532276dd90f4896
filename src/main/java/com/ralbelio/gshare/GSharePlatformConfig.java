/*
 * Keeps one configuration object per share platform in a static map, filled once at class load and
 * keyed by GSharePlatformType. Each entry holds its type, a display name and the name of the
 * related app. The WeChat and QQ entries also hold an app id, and the Sina Weibo entry holds an
 * app key. The static setters write credentials into these shared entries: one QQ id serves QQ and
 * Qzone, and one WeChat id serves both WeChat targets. getPlatform hands every caller the same
 * mutable instance, so values set once are seen everywhere.
 */
package com.ralbelio.gshare;

import java.util.HashMap;
import java.util.Map;

public class GSharePlatformConfig {
	
	private static Map<GSharePlatformType, GSharePlatform> sm_mapShareConfigs;
	static{
		// 初始化支持平台列表
		sm_mapShareConfigs = new HashMap<GSharePlatformType, GSharePlatform>();
		
		// Five entries are added. SDK_CHOOSE_PLATFORM has none, and the casts in setQQ, setWeixin
		// and setSinaWB depend on the subclass types put here.
		sm_mapShareConfigs.put(GSharePlatformType.WEIXIN_PLATFORM,
				new GShareWeiXinPlatform(GSharePlatformType.WEIXIN_PLATFORM
										, "微信好友"
										, "微信"));
		
		sm_mapShareConfigs.put(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM,
				new GShareWeiXinPlatform(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM
										, "微信朋友圈"
										, "微信"));

		sm_mapShareConfigs.put(GSharePlatformType.QQ_PLATFORM,
				new GShareQQPlatform(GSharePlatformType.QQ_PLATFORM
										, "QQ好友"
										, "腾讯QQ"));
		
		sm_mapShareConfigs.put(GSharePlatformType.QZONE_PLATFORM,
				new GShareQQPlatform(GSharePlatformType.QZONE_PLATFORM
										, "QQ空间"
										, "QQ空间"));
		
		sm_mapShareConfigs.put(GSharePlatformType.SINA_WB_PLATFORM,
				new GShareSinaWBPlatform(GSharePlatformType.SINA_WB_PLATFORM
											, "新浪微博"
											, "新浪微博"));
	}
	
	/**
	 * 分享平台基类
	 */
	public static class GSharePlatform{
		
		/**
		 * The type is fixed at construction. Neither name has a setter, so both names also stay as
		 * constructed.
		 */
		private final GSharePlatformType 	m_platformType;
		private String 	m_strPlatformName = null;
		private String 	m_strRelatedAppName = null;
		
		public GSharePlatform(GSharePlatformType gsharePlatType, String strPlatformName
								, String strRelatedAppName){
			m_platformType = gsharePlatType;
			m_strPlatformName = strPlatformName;
			m_strRelatedAppName = strRelatedAppName;
		}
		
		public String getPlatformName(){
			return m_strPlatformName;
		}
		
		public GSharePlatformType getPlatformType(){
			return m_platformType;
		}
		
		/**
		 * 获取平台相关联的app(如分享到微信，相关联的app是微信)
		 * @return String
		 */
		public String getRelatedAppName(){
			return m_strRelatedAppName;
		}
	}
	
	/**
	 * 微信分享平台
	 */
	public static class GShareWeiXinPlatform extends GSharePlatform{
		
		/**
		 * Stays null until setWeixin is called, and one value is shared by both WeChat entries.
		 */
		private String	m_strAppID	= null;
		
		public GShareWeiXinPlatform(GSharePlatformType gsharePlatType, String strPlatformName
											, String strRelatedAppName) {
			super(gsharePlatType, strPlatformName, strRelatedAppName);
		}
		
		public String getAppID(){
			return m_strAppID;
		}
		
		public void setAppID(String strAppId){
			m_strAppID = strAppId;
		}
	}
	
	/**
	 * qq分享平台
	 */
	public static class GShareQQPlatform extends GSharePlatform{

		/**
		 * Stays null until setQQ is called, and one value is shared by the QQ and Qzone entries.
		 */
		private String	m_strAppID	= null;
		
		public GShareQQPlatform(GSharePlatformType gsharePlatType, String strPlatformName
									, String strRelatedAppName) {
			super(gsharePlatType, strPlatformName, strRelatedAppName);
		}
		
		public String getAppID(){
			return m_strAppID;
		}
		
		public void setAppID(String strAppId){
			m_strAppID = strAppId;
		}
	}
	
	/**
	 * 新浪微博平台
	 */
	public static class GShareSinaWBPlatform extends GSharePlatform{
		/**
		 * Stays null until setSinaWB is called.
		 */
		private String	m_strAppKey = null;
		
		public GShareSinaWBPlatform(GSharePlatformType gsharePlatType, String strPlatformName
										, String strRelatedAppName) {
			super(gsharePlatType, strPlatformName, strRelatedAppName);

		}
		
		public String getAppKey(){
			return m_strAppKey;
		}
		
		public void setAppKey(String strAppKey){
			m_strAppKey = strAppKey;
		}
	}
	
	/**
	 * 根据分享平台类型获取配置数据
	 * @param gsharePlatType 分享平台类型
	 * @return GSharePlatform
	 */
	public static GSharePlatform getPlatform(GSharePlatformType gsharePlatType){
		// Returns null for SDK_CHOOSE_PLATFORM or a null argument, since neither is a key in the
		// map.
		return sm_mapShareConfigs.get(gsharePlatType);
	}

	/**
	 * 设置Qzone和QQ共用的appid
	 * @param strAppID appid
	 */
	public static void setQQ(String strAppID){
		((GShareQQPlatform)(sm_mapShareConfigs.get(GSharePlatformType.QQ_PLATFORM))).setAppID(strAppID);
		((GShareQQPlatform)(sm_mapShareConfigs.get(GSharePlatformType.QZONE_PLATFORM))).setAppID(strAppID);
	}
	
	/**
	 * 设置新浪微博的app_key
	 * @param strAppKey
	 */
	public static void setSinaWB(String strAppKey){
		((GShareSinaWBPlatform)(sm_mapShareConfigs.get(GSharePlatformType.SINA_WB_PLATFORM))).setAppKey(strAppKey);
	}

	/**
	 * 设置微信好友和微信朋友圈共用的app_id
	 * @param strAppID
	 */
	public static void setWeixin(String strAppID){
		((GShareWeiXinPlatform)(sm_mapShareConfigs.get(GSharePlatformType.WEIXIN_PLATFORM))).setAppID(strAppID);
		((GShareWeiXinPlatform)(sm_mapShareConfigs.get(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM))).setAppID(strAppID);
	}
}
