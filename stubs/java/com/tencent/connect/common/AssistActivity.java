// Stand-in for the Tencent QQ open SDK (com.tencent.connect.common.AssistActivity): the SDK's helper
// activity; the share path only checks that it is declared (the stand-in Tencent starts QQ itself).
package com.tencent.connect.common;

import android.app.Activity;

public class AssistActivity extends Activity {}
