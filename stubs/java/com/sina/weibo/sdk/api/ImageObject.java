// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.api.ImageObject): the picture of
// a WeiboMultiMessage.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * A picture to post, held as JPEG bytes.
 */
public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = BaseMediaObject.toJpeg(bitmap);
    }
}
