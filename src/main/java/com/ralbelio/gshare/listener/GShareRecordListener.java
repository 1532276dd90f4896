package com.ralbelio.gshare.listener;

/**
 * Screen recording callbacks, split by start and end; only a successful end carries a result, the
 * path of the recorded video.
 */
public interface GShareRecordListener {
	/**
	 * @Title: onStartRecordSuccess
	 * @Description: 开始录屏成功回调
	 * @return void
	 */
	void onStartRecordSuccess();

	/**
	 * @Title: onEndRecordSuccess
	 * @Description: 结束录屏成功回调
	 * @return void
	 * @param videoPath
	 *            视频路径
	 */
	void onEndRecordSuccess(String videoPath);

	/**
	 * @Title: onStartRecordFailed
	 * @Description: 开始录屏失败回调
	 * @return void
	 * @param errMsg
	 *            错误信息
	 */
	void onStartRecordFailed(String errMsg);

	/**
	 * @Title: onEndRecordFailed
	 * @Description: 结束录屏失败回调
	 * @return void
	 * @param errMsg
	 *            错误信息
	 */
	void onEndRecordFailed(String errMsg);
}
