// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.AuthActivity): the activity that QQ
// reaches through the app's "tencent<appid>" scheme; the share path only checks that it is declared.
package com.tencent.tauth;

import android.app.Activity;

public class AuthActivity extends Activity {}
