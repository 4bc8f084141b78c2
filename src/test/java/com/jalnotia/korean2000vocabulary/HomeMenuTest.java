/*
 * Drives a fully set-up HomeActivity under Robolectric and checks its drawer and menu rows by
 * clicking views, then reading back the toolbar title or the intents the activity asked to start.
 * Each test gets a fresh activity, and resetStatics clears the static image loader so the next
 * test does not inherit it. Helpers bridge the activity's asynchronous behaviour: drawFrames steps
 * the main looper while drawing so drawer slides finish, showScreen polls until the title changes,
 * and startedBy polls until a started intent is recorded.
 */
package com.jalnotia.korean2000vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import mivavo.lib.awabeapp.JalnotiaAppActivity;

/**
 * Home's toolbar and side menu: the menu icon opens and closes the drawer, menu rows switch the
 * screen or hand over to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	private HomeActivity home;

	@Before
	public void startHome() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist before any click.
		home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(TestSupport.context(), HomeActivity.class)).setup().get();
	}

	@After
	public void resetStatics() {
		// A static outlives the test in the same JVM; clearing it keeps the next test's activity
		// from reusing this one's loader.
		HomeActivity.imageloader = null;
	}

	@Test
	public void menuIconTogglesDrawerAndRowsSwitchScreens() throws Exception {
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		// The first click opens the drawer and the second closes it; clickMenuIcon draws frames
		// after each click so the slide has ended before the state is read.
		clickMenuIcon();
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		clickMenuIcon();
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		// The drawer is reopened so the search row is tapped as a user would tap it, and the test
		// then checks that switching screens closed it.
		clickMenuIcon();
		showScreen(R.id.menu_search, R.string.menu_search);
		drawFrames();
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		showScreen(R.id.menu_fav, R.string.favorite);
		showScreen(R.id.menu_setting, R.string.setting_title);
		showScreen(R.id.menu_phrase, R.string.phrase_1000);
	}

	@Test
	public void menuHandsOverToOtherApps() throws Exception {
		// Share wraps an ACTION_SEND intent in a chooser, so the inner intent is read from
		// EXTRA_INTENT.
		Intent share = startedBy(R.id.menu_share);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(home.getString(R.string.learning_korean_des), send.getStringExtra(Intent.EXTRA_TEXT));

		// The rating row opens the store page for this app's own package.
		assertEquals("market://details?id=" + home.getPackageName(), startedBy(R.id.menu_rating).getDataString());

		// The mail row also returns a chooser; the wrapped SENDTO carries the developer address as
		// a mailto URI.
		Intent mail = startedBy(R.id.menu_mail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + home.getString(R.string.email_deverloper), mail.getDataString());

		assertEquals(JalnotiaAppActivity.class.getName(),
				startedBy(R.id.menu_app_jalnotia).getComponent().getClassName());

		// The writing app: its market page, or the app itself once installed.
		assertEquals("market://details?id=com.jalnotia.koreanwriting", startedBy(R.id.menu_writing).getDataString());
		// Registering an activity with a MAIN/LAUNCHER filter under the writing package makes the
		// shadow package manager report it as installed, so the second tap should launch it
		// instead of its market page.
		ComponentName writing = new ComponentName("com.jalnotia.koreanwriting", "com.jalnotia.koreanwriting.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(writing);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(writing, launcher);
		assertEquals(writing, startedBy(R.id.menu_writing).getComponent());

		// This click is read without polling, unlike the menu rows.
		home.findViewById(R.id.img_dictionary).performClick();
		Intent dictionary = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dictionary.getAction());
		assertTrue(dictionary.getDataString().contains("sl=ko"));
	}

	private void clickMenuIcon() {
		Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			// The navigation button is picked out among the toolbar's children by comparing its
			// drawable with the toolbar's navigation icon.
			if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
				child.performClick();
			}
		}
		drawFrames();
	}

	/** Draws the screen frame by frame, so the drawer's slide runs to its end. */
	private void drawFrames() {
		View root = home.getWindow().getDecorView();
		// A bitmap the size of the decor view gives draw() a real canvas; 40 rounds of 20 ms
		// advance the clock by 800 ms in total.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(canvas);
		}
		// A final idle runs whatever the last frame posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a menu row and waits for the screen it switches to, known by the toolbar's title. */
	private void showScreen(int row, int title) throws Exception {
		// String.valueOf in the polled condition also copes with a null title.
		final String expected = home.getString(title);
		final Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
		home.findViewById(row).performClick();
		assertTrue(expected, TestSupport.idleUntil(() -> expected.equals(String.valueOf(toolbar.getTitle()))));
	}

	/** Taps a menu row and returns the activity it starts (300 ms later, on a timer). */
	private Intent startedBy(int row) throws Exception {
		// A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
		// a local variable.
		final Intent[] started = new Intent[1];
		home.findViewById(row).performClick();
		// getNextStartedActivity consumes the intent, so assigning inside the condition keeps the
		// one that ended the poll.
		TestSupport.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
		// Fails here if the poll gave up before any activity was started.
		assertNotNull(started[0]);
		return started[0];
	}
}
