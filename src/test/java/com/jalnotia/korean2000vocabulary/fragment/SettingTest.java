/*
 * Opens settings from Home's menu with interval 2 stored, checks the radio group shows it, then
 * picks 8 and reads back the stored value and the alarms aimed at AlarmReminderReceiver. The
 * stored value counts half hours, as the expected alarm interval shows.
 */
package com.jalnotia.korean2000vocabulary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.RadioGroup;

import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.TestSupport;
import com.jalnotia.korean2000vocabulary.receiver.AlarmReminderReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import mivavo.lib.controler.ReferenceControl;

/**
 * The settings screen from Home's menu: the stored reminder interval is shown, a new pick is
 * stored and the reminder alarm scheduled again with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@After
	public void resetStatics() {
		HomeActivity.imageloader = null;
	}

	@Test
	public void pickedIntervalIsStoredAndReminderRescheduled() throws Exception {
		final Context context = TestSupport.context();
		// Stored before Home is built, so the screen opens with rb_interval_2 checked.
		ReferenceControl.setIntervalHaftHourReminder(context, 2);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(context, HomeActivity.class)).setup().get();

		home.findViewById(R.id.menu_setting).performClick();
		// The settings layout appears only after the menu click, so this waits for rg_interval
		// before reading it.
		assertTrue(TestSupport.idleUntil(() -> home.findViewById(R.id.rg_interval) != null));
		assertEquals(context.getString(R.string.setting_title),
				((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
		RadioGroup interval = (RadioGroup) home.findViewById(R.id.rg_interval);
		assertEquals(R.id.rb_interval_2, interval.getCheckedRadioButtonId());

		home.findViewById(R.id.rb_interval_8).performClick();

		assertEquals(8, ReferenceControl.getIntervalHaftHourReminder(context));
		// Home's start had already scheduled a reminder, so a count of exactly one shows the pick
		// replaced it. Its interval is 8 half hours: 8 × 30 × 60 × 1000 = 14,400,000 ms.
		int reminders = 0;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			if (AlarmReminderReceiver.class.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				reminders++;
				assertEquals(8 * 30L * 60 * 1000, alarm.interval);
			}
		}
		assertEquals(1, reminders);
	}
}
