/*
 * Checks the word list of one category: each row's audio, its favourite heart, the add-all dialog,
 * the saved average star, play-all, and the buttons that open other screens with the whole list
 * and the tapped position. openGreetings copies the database, stores the categories in the
 * bookmark database, and opens the first category. That category has eight words, and the tests
 * pick them by row index. The controller is kept so that a test can pause and resume the screen as
 * a return from another screen would.
 */
package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.TestSupport.cacheAudio;
import static com.jalnotia.korean2000vocabulary.TestSupport.context;
import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.database.ReadDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import mivavo.lib.awabeapp.DefJalnotiaApp;

@RunWith(RobolectricTestRunner.class)
public class WordListTest {

	/**
	 * Kept so that a test can drive the lifecycle after setup, as with pause and resume.
	 */
	private ActivityController<ListPharseActivity> controller;
	private ListPharseActivity activity;

	@After
	public void resetStatics() {
		// Cleared because this static field would otherwise carry over into the next test.
		DefJalnotiaApp.appList = null;
	}

	/** The words of the first category, opened with the entry its row on the home screen sends. */
	private ListView openGreetings() throws Exception {
		TestSupport.installDatabase();
		// Any audio file is accepted, so a cached four-byte file plays as a one-second clip.
		TestSupport.acceptAnyAudio();
		ArrayList<GeneralEntry> categories = new ReadDB(context()).getListCategory();
		// The categories are written into the bookmark database first, because stars and scores
		// are saved on those rows.
		new BookMarkDB(context()).setCategoryBookMark(categories);
		controller = Robolectric.buildActivity(ListPharseActivity.class, new Intent(context(), ListPharseActivity.class)
				.putExtra(Def.EXTRA_CATEFORY_ENTRY, categories.get(0))).setup();
		activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.listtopic);
		// Waits for at least three rows, because the tests use row index 2.
		assertTrue(idleUntil(() -> list.getChildCount() >= 3));
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int image(View view, int id) {
		// Gives the drawable resource the image was made from, so lit and unlit icons can be told
		// apart.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void assertPlaying() {
		assertNotNull(activity.mp);
		// Checks the player the activity holds now, which must be playing and not just prepared.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mp).getState());
	}

	private Intent started(Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Every screen opened from the list gets all eight words of the category.
		assertEquals(8, ((ArrayList<?>) intent.getSerializableExtra("EXTRA_PHRASE_LIST_DATA")).size());
		return intent;
	}

	private static int remindCount() {
		return new BookMarkDB(context()).getAllRemindEntry().size();
	}

	@Test
	public void wordsPlayTakeTheHeartAndOpenPracticeAtTheTappedWord() throws Exception {
		// Word id 3 is the third row, index 2, so only that row's audio exists.
		cacheAudio(3);
		ListView list = openGreetings();
		assertEquals("인사", text(activity.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(8, list.getAdapter().getCount());
		View row = list.getChildAt(2);
		assertEquals("미안합니다", text(row, R.id.tvkorean));
		assertEquals("sorry", text(row, R.id.tvtranslate));

		// only this word's audio is cached, so another word would not play
		row.findViewById(R.id.ic_speak).performClick();
		assertPlaying();

		row.findViewById(R.id.img_fav).performClick();
		// The heart adds the word to the remind list, and a second tap removes it.
		assertEquals(3, new BookMarkDB(context()).getAllRemindEntry().get(0).getId());
		assertEquals(R.drawable.ic_favorate_on, image(row, R.id.img_fav));
		row.findViewById(R.id.img_fav).performClick();
		assertEquals(0, remindCount());
		assertEquals(R.drawable.ic_favorate_off, image(row, R.id.img_fav));

		activity.findViewById(R.id.cb_recorder).performClick();
		// The other screens open at position 2, the row last played.
		assertEquals(2, started(RecorderActivity.class).getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", -1));
		activity.findViewById(R.id.cb_speaking).performClick();
		assertEquals(2, started(PracticePhraseActivity.class).getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", -1));
		activity.findViewById(R.id.cb_listening).performClick();
		started(ListeningTestActivity.class);
	}

	@Test
	public void addAllToFavouritesOnlyOnOk() throws Exception {
		ListView list = openGreetings();
		activity.findViewById(R.id.img_favorite).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context().getString(R.string.add_all_favorite), text(dialog.getWindow().getDecorView(), R.id.tv_message));
		// Cancel closes the dialog without adding anything.
		dialog.findViewById(R.id.tv_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, remindCount());

		activity.findViewById(R.id.img_favorite).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		// The add runs in the background, so the test waits for its success toast.
		assertTrue(idleUntil(() -> context().getString(R.string.add_remind_sucessful).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(8, remindCount());
		// The rows are redrawn with the heart lit, here the row at index 1.
		assertTrue(idleUntil(() -> image(list.getChildAt(1), R.id.img_fav) == R.drawable.ic_favorate_on));
	}

	@Test
	public void returningSavesTheAverageStarAndKeepsTheScore() throws Exception {
		// A stored score of 120 for category 1, which must survive the star update.
		GeneralEntry stored = new GeneralEntry();
		stored.setId(1);
		stored.setScore(120);
		new BookMarkDB(context()).addCategoryBookmark(stored, 0);
		ListView list = openGreetings();

		// stars earned on a practice screen: four words 5, four words 4
		BookMarkDB db = new BookMarkDB(context());
		ArrayList<GeneralEntry> words = new ReadDB(context()).getListPharse(1);
		for (int i = 0; i < words.size(); i++) {
			// The average is (4 × 5 + 4 × 4) / 8 = 4.5, and the category's star is then read back
			// as 4.
			words.get(i).setStar(i < 4 ? 5 : 4);
			db.addBookmarkEntry(words.get(i));
		}
		// Pausing and resuming, as when returning from practice, makes the screen save the
		// category's star again.
		controller.pause().resume();

		GeneralEntry category = db.getAllCategoryBookMark().get(0);
		assertEquals(1, category.getId());
		assertEquals(4, category.getStar());
		assertEquals(120, category.getScore());
		// The first word was given 5 stars, so its row's fifth star is lit after the reload.
		assertTrue(idleUntil(() -> image(list.getChildAt(0), R.id.img_star5) == R.drawable.ic_star_on));
	}

	@Test
	public void playAllGoesOnFromTheLastWordToTheFirst() throws Exception {
		cacheAudio(8);
		cacheAudio(1);
		ListView list = openGreetings();
		// Playing the eighth word makes it the current word, so play-all starts from the end of
		// the list.
		list.getAdapter().getView(7, null, list).findViewById(R.id.ic_speak).performClick();
		activity.findViewById(R.id.ic_play_all_sound).performClick();
		assertPlaying();
		assertEquals(R.drawable.ic_pause, image(activity.getWindow().getDecorView(), R.id.img_play_all_sound));

		// the clip ends, and 1.5 s later the first word plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertEquals(0, activity.indexCurrentEntry);
		assertPlaying();
	}

	@Test
	public void aCategoryWithNoWordsOpensEmpty() throws Exception {
		TestSupport.installDatabase();
		GeneralEntry empty = new GeneralEntry();
		// No words belong to id 99, so the list opens with nothing in it.
		empty.setId(99);
		activity = Robolectric.buildActivity(ListPharseActivity.class, new Intent(context(), ListPharseActivity.class)
				.putExtra(Def.EXTRA_CATEFORY_ENTRY, empty)).setup().get();
		TestSupport.awaitBackground();
		assertEquals(0, ((ListView) activity.findViewById(R.id.listtopic)).getAdapter().getCount());
		// An empty list starts no other screen on its own.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
