package notchtools.geek.com.notchtools;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Stand-in for the NotchTools library (not served by Maven Central): fullScreenUseStatus makes
 * the activity's window full screen, keeping the status bar area for the content.
 */
public class NotchTools {
    private static final NotchTools sFullScreenTools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return sFullScreenTools;
    }

    public void fullScreenUseStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
