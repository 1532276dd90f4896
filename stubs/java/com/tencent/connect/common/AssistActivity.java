// Stand-in for the Tencent QQ open SDK (com.tencent.connect.common.AssistActivity): the SDK's helper
// activity; the share path only checks that it is declared (the stand-in Tencent starts QQ itself).
package com.tencent.connect.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Declared helper activity of the QQ SDK; nothing is routed through it here, so it closes at once.
 */
public class AssistActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
