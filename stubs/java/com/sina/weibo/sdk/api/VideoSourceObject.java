// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.api.VideoSourceObject): a local
// video of a WeiboMultiMessage.
package com.sina.weibo.sdk.api;

import android.net.Uri;

/**
 * A local video file to post.
 */
public class VideoSourceObject {
    public Uri videoPath;
}
