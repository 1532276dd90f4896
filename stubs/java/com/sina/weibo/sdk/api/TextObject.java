// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.api.TextObject): the text of a
// WeiboMultiMessage.
package com.sina.weibo.sdk.api;

/**
 * Text to post.
 */
public class TextObject {
    public String text;
}
