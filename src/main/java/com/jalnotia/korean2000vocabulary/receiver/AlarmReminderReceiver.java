/*
 * Posts a notification for a randomly chosen reminder entry from the bookmark database, with the
 * entry's title and translation. Tapping it opens the home screen, and the chosen index travels as
 * an intent extra. Nothing is posted when the database returns no reminder entries. The
 * notification is built as in the daily receiver: the shared high-importance channel with id 111
 * on API 26 and later, and a directly built auto-cancel, insistent notification with id 602 before
 * that.
 */
package com.jalnotia.korean2000vocabulary.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import mivavo.lib.common.UtilRandom;

import java.util.ArrayList;

public class AlarmReminderReceiver extends BroadcastReceiver {
	private NotificationManager notifManager;
	private final int mId = 602; //notification id
	final int NOTIFY_ID = 111;
	ArrayList<GeneralEntry> entries;
	/**
	 * Starts at -1 and is handed back to getRandomIndex as the previous pick.
	 */
	int pos = -1;


	@Override
	public void onReceive(Context context, Intent intent) {
		BookMarkDB bookmarkDB = new BookMarkDB(context);
		entries = bookmarkDB.getAllRemindEntry();
		if(entries == null || entries.size() == 0)
			return;
		
		//randomly pick word for remind
		pos = UtilRandom.getRandomIndex(pos, 0, entries.size() - 1);
		String title = entries.get(pos).getTitle();
		String msg = entries.get(pos).getTranslate();

		Intent mIntent = new Intent(context, HomeActivity.class);
		// Only the index travels in the intent, so it refers to the list in the order
		// getAllRemindEntry returned it.
		mIntent.putExtra(Def.EXTRA_PHRASE_ENTRY_POS, pos);

		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
// Adds the back stack
		stackBuilder.addNextIntent(mIntent);
// Gets a PendingIntent containing the entire back stack
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// setNotificationCompatBuilder returns null below API 26, so it is called only on this
		// branch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			mNotificationManager.notify(NOTIFY_ID, setNotificationCompatBuilder(context, title, msg, pendingIntent).build());
		} else {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(title)
					.setContentText(msg);

			mBuilder.setContentIntent(pendingIntent);

			Notification notif = mBuilder.build();
			// Assigning the field replaces every flag the builder set with just these two.
			notif.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

			mNotificationManager.notify(mId, notif);
		}
	}

	/**
	 * Returns a builder on the shared high-importance vibrating channel, creating that channel
	 * only when the system lacks it, or null below API 26.
	 */
	@SuppressLint("WrongConstant")
	private NotificationCompat.Builder setNotificationCompatBuilder(Context context, String title, String msg, PendingIntent pendingIntent){
		String CHANNEL_ID = "my_package_channel_1"; // The id of the channel.
		CharSequence name = "my_package_channel"; // The user-visible name of the channel.

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			if(notifManager == null){
				notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}

			NotificationCompat.Builder builder = null;
			NotificationChannel mChannel = notifManager.getNotificationChannel(CHANNEL_ID);
			if(mChannel == null ){
				int importance = NotificationManager.IMPORTANCE_HIGH;
				mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
				mChannel.setDescription("my_package_first_channel");
				mChannel.enableVibration(true);
				mChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
				notifManager.createNotificationChannel(mChannel);
			}

			builder = new NotificationCompat.Builder(context, CHANNEL_ID);
			builder.setContentTitle(title).setSmallIcon(R.drawable.ic_launcher).setContentText(msg)
					.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(pendingIntent).setTicker(msg);
			return builder;
		} else return null;
	}
}
