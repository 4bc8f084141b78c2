/*
 * Covers the two repeating alarms, one for AlarmDailyReceiver and one for AlarmReminderReceiver,
 * as Util, the boot broadcast and Home's start schedule them. Alarms are found through
 * Robolectric's shadow AlarmManager by the receiver class their PendingIntent names. A fired alarm
 * is delivered by sending that PendingIntent and idling the main looper.
 */
package com.jalnotia.korean2000vocabulary.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.TestSupport;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

import mivavo.lib.controler.ReferenceControl;

/**
 * The daily alarm, the boot receiver and the alarms Home schedules.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {

	/**
	 * Repeat of the daily alarm: 24 × 3600 × 1000 = 86,400,000 ms.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * Unit of the stored reminder interval, 1,800,000 ms, so a stored 16 means 8 hours.
	 */
	private static final long HALF_HOUR = 30L * 60 * 1000;

	private final Context context = TestSupport.context();

	@After
	public void resetStatics() {
		HomeActivity.imageloader = null;
	}

	@Test
	public void dailyAlarmNotifiesAndLowersEveryScore() throws Exception {
		BookMarkDB db = new BookMarkDB(context);
		db.addCategoryBookmark(category(1, 10), 0);
		db.addCategoryBookmark(category(2, 200), 0);
		Util.setAlarmLearnDaily(context, 1);

		// Sending the PendingIntent queues the broadcast; idling the main looper delivers it
		// before the checks.
		alarmFor(AlarmDailyReceiver.class).operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> notifications = shadowOf((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals(context.getString(R.string.alarm_learn_korean),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(notification.contentIntent).isActivity());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());

		ArrayList<GeneralEntry> scores = new BookMarkDB(context).getAllCategoryBookMark();
		assertEquals(2, scores.size());
		assertEquals(1, scores.get(0).getId());
		// Each stored score drops by 3: 10 to 7 and 200 to 197.
		assertEquals(7, scores.get(0).getScore());
		assertEquals(2, scores.get(1).getId());
		assertEquals(197, scores.get(1).getScore());
	}

	@Test
	public void bootReschedulesBothAlarms() {
		ReferenceControl.setIntervalHaftHourReminder(context, 16);
		// Nothing is scheduled yet, so both alarms counted below can only come from the boot
		// receiver.
		assertTrue(alarmManager().getScheduledAlarms().isEmpty());

		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		long now = System.currentTimeMillis();
		assertEquals(2, alarmManager().getScheduledAlarms().size());
		ScheduledAlarm daily = alarmFor(AlarmDailyReceiver.class);
		assertEquals(DAY, daily.interval);
		// Each first trigger is checked one interval after now with 60 s of slack, since now is
		// read after the broadcast ran.
		assertEquals(now + DAY, daily.triggerAtTime, 60000);
		ScheduledAlarm reminder = alarmFor(AlarmReminderReceiver.class);
		assertEquals(16 * HALF_HOUR, reminder.interval);
		assertEquals(now + 16 * HALF_HOUR, reminder.triggerAtTime, 60000);
	}

	/** Each start of Home replaces its alarms; with no stored choice the reminder is every 2 hours. */
	@Test
	public void homeSchedulesAlarmsReplacingEarlierOnes() {
		Intent intent = new Intent(context, HomeActivity.class);
		Robolectric.buildActivity(HomeActivity.class, intent).setup();
		// A second setup that added alarms would push the count below past two.
		Robolectric.buildActivity(HomeActivity.class, intent).setup();

		assertEquals(2, alarmManager().getScheduledAlarms().size());
		assertEquals(DAY, alarmFor(AlarmDailyReceiver.class).interval);
		assertEquals(4 * HALF_HOUR, alarmFor(AlarmReminderReceiver.class).interval);
	}

	private GeneralEntry category(int id, int score) {
		GeneralEntry entry = new GeneralEntry();
		entry.setId(id);
		entry.setScore(score);
		return entry;
	}

	private org.robolectric.shadows.ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/** The one scheduled alarm that broadcasts to receiver. */
	private ScheduledAlarm alarmFor(Class<?> receiver) {
		// Fails on a second match as well as on none, so each receiver is shown to have exactly
		// one alarm.
		ScheduledAlarm found = null;
		for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				assertNull(found);
				found = alarm;
			}
		}
		assertNotNull(found);
		return found;
	}
}
