package com.jalnotia.korean2000vocabulary.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.common.Util;

import mivavo.lib.controler.ReferenceControl;

/**
 * Settings screen: the favourite-reminder interval. Each choice's tag is its number of half hours;
 * picking one stores it and schedules the reminder alarm again.
 */
public class SettingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_setting, container, false);
		// The host activity must have a Toolbar with the id toolbar, and its title is replaced
		// here.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.setting_title));
		RadioGroup rgInterval = (RadioGroup) fragment.findViewById(R.id.rg_interval);
		// Checked before the listener is set, so showing the screen does not re-schedule the alarm.
		RadioButton rbCurrent = (RadioButton) rgInterval.findViewWithTag(
				String.valueOf(ReferenceControl.getIntervalHaftHourReminder(getActivity())));
		// A stored value that matches no tag leaves every choice unchecked.
		if (rbCurrent != null) {
			rbCurrent.setChecked(true);
		}
		rgInterval.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every button in the group needs a tag holding a whole number of half hours, such
				// as "4" for two hours, or parseInt throws.
				int halfHours = Integer.parseInt((String) group.findViewById(checkedId).getTag());
				ReferenceControl.setIntervalHaftHourReminder(getActivity(), halfHours);
				Util.setAlarmLearnWordFav(getActivity());
			}
		});
		return fragment;
	}
}
