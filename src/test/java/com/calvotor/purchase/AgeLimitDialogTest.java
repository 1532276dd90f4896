/*
 * Exercises the age-limit dialogs of PurchasePlugin: a year/month picker, a yes/no confirmation, a
 * server-error retry prompt, a plain notice, and the pause hook that closes them. Each test opens
 * a dialog through the plugin and drains the main looper so it appears. It then presses a button
 * or the back key and checks which messages reached the Unity object "Age". Those messages are
 * read from the log under the "Unity" tag, where each appears as the prefix in MSG followed by the
 * method and its argument.
 */
package com.calvotor.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AgeLimitDialogTest {
    /**
     * Prefix of each logged message meant for the Age object. sent() strips it, leaving for
     * example OnPluginConfrimAgeLimit(ConfrimAgeLimitOK).
     */
    private static final String MSG = "UnitySendMessage Age.";
    private PurchasePlugin plugin;

    @Before
    public void setUp() {
        // The game activity must exist before init, which names "Age" as the receiving object.
        // Idling afterwards drains the main looper before a test starts.
        Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup();
        plugin = new PurchasePlugin();
        plugin.init("Age");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists the Age messages in logged order with the prefix cut off, so messages to other objects
     * are dropped.
     */
    private static List<String> sent() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).filter(m -> m.startsWith(MSG))
                .map(m -> m.substring(MSG.length())).collect(Collectors.toList());
    }

    /**
     * Dialogs come up through the main looper, so it is drained before the latest AlertDialog is
     * taken and checked to be on screen.
     */
    private static AlertDialog shown() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Clicks a button such as AlertDialog.BUTTON_POSITIVE, runs the work the click posted, and
     * requires the dialog to be gone.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** One press of the back key, as the system delivers it: down, then up. */
    private static void pressBack(AlertDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Children of the dialog's custom view by position: index 0 is the year picker and index 2 the
     * month picker. No other index is read.
     */
    private static NumberPicker picker(AlertDialog dialog, int index) {
        return (NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(index);
    }

    @Test
    public void pickerFirstTimeOkSendsTheChosenDate() {
        // With no year or month given, the test expects years 1900 to the current year starting at
        // the current year, and months 1 to 12 starting at 1.
        plugin.showPickerInput(null, null, true);
        AlertDialog dialog = shown();
        NumberPicker year = picker(dialog, 0);
        NumberPicker month = picker(dialog, 2);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(Arrays.asList(1900, thisYear, thisYear, 1, 12, 1), Arrays.asList(year.getMinValue(),
                year.getMaxValue(), year.getValue(), month.getMinValue(), month.getMaxValue(), month.getValue()));

        // Choosing 1990 and 7 and pressing OK sends both values as JSON strings inside an
        // age_limit object.
        year.setValue(1990);
        month.setValue(7);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("OnPluginInputAgeLimitCompleted({\"age_limit\":{\"year\":\"1990\",\"month\":\"7\"}})"), sent());
    }

    @Test
    public void pickerWithGivenDateCancelAndBackKeySendCancel() {
        plugin.showPickerInput("1985", "10", false);
        AlertDialog dialog = shown();
        assertEquals(1985, picker(dialog, 0).getValue());
        assertEquals(10, picker(dialog, 2).getValue());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);

        // The month is given as "03" and read as 3, so a leading zero is accepted.
        plugin.showPickerInput("1985", "03", false);
        dialog = shown();
        assertEquals(3, picker(dialog, 2).getValue());
        // Back counts as cancel and sends the same InputAgeLimitCancel as the negative button.
        pressBack(dialog);
        assertEquals(Arrays.asList("OnPluginInputAgeLimitFailed(InputAgeLimitCancel)",
                "OnPluginInputAgeLimitFailed(InputAgeLimitCancel)"), sent());
    }

    @Test
    public void alertConfrimOkCancelAndBackKey() {
        // Three rounds of the same confirmation: OK sends ConfrimAgeLimitOK, while the negative
        // button and back both send ConfrimAgeLimitCancel.
        plugin.showAlertConfrim("Age", "Are you 20?");
        AlertDialog dialog = shown();
        assertEquals("Are you 20?", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        plugin.showAlertConfrim("Age", "Are you 20?");
        click(shown(), AlertDialog.BUTTON_NEGATIVE);
        plugin.showAlertConfrim("Age", "Are you 20?");
        pressBack(shown());
        assertEquals(Arrays.asList("OnPluginConfrimAgeLimit(ConfrimAgeLimitOK)",
                "OnPluginConfrimAgeLimit(ConfrimAgeLimitCancel)", "OnPluginConfrimAgeLimit(ConfrimAgeLimitCancel)"), sent());
    }

    @Test
    public void alertSVErrorRetryAndCancel() {
        // On the error prompt the positive button sends InputAgeLimitRetry and the negative one
        // sends InputAgeLimitCancel, both through OnPluginInputAgeLimitFailed.
        plugin.showAlertSVError("Error", "Server error");
        click(shown(), AlertDialog.BUTTON_POSITIVE);
        plugin.showAlertSVError("Error", "Server error");
        click(shown(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("OnPluginInputAgeLimitFailed(InputAgeLimitRetry)",
                "OnPluginInputAgeLimitFailed(InputAgeLimitCancel)"), sent());
    }

    @Test
    public void systemDialogShowsTitleAndMessage() {
        // showSystemDialog is static, shows the given title and message, and sends nothing to
        // Unity when closed.
        PurchasePlugin.showSystemDialog("Notice", "Maintenance");
        AlertDialog dialog = shown();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Maintenance", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(sent().isEmpty());
    }

    @Test
    public void onPauseDismissesOpenDialogsAndTellsUnity() {
        // All three dialogs are open at once before the pause, each checked to be showing.
        plugin.showAlertConfrim("Age", "Are you 20?");
        AlertDialog confirm = shown();
        plugin.showAlertSVError("Error", "Server error");
        AlertDialog error = shown();
        plugin.showPickerInput(null, null, true);
        AlertDialog picker = shown();

        // The static pause hook must close every open dialog and send one cancel per dialog. The
        // confirmation's cancel comes first, then one InputAgeLimitCancel each for the error
        // prompt and the picker.
        PurchasePlugin.OnPuase();
        idle();
        assertFalse(confirm.isShowing() || error.isShowing() || picker.isShowing());
        assertEquals(Arrays.asList("OnPluginConfrimAgeLimit(ConfrimAgeLimitCancel)",
                "OnPluginInputAgeLimitFailed(InputAgeLimitCancel)", "OnPluginInputAgeLimitFailed(InputAgeLimitCancel)"), sent());
    }
}
