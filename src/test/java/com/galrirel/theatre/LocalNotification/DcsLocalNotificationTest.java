/*
 * Checks DcsLocalNotification's static scheduling. SetMessage sets one RTC_WAKEUP alarm at the
 * given local date and time. When the alarm fires, a notification with the given id, title and
 * text appears only if the game is not in front, and tapping it opens the proxy activity.
 * ClearSetting removes pending alarms and shown notifications. Calling StartReceiver or
 * StopReceiver twice leaves the same single registration or removal as calling it once.
 */
package com.galrirel.theatre.LocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.calvotor.activity.DcsUnityPlayerProxyActivity;
import com.shengqugames.yumeirocast.R;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DcsLocalNotificationTest {

    /** The game as a current platform shows it: its own task is the only one listed, its process in front or not. */
    private static void gameInFront(Context context, boolean front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, DcsUnityPlayerNativeActivity.class);
        ShadowActivityManager am = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED serves as the background case; the task list still names the game
        // activity as its top activity either way.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        am.setProcesses(Collections.singletonList(process));
    }

    @Test
    public void alarmAtLocalTimeNotifiesOnlyWhenTheGameIsInTheBackgroundAndClears() {
        Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // The arguments are id 7, year 2031, month 12, day 24 and time 20:30:15. Reading the
        // trigger back in local time gives 2031-12-24 20:30:15, so the month is 1-based.
        DcsLocalNotification.SetMessage(7, 2031, 12, 24, 20, 30, 15, "Title", "Body");
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("2031-12-24 20:30:15", String.format("%tF %<tT", at));

        // The alarm goes off while the game is in front; set again, it goes off while another app is.
        gameInFront(app, true);
        // Fired while the game is in front, the alarm posts no notification. The idle lets any
        // work posted to the main looper run first.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notes.size());
        // A fresh alarm is set and fired, this time with the game in the background.
        DcsLocalNotification.SetMessage(7, 2031, 12, 24, 20, 30, 15, "Title", "Body");
        gameInFront(app, false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted under the id given to SetMessage, 7, with the app's
        // notif_icon as its small icon.
        Notification n = notes.getNotification(7);
        assertEquals(R.drawable.notif_icon, n.getSmallIcon().getResId());
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification targets the proxy activity, not the game activity itself.
        assertEquals(DcsUnityPlayerProxyActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        DcsLocalNotification.SetMessage(8, 2032, 1, 2, 3, 4, 5, "T", "M");
        // ClearSetting removes the pending alarm for id 8 and the shown notification for id 7.
        DcsLocalNotification.ClearSetting();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notes.size());

        // A second StartReceiver adds no second receiver, and a second StopReceiver removes
        // nothing more and does not throw. Afterwards the static receiver field is null.
        int before = shadowOf(app).getRegisteredReceivers().size();
        DcsLocalNotification.StartReceiver();
        DcsLocalNotification.StartReceiver();
        assertEquals(before + 1, shadowOf(app).getRegisteredReceivers().size());
        DcsLocalNotification.StopReceiver();
        DcsLocalNotification.StopReceiver();
        assertEquals(before, shadowOf(app).getRegisteredReceivers().size());
        assertNull(DcsLocalNotification.receiver);
    }
}
