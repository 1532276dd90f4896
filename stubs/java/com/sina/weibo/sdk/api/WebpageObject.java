// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.api.WebpageObject): a web page
// to share.
package com.sina.weibo.sdk.api;

/**
 * A web page: actionUrl is the page, title, description and thumbnail describe it.
 */
public class WebpageObject extends BaseMediaObject {
}
