// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.AuthActivity): the activity that QQ
// reaches through the app's "tencent<appid>" scheme; the share path only checks that it is declared.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

/**
 * Entry that QQ opens for login answers; this stand-in carries no login, so it closes at once.
 */
public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
