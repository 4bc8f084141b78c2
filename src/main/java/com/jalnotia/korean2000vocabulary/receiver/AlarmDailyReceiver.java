/*
 * Posts a daily study reminder that opens the home screen, then lowers the score of each
 * bookmarked category by 3 and writes it back. On API 26 and later the notification goes through a
 * high-importance channel, created on first use, under id 112. Older releases build it directly
 * with auto-cancel and insistent flags under id 603. The channel id string is the same one the
 * word reminder receiver uses, so whichever receiver runs first creates the channel.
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

import java.util.ArrayList;

public class AlarmDailyReceiver extends BroadcastReceiver {
    /**
     * Fetched on the first call to setNotificationCompatBuilder and reused for its channel
     * lookups.
     */
    private NotificationManager notifManager;
    private final int mId = 603; //notification id, apart from the word reminder's 602
    final int NOTIFY_ID = 112;


    @Override
    public void onReceive(Context context, Intent intent) {
        String title = context.getString(R.string.app_name);
        String msg = context.getString(R.string.alarm_learn_korean);

        Intent mIntent = new Intent(context, HomeActivity.class);

        // CLEAR_TOP closes any activities that sit above an existing HomeActivity in its task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        stackBuilder.addNextIntent(mIntent);
        // Gets a PendingIntent containing the entire back stack; request code 1 keeps the word
        // reminder's intent (code 0) and its extras as they are.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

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

            // Older releases use id 603 and newer ones 112, so each posts over its own previous
            // notification and leaves the word reminder's alone.
            mNotificationManager.notify(mId, notif);
        }

        // Lower the score of every bookmarked category
        BookMarkDB bookmarkDB = new BookMarkDB(context);
        // Example: a category at score 10 is written back as 7, and each later alarm takes off
        // another 3.
        ArrayList<GeneralEntry> cate = bookmarkDB.getAllCategoryBookMark();
        for(GeneralEntry entry : cate){
            entry.setScore(entry.getScore()-3);
            // Update to database
            bookmarkDB.addCategoryBookmark(entry, Def.TYPE_PHRASE);
        }
    }

    /**
     * Returns a builder tied to a high-importance vibrating channel, creating the channel only
     * when the system does not already have it, or null below API 26. DEFAULT_ALL adds the default
     * sound, vibration and lights, and auto-cancel clears the notification when it is tapped.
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
            // Looking the channel up first means it is created once, and later calls reuse it as
            // it stands.
            NotificationChannel mChannel = notifManager.getNotificationChannel(CHANNEL_ID);
            if(mChannel == null ){
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.setDescription("my_package_first_channel");
                mChannel.enableVibration(true);
                // The first value is the delay before vibrating; the rest alternate on and off
                // durations in milliseconds.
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
