/*
 * Turns a fired alarm broadcast into a status-bar notification. onReceive checks this process's
 * importance, reads the id, title and text extras that SetMessage stored, and hands them to
 * CreateMessage. CreateMessage builds a notification whose tap opens an activity looked up by
 * class name; a failed lookup ends in onReceive's catch, so nothing is shown.
 */
package com.galrirel.theatre.LocalNotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * Receives the alarm and posts the status bar notification only while the app is not in the
 * foreground.
 */
public class LocalNotificationReciver extends BroadcastReceiver
{
	//---------------------------------------------------------------------------
	private void CreateMessage( int messageID, String message_title, String message, Context context, Intent intent ) throws ClassNotFoundException
	{
		Log.i( "LocalNotification", "CreateMessage" );
	
		// Resolved by name at run time; if the class is absent, ClassNotFoundException skips the
		// notification.
		Intent callIntent = new Intent( context, Class.forName( "com.calvotor.activity.DcsUnityPlayerProxyActivity" ) );
		// SINGLE_TOP reuses the activity when it is already at the top of its task instead of
		// stacking a new one.
		callIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		PendingIntent contentIntent = PendingIntent.getActivity( context, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT );

		// Found by resource name; getIdentifier yields 0 when no drawable named notif_icon exists.
		final int icon = context.getResources().getIdentifier( "notif_icon", "drawable", context.getPackageName() );

		try
		{
			// ステータスバーに表示
			NotificationCompat.Builder mCompatBuilder = new NotificationCompat.Builder( context );
			mCompatBuilder.setTicker( message );
			mCompatBuilder.setSmallIcon( icon );
			mCompatBuilder.setContentTitle( message_title );
			mCompatBuilder.setContentText( message );
			mCompatBuilder.setWhen( System.currentTimeMillis() );
			mCompatBuilder.setDefaults( ( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE ) );
			// Removes the notification once the user taps it.
			mCompatBuilder.setAutoCancel( true );
			mCompatBuilder.setContentIntent( contentIntent );

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
			// Posting with an id already shown replaces that notification, so a repeated messageID
			// shows only the newest text.
			mNotificationManager.notify( messageID, mCompatBuilder.build() );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	//---------------------------------------------------------------------------
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// フォアグラウンドの場合は通知しない
		Log.i( "LocalNotification", "onRecive" );
		ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
		// Fills state for this process; importance equals IMPORTANCE_FOREGROUND while the app is
		// in front.
		ActivityManager.getMyMemoryState( state );
		// When this app is in the foreground, the message is dropped and not shown later.
		if( state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
			Log.i( "LocalNotification", "App BackGournd" );

			Bundle bundle = intent.getExtras();
			// Falls back to id 1 when the extra is missing.
			int messageID = bundle.getInt( "LocalNotification_id", 1 );
			String message_title = bundle.getString( "LocalNotification_title" );
			String message = bundle.getString( "LocalNotification_msg" );

			try
			{
				CreateMessage( messageID, message_title, message, context, intent );
			}
			catch( Exception e )
			{
				Log.e( "LocalNotification", e.getMessage() );
			}
		}
		else
		{
			Log.i( "LocalNotification", "App ForeGround" );
		}
	}

}
