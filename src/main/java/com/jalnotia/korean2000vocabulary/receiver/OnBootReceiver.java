/*
 * Schedules both of the app's alarms through Util whenever a broadcast arrives: the daily study
 * alarm, passed Def.NUM_DAY_ALARM_LEARN_DAILY, and the favourite-word reminder.
 */
package com.jalnotia.korean2000vocabulary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.Util;

public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Util.setAlarmLearnDaily(context, Def.NUM_DAY_ALARM_LEARN_DAILY);

		// Set Alarm
		Util.setAlarmLearnWordFav(context);

	}
}
