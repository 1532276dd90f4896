/*
 * Schedules one status-bar reminder for a wall-clock time through AlarmManager, cancels it
 * together with any shown notifications, and registers or unregisters a runtime receiver. Every
 * method reaches the system through UnityPlayer.currentActivity, so a Unity activity must be
 * current when they run. SetMessage and ClearSetting build matching broadcast PendingIntents
 * (request code 0, same receiver class), which is how the cancel finds the scheduled alarm.
 */
package com.galrirel.theatre.LocalNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class DcsLocalNotification {

	/**
	 * Non-null exactly while a receiver registered by StartReceiver is active; StopReceiver
	 * unregisters this same instance.
	 */
	static LocalNotificationReciver receiver = null;

	//---------------------------------------------------------------------------
	public static void ClearSetting()
	{
		Log.i( "LocalNotification", "clear" );

		try
		{
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			Intent newIntent = new Intent( context, LocalNotificationReciver.class );
			// Matches the PendingIntent made in SetMessage because PendingIntent matching ignores
			// extras, so the cancel removes whichever alarm is pending.
			PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT );
			AlarmManager alarm = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
			alarm.cancel( pendingIntent );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// Kept in its own try so a failed alarm cancel still lets shown notifications be removed.
		try
		{
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
			mNotificationManager.cancelAll();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	//---------------------------------------------------------------------------
	public static void SetMessage( int messageID, int year, int month, int day, int hour, int minute, int second,
									String message_title, String message )
	{
		try
		{
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			Intent newIntent = new Intent( context, LocalNotificationReciver.class );

			// データ格納
			Bundle bundle = new Bundle();
			bundle.putInt( "LocalNotification_id", messageID );
			bundle.putString( "LocalNotification_title", message_title );
			bundle.putString( "LocalNotification_msg", message );
			newIntent.putExtras( bundle );

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message:
			// a later call overwrites the extras and alarm.set replaces the earlier alarm, so only
			// the latest message stays scheduled.
			PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT );

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis( System.currentTimeMillis() );
			// Calendar months are zero-based, so month 12 becomes 11 (December); milliseconds keep
			// the current time's value because set leaves that field alone.
			cal.set( year, month - 1, day, hour, minute, second );
			
			Log.i( "LocalNotification", cal.toString() );

			AlarmManager alarm = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
			// RTC_WAKEUP counts wall-clock time and wakes the device; a time already past fires at
			// once.
			alarm.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}
	
	//---------------------------------------------------------------------------
	public static void StartReceiver()
	{
		// まだ登録されていなかったら登録
		if( DcsLocalNotification.receiver == null ) {
			Log.i( "LocalNotification", "regist receiver" );
			Activity activity = UnityPlayer.currentActivity;
			// Reached only when no receiver is held, so repeated calls register a single receiver.
			DcsLocalNotification.receiver = new LocalNotificationReciver();

			IntentFilter filter = new IntentFilter();

			activity.registerReceiver( DcsLocalNotification.receiver, filter );
		}
	}

	//---------------------------------------------------------------------------
	public static void StopReceiver()
	{
		if( DcsLocalNotification.receiver != null ) {
			Log.i( "LocalNotification", "unregist receiver" );
			Activity activity = UnityPlayer.currentActivity;
			activity.unregisterReceiver( DcsLocalNotification.receiver );
			// Reset so a later StartReceiver registers a fresh receiver.
			DcsLocalNotification.receiver = null;
		}
	}

}
