/*
 * Handles push messages from the GCM library. The registration, unregistration, deleted-message
 * and error callbacks only log. onMessage sends each incoming message either to an open chat
 * screen or to the notification bar. A message is rebroadcast on appSetter_IWK.INTENT_FILTER only
 * when MasterAct_IWK.curFragNum is 27 and the sender matches one side of
 * appSetter_IWK.chat_list_model. With any other fragment number it becomes a notification from
 * generateNotificationNew, which opens MasterAct_IWK on top of a back stack derived from
 * MainActivity.
 */
package com.evrenex.iwaseet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.appSetter_IWK;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	public static final String TAGK = "\n\t\t*    *\n" +"*   *\n" +"\t\t*  *\n" +"\t\t* *\n" +
			"\t\t** *\n" +
			"\t\t*   *\n" +
			"\t\t*    * ";
	/**
	 * Reassigned from the context each time a notification is posted, right before its only use.
	 */
	private static NotificationManager mNotificationManager;

	String title ="";
	String message="";

	private static final int NOTIFICATION_ID = 333;

	public GCMIntentService() {
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);

		Log.i("call","***   ***\n" +
				"***  ***\n" +
				"*** ***\n" +
				"******\n" +
				"***  ***\n" +
				"***   ***\n" +
				"***    ***");

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");

		Log.i("call",TAGK);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		Log.i(TAG, TAGK+"Received message");

		// When curFragNum is 27 the message never becomes a notification; if the sender matches
		// neither chat participant, nothing at all happens with it.
		if(MasterAct_IWK.curFragNum==27) {

				String from_a = extras.getString("from_a");

			// The payload's sender id is checked against both user ids of the current chat model,
			// so a message counts as part of the open conversation whichever side started it.
			if(from_a.equals(appSetter_IWK.chat_list_model.getTo_user_id())||from_a.equals(appSetter_IWK.chat_list_model.getFrom_user_id()))
			{

				// The rebroadcast copies from_a, to_a and msg under the same key names the GCM
				// payload used, so a receiver reads them with those keys.
				Intent intent1 = new Intent(appSetter_IWK.INTENT_FILTER);
				intent1.putExtra("from_a",from_a);
				intent1.putExtra("to_a", extras.getString("to_a"));
				intent1.putExtra("msg", extras.getString("msg"));
				sendBroadcast(intent1);

			}

		}else {
			// Every notification gets the fixed title "Iwaseet", and the payload's msg becomes its
			// body.
			generateNotificationNew(context, "Iwaseet", extras.getString("msg"));

		}
		getSharedPreferences("Shared_iwaseetK",Context.MODE_PRIVATE);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// The base class's return value tells the GCM library whether to retry the failed
		// operation.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Both branches build the same notification. The branch for SDK above 15 adds a BigTextStyle
	 * so long messages can expand and finishes with build(); the other branch uses
	 * getNotification() and has no style.
	 */
	private static void generateNotificationNew(Context context, String title,String message) {

		long when = System.currentTimeMillis();

		// SDK_INT > 15 means API 16 and up; API 15 and lower take the else branch.
		if (Build.VERSION.SDK_INT > 15) {

			NotificationCompat.Builder mBuilder =	new NotificationCompat.Builder(context);

			Intent resultIntent = new Intent(context, MasterAct_IWK.class);


			mBuilder.setContentTitle((title.length()==0) ? "" : title);
			mBuilder.setContentText(message);


			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(message);
			style.setBigContentTitle((title.length()==0) ? "" : title);
			mBuilder.setStyle(style);

			mBuilder.setSmallIcon(R.mipmap.ic_launcher);

			resultIntent.putExtra("fromnoti",true);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

			// The back stack starts from the parents declared for MainActivity, and MasterAct_IWK,
			// carrying fromnoti=true, is added on top as the screen that opens.
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(resultIntent);

			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, whose extras are overwritten by the latest post.
			PendingIntent resultPendingIntent =stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			Notification notification = mBuilder.build();

			// Auto-cancel removes the notification once it is tapped; vibrate and sound use the
			// system defaults.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;

			// The notify id comes from appSetter_IWK.NotificationID.getID(); posts with the same
			// id replace each other, while posts with different ids stack.
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			//mId allows you to update the notification later on.
			mNotificationManager.notify(appSetter_IWK.NotificationID.getID(), notification);
		}else
		{

			NotificationCompat.Builder mBuilder =	new NotificationCompat.Builder(context);

			Intent resultIntent = new Intent(context, MasterAct_IWK.class);


			mBuilder.setContentTitle((title.length()==0) ? "" : title);
			mBuilder.setContentText(message);

			mBuilder.setSmallIcon(R.mipmap.ic_launcher);

			resultIntent.putExtra("fromnoti",true);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(resultIntent);

			PendingIntent resultPendingIntent =stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			Notification notification = mBuilder.getNotification();

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;

			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			//mId allows you to update the notification later on.
			mNotificationManager.notify(appSetter_IWK.NotificationID.getID(), notification);

		}

	}

}
