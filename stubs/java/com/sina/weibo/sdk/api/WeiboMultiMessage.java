// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.api.WeiboMultiMessage): the
// message WbShareHandler sends to the Weibo app.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

/**
 * A post made of text, a picture, a media object and/or a video, each optional.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
    public VideoSourceObject videoSourceObject;

    /**
     * @return true if the message carries something to post.
     */
    public boolean checkArgs() {
        return textObject != null || imageObject != null || mediaObject != null || videoSourceObject != null;
    }

    /**
     * Writes the message into the extras sent to the Weibo app.
     */
    public Bundle toBundle(Bundle bundle) {
        if (textObject != null) {
            bundle.putString("_weibo_message_text", textObject.text);
        }
        if (imageObject != null) {
            bundle.putByteArray("_weibo_message_image", imageObject.imageData);
        }
        if (mediaObject != null) {
            bundle.putString("_weibo_message_media_identify", mediaObject.identify);
            bundle.putString("_weibo_message_media_title", mediaObject.title);
            bundle.putString("_weibo_message_media_description", mediaObject.description);
            bundle.putString("_weibo_message_media_url", mediaObject.actionUrl);
            bundle.putByteArray("_weibo_message_media_thumb", mediaObject.thumbData);
        }
        if (videoSourceObject != null) {
            bundle.putParcelable("_weibo_message_video_source", videoSourceObject.videoPath);
        }
        return bundle;
    }
}
