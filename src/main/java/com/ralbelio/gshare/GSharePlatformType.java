package com.ralbelio.gshare;

/**
 * 分享平台类型
 */
public enum GSharePlatformType {
	
	WEIXIN_PLATFORM,		// 微信
	WEIXIN_CIRCLE_PLATFORM,	// 微信朋友圈
	QQ_PLATFORM,			// qq
	QZONE_PLATFORM,			// qq空间
	SINA_WB_PLATFORM,		// 新浪微博
	
	/**
	 * Has no entry in GSharePlatformConfig, and setShareType reports it as 1.
	 */
	SDK_CHOOSE_PLATFORM;	// 由sdk选择平台

}
