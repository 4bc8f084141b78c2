/*
 * Runs the favourites screen inside a real HomeActivity, offline, over the words of the installed
 * content database. Favourites go into BookMarkDB before Home opens, and the screen is reached
 * either from the menu, whose timer needs real waiting, or from the intent a reminder notification
 * carries. Rows are read through the fragment's list and playback through its player.
 */
package com.jalnotia.korean2000vocabulary.fragment;

import static com.jalnotia.korean2000vocabulary.TestSupport.idleFor;
import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.TestSupport;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.database.ReadDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.receiver.AlarmReminderReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Job 6, the favourites screen from the home menu, and job 14, the favourite reminder that opens
 * it. Words are those of the shipped database.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	private Context context;
	/**
	 * addFavourites takes word n from index n - 1, which holds while the list is in id order from
	 * 1.
	 */
	private ArrayList<GeneralEntry> words;

	@Before
	public void setUp() {
		context = TestSupport.context();
		// The database goes in before the ReadDB at the end of setUp reads from it.
		TestSupport.installDatabase();
		TestSupport.goOffline();
		TestSupport.acceptAnyAudio();
		words = new ReadDB(context).getAllListPharse();
	}

	@After
	public void tearDown() {
		HomeActivity.imageloader = null;
	}

	/** Puts words (by id) on the remind list in this order, the first with the given star. */
	private void addFavourites(int firstStar, int... ids) {
		BookMarkDB db = new BookMarkDB(context);
		for (int id : ids) {
			GeneralEntry word = words.get(id - 1);
			word.setRemind(true);
			// Only the first id gets firstStar; the rest get 0 and so order among themselves by
			// save time.
			word.setStar(id == ids[0] ? firstStar : 0);
			db.addBookmarkEntry(word);
		}
	}

	/** The favourites screen once loaded, a new one when before is the one shown so far. */
	private static FavoriteFragment shown(HomeActivity home, FavoriteFragment before) throws Exception {
		// Passes only for a FavoriteFragment other than before that has built its adapter or shown
		// its empty view, so a reopened screen is not taken for the old one.
		assertTrue(idleUntil(() -> {
			Fragment shown = home.getFragmentManager().findFragmentByTag("fragment");
			return shown instanceof FavoriteFragment && shown != before && (((FavoriteFragment) shown).adapter != null
					|| ((FavoriteFragment) shown).ln_empty.getVisibility() == View.VISIBLE);
		}));
		idleFor(100); // lays the rows out
		return (FavoriteFragment) home.getFragmentManager().findFragmentByTag("fragment");
	}

	private static FavoriteFragment openFromMenu(HomeActivity home, FavoriteFragment before) throws Exception {
		home.findViewById(R.id.menu_fav).performClick();
		// A Timer runs on its own thread, which idling the looper does not advance, so this waits
		// in real time; 400 ms clears the 300.
		Thread.sleep(400); // the menu's 300 ms Timer
		return shown(home, before);
	}

	private static TextView word(FavoriteFragment fav, int position) {
		// getChildAt counts from the first visible row, so the adapter position is shifted by it.
		View row = fav.list.getChildAt(position - fav.list.getFirstVisiblePosition());
		return (TextView) row.findViewById(R.id.tvkorean);
	}

	private static int visibility(FavoriteFragment fav, int id) {
		return fav.getView().findViewById(id).getVisibility();
	}

	/** True when the player started (only the cached word can), whether or not it has ended. */
	private static boolean played(FavoriteFragment fav) {
		return fav.mp != null && TestSupport.started(fav.mp);
	}

	@Test
	public void menuFavouritesListsPlaysAndPlaysAll() throws Exception {
		// Word 1 has star 2 and the others 0, so the list runs 6, 5, 3, 2 by latest save and then
		// 1.
		addFavourites(2, 1, 2, 3, 5, 6);
		// Only words 3 and 2, at positions 2 and 3, have audio, so row 2 plays when its speaker is
		// clicked.
		TestSupport.cacheAudio(3);
		TestSupport.cacheAudio(2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		FavoriteFragment fav = openFromMenu(home, null);
		assertEquals(context.getString(R.string.favorite), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
		String[] expected = { "아니요", "네", "미안합니다", "감사합니다", "안녕하세요" }; // lowest star, then last saved
		assertEquals(expected.length, fav.list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((GeneralEntry) fav.list.getItemAtPosition(i)).getTitle());
		}
		assertEquals(expected[0], word(fav, 0).getText().toString());
		assertEquals(View.GONE, visibility(fav, R.id.ln_empty));
		assertEquals(View.VISIBLE, visibility(fav, R.id.ln_practice));

		fav.list.getChildAt(2).findViewById(R.id.ic_speak).performClick();
		assertTrue(played(fav));

		fav.getView().findViewById(R.id.ic_play_all_sound).performClick();
		assertTrue(played(fav));
		idleFor(1000 + 1500); // the clip, then the pause before the next
		assertTrue(played(fav));
		// After the clip and the pause, play-all stands at position 3, word 2, and colours that
		// row main_jalnotia.
		assertEquals(3, fav.indexCurrentEntry);
		assertEquals(context.getResources().getColor(R.color.main_jalnotia), word(fav, 3).getCurrentTextColor());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyViewWithNoneAndPracticeBarOnlyFromFive() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		FavoriteFragment fav = openFromMenu(home, null);
		assertEquals(View.VISIBLE, visibility(fav, R.id.ln_empty));
		assertEquals(View.GONE, visibility(fav, R.id.ln_practice));

		// Four favourites hide the empty view yet still leave the practice bar hidden, while the
		// five of the first test show it.
		addFavourites(0, 1, 2, 3, 4);
		// Passing the shown fragment makes the wait hold out for the new one.
		fav = openFromMenu(home, fav);
		assertEquals(4, fav.list.getAdapter().getCount());
		assertEquals(View.GONE, visibility(fav, R.id.ln_empty));
		assertEquals(View.GONE, visibility(fav, R.id.ln_practice));
	}

	/** Job 14: the reminder names a random favourite; opening it shows and plays that word. */
	@Test
	public void reminderOpensFavouritesAtTheRemindedWordAndPlaysIt() throws Exception {
		// All three have star 0, so they list in reverse save order and position 2 is word 9, the
		// one with cached audio.
		addFavourites(0, 9, 10, 11); // listed 오빠, 어머니, 아버지
		TestSupport.cacheAudio(9);
		Util.setAlarmLearnWordFav(context);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent holds the broadcast, which is then handed to the receiver
		// directly.
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reminder = null;
		Intent open = null;
		// The receiver picks a favourite at random, so it runs again until the notification's last
		// intent names position 2; with three favourites, 100 misses in a row have chance
		// (2/3)^100.
		for (int i = 0; i < 100 && (open == null || open.getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1) != 2); i++) {
			new AlarmReminderReceiver().onReceive(context, alarm);
			reminder = shadowOf(notifications).getAllNotifications().get(0);
			Intent[] stack = shadowOf(reminder.contentIntent).getSavedIntents();
			open = stack[stack.length - 1];
		}
		assertEquals(2, open.getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1));
		assertEquals("아버지", shadowOf(reminder).getContentTitle().toString());
		assertEquals("father", shadowOf(reminder).getContentText().toString());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
		FavoriteFragment fav = shown(home, null);
		idleFor(400 + 500); // the fragment's delay, then the scroll
		assertTrue(played(fav));
		assertEquals("아버지", word(fav, 2).getText().toString());
		// The reminded row shows text_red_500_color rather than the play-all colour.
		assertEquals(context.getResources().getColor(R.color.text_red_500_color), word(fav, 2).getCurrentTextColor());
	}
}
