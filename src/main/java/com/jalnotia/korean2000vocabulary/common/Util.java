/*
 * Stateless static helpers: locating the copied database on external storage, tinting the status
 * bar on older Android releases, a character-shift string decoder, file copying, time formatting,
 * drawable lookup by name, the two repeating reminder alarms, and random index picking. Each alarm
 * method replaces any earlier alarm for the same receiver before scheduling a new one.
 */
package com.jalnotia.korean2000vocabulary.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotia.korean2000vocabulary.receiver.AlarmDailyReceiver;
import com.jalnotia.korean2000vocabulary.receiver.AlarmReminderReceiver;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

	public static String getDatabaseName() {
		return Def.SDCARD_DB_NEW;
	}
	
	/**
	 * Returns null when no storage folder has enough free space or when the database has not been
	 * copied there yet, so the path exists only after the start-up copy.
	 */
	public static String getDatabasePath(Context context) {
		// storage folder with at least 5 MB free
		File dirDB = UtilStorage.getStorageDirByMinFreeSpace(context, Def.SDCARD_FOLDER, 5242880L, true);
		if (dirDB == null) {
			return null;
		}
		File file = new File(dirDB, Def.SDCARD_DATA_FOLDER + File.separator + getDatabaseName());
		if (!file.exists()) {
			return null;
		}
		return file.getAbsolutePath();
	}
	
	@TargetApi(19)
	public static void changeSystemStatusBar(int color,Activity activity) {
		if (Build.VERSION.SDK_INT >= 21)
			return ;
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = activity.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(color);
	}
	
	public static String decryption(String value, int key) {
		String result = "";
		if (value == null || value.equals(""))
			return result;
		char[] chars = value.toCharArray();
		// The shift is 49 plus the last decimal digit of key, e.g. key 23 gives 52, so each char
		// code drops by 52 and a result of 64 becomes a space (32).
		key = 49 + (key % 10);
		for (char c : chars) {
			int ascii = c - key;
			if (ascii == 64)
				ascii = 32;
			
			result += Character.toString((char)ascii);
		}
		return result;
	}
	
	public static void copyFile(File oldLocation, File newLocation)
			throws IOException {

		// A missing destination is created and an existing one is truncated, since the output
		// stream opens with append false.
		if (newLocation != null && oldLocation != null && oldLocation.exists()) {
			if (!newLocation.exists()) {
				newLocation.createNewFile();
			}
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldLocation));
			BufferedOutputStream writer = null;
			try {
				writer = new BufferedOutputStream(
						new FileOutputStream(newLocation, false));
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
				// The last buffered bytes are written here, so a failing write is reported.
				writer.flush();
			} 
			catch (IOException ex) {
				// Any read or write failure is rethrown as a new IOException naming both paths.
				throw new IOException("IOException when transferring "
						+ oldLocation.getPath() + " to "
						+ newLocation.getPath());
			} 
			finally {
				try {
					reader.close();
					if (writer != null)
						writer.close();
				} 
				catch (IOException ex) {
				}
			}
		} 
		else {
			throw new IOException("Old location does not exist when transferring "
					+ oldLocation.getPath() + " to " + newLocation.getPath());
		}
	}
	
	/**
	 * e.g. 125 gives "02:05"; minutes are not wrapped into hours, so 6000 gives "100:00".
	 */
	public static String toMinuteString(int second) {
		int minutes = second / 60;
		int sec = second % 60;
		return String.format("%02d", minutes) + ":"
				+ String.format("%02d", sec);
	}
	
	/**
	 * get id drawable from name drawable.
	 */
	public static int getImageId(Context context, String imageName) {
		return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
	}
	
	public static void setAlarmLearnDaily(Context context, int timeBy1Day) {
		Intent intentLearnEveryDay = new Intent(context, AlarmDailyReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intentLearnEveryDay,
									PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmReminder = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the matching PendingIntent first keeps a single repeating alarm, whose first
		// run comes one full interval from now, e.g. timeBy1Day 1 gives 86,400,000 ms. The 24L
		// keeps the product in long arithmetic.
		alarmReminder.cancel(pending);
		long timeDay = timeBy1Day * 24L * 3600 * 1000;
		alarmReminder.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + timeDay, timeDay, pending);
	}
	
	public static void setAlarmLearnWordFav(Context context) {
		Intent intentReminder = new Intent(context, AlarmReminderReceiver.class);
		PendingIntent pendingSender = PendingIntent.getBroadcast(context, 0,
				intentReminder, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmReminder = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmReminder.cancel(pendingSender);
		// The stored count is in half hours, e.g. 4 gives 4 × 30 × 60 × 1000 = 7,200,000 ms, two
		// hours between reminders.
		int num30MByIntervalHaftHour = ReferenceControl.getIntervalHaftHourReminder(context);
		long timeInterval = num30MByIntervalHaftHour * 30L * 60 * 1000;
		alarmReminder.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + timeInterval, timeInterval, pendingSender);
	}
	
	//function to get random number in range
	public static int random(int min, int max) {
		// for random only
		for (int i = 0; i < System.currentTimeMillis()%100; ++i) {
			Math.random();
		}
		
		// After discarding 0 to 99 values counted from the clock, this scales [0,1) to max - min +
		// 1 slots and truncates, e.g. min 2 and max 4 give 2, 3 or 4.
		int result = (int) (min + Math.random() * ((max - min) + 1));
		
		if (result > max) {
			result = max;
		}
		
		if (result < min) {
			result = min;
		}
		
		return result;
	}
	
	public static int getRandomIndex(int index, int min, int max) {
		int ran = random(min, max);
		// Draws again until the value differs from index, so the range must hold at least one
		// other value.
		while (ran == index) {
			ran = random(min, max);
		}
		return ran;
	}
}
