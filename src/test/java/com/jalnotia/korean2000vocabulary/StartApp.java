/*
 * Runs the app from the splash to the home screen with the storage permission granted in advance,
 * and prints what the home screen shows. The first loop waits up to 200 × 50 ms, about ten
 * seconds, for the splash to start its next screen. The second loop waits the same way for the
 * category list to get its adapter. Nothing is asserted; the output is the toolbar title and one
 * line per category with its title, translation and percent.
 */
package com.jalnotia.korean2000vocabulary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user would: the splash, the storage permission granted, the database copy,
 * then the home screen, whose toolbar title and categories are printed. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the splash is built, so its permission check already passes.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent home = null;
		for (int i = 0; i < 200 && home == null; i++) {
			// The real sleep gives the background copy time to run, and the idle then delivers its
			// posts on the main looper.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			home = shadowOf(splash).getNextStartedActivity();
		}
		// The home screen is built from the intent the splash started, as the system would build
		// it.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listcategory);
		// The categories load in the background, so the list has no adapter at first.
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Home screen: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		ListAdapter adapter = list.getAdapter();
		// Each adapter item is a category entry, printed with its percent.
		for (int i = 0; i < adapter.getCount(); i++) {
			GeneralEntry category = (GeneralEntry) adapter.getItem(i);
			System.out.println("  " + category.getTitle() + " - " + category.getTranslate()
					+ " (" + category.getPercent() + "%)");
		}
	}
}
