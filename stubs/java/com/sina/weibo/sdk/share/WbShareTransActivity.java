// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.share.WbShareTransActivity): the
// SDK's relay activity; the share path only checks that it is declared (the stand-in WbShareHandler
// starts Weibo itself).
package com.sina.weibo.sdk.share;

import android.app.Activity;

public class WbShareTransActivity extends Activity {}
