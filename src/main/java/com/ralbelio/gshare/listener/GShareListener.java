package com.ralbelio.gshare.listener;

import com.ralbelio.gshare.GSharePlatformType;

/**
 * Outcome callbacks for one share request; the platform type argument tells the receiver which
 * platform the result came from.
 */
public interface GShareListener {
	/**
	 * @Title: onComplete
	 * @Description: 分享完成回调。该方法是在分享完成后被调用。
	 * @return void
	 * @param platformType
	 */
	abstract void onComplete(GSharePlatformType platformType);

	/**
	 * @Title: onCancel
	 * @Description: 取消分享。该方法是在用户在分享过程中，取消了分享。
	 * @return void
	 * @param platformType
	 */
	abstract void onCancel(GSharePlatformType platformType);

	/**
	 * @Title: onError
	 * @Description: 分享过程中遇到错误。该方法是在分享过程中，遇到了错误。
	 * @return void
	 * @param platformType
	 * @param errMsg
	 *            错误信息
	 */
	abstract void onError(GSharePlatformType platformType, String errMsg);
}
