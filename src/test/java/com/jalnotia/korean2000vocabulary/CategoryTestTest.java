/*
 * Drives TestActivity through the questions of the first category and checks scoring, saving and
 * reminding. openTest installs the database, saves a score for category 1, merges it into the
 * category list and starts the activity with the first row. The helpers read the current fragment:
 * pick finds a right or wrong choice, or the next word piece, by comparing view text with
 * phraseCurrentEntry; reach answers right until a predicate holds; next runs the main looper until
 * a new question shows. The tests check the score arithmetic, the progress bar, the saved score,
 * the remind list, the complete-word hint and an empty category.
 */
package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.database.ReadDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.test.BaseTestFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.TestCompleteWordFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.TestSpeakingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * Job 10: the test of a category, opened as its row's test button opens it: questions of random
 * types, +5 for each right pick and -3 for each wrong one, shown, drawn on the progress bar and
 * saved to the category, and a word whose question lost points put on the remind list.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTestTest {

	/**
	 * A question counts as multiple choice when tv_answer4 exists, and these are its four answer
	 * views.
	 */
	private static final int[] CHOICES = { R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4 };

	/** Opens the test of the first category, offline, with the score the category has saved. */
	static TestActivity openTest(int savedScore) throws Exception {
		TestSupport.goOffline();
		TestSupport.installDatabase();
		GeneralEntry saved = new GeneralEntry();
		saved.setId(1);
		saved.setScore(savedScore);
		BookMarkDB bookmarks = new BookMarkDB(context());
		// Saves category id 1 with savedScore, so the activity starts from that score.
		bookmarks.addCategoryBookmark(saved, 0);
		// The category list merges the saved scores before its test button passes the row on.
		ArrayList<GeneralEntry> categories = new ReadDB(context()).getListCategory();
		bookmarks.setCategoryBookMark(categories);
		bookmarks.closeDatabase();
		Intent intent = new Intent(context(), TestActivity.class);
		intent.putExtra("EXTRA_CATEFORY_ENTRY", categories.get(0));
		TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		// The helpers dereference both the fragment and its view, so the test waits until both
		// exist.
		assertTrue(TestSupport.idleUntil(() -> shown(activity)));
		return activity;
	}

	private static boolean shown(TestActivity activity) {
		// A fragment can be set before its view is created, so both must be checked.
		return activity.curentFragment != null && activity.curentFragment.getView() != null;
	}

	static boolean isChoice(TestActivity activity) {
		return activity.curentFragment.getView().findViewById(R.id.tv_answer4) != null;
	}

	static int score(TestActivity activity) {
		// Parses the shown text, so this throws if tv_score holds anything but an integer.
		return Integer.parseInt(((TextView) activity.findViewById(R.id.tv_score)).getText().toString());
	}

	/** A right (or wrong) choice, or next piece of a word to complete; null if there is none. */
	static View pick(TestActivity activity, boolean right) {
		View root = activity.curentFragment.getView();
		GeneralEntry word = activity.phraseCurrentEntry;
		if (isChoice(activity)) {
			for (int id : CHOICES) {
				String text = ((TextView) root.findViewById(id)).getText().toString();
				// A choice is right when it equals either the title or the translation, since a
				// question may show either. With right false, the first choice matching neither is
				// returned.
				if ((text.equals(word.getTitle()) || text.equals(word.getTranslate())) == right) {
					return root.findViewById(id);
				}
			}
			return null;
		}
		// Pieces must be placed in order: split on spaces, or, for a one-word title, split("")
		// into one piece per character. For example, "ab cd" gives "ab" and "cd", and "abc" gives
		// "a", "b" and "c".
		String[] pieces = word.getTitle().trim().split(" ");
		if (pieces.length <= 1) {
			pieces = word.getTitle().trim().split("");
		}
		ViewGroup choose = root.findViewById(R.id.flexbox_choose);
		// A placed piece is hidden as INVISIBLE, so the number hidden is the index of the next
		// expected piece.
		int placed = 0;
		for (int i = 0; i < choose.getChildCount(); i++) {
			placed += choose.getChildAt(i).getVisibility() == View.INVISIBLE ? 1 : 0;
		}
		for (int i = 0; i < choose.getChildCount(); i++) {
			TextView piece = (TextView) choose.getChildAt(i);
			// The placed < pieces.length check makes pick return null once the word is complete,
			// which ends the placing loop in reach.
			if (piece.getVisibility() == View.VISIBLE && placed < pieces.length
					&& piece.getText().toString().equals(pieces[placed]) == right) {
				return piece;
			}
		}
		return null;
	}

	/** Answers right (skips speaking) until a question that wanted accepts is shown. */
	static void reach(TestActivity activity, Predicate<TestActivity> wanted) throws Exception {
		// Gives up through fail after 40 questions.
		for (int i = 0; i < 40; i++) {
			BaseTestFragment question = activity.curentFragment;
			if (wanted.test(activity)) {
				return;
			}
			// A speaking question cannot be answered here, so it is skipped.
			if (question instanceof TestSpeakingFragment) {
				question.getView().findViewById(R.id.tv_skip).performClick();
			} else if (isChoice(activity)) {
				pick(activity, true).performClick();
			} else {
				for (View piece = pick(activity, true); piece != null; piece = pick(activity, true)) {
					piece.performClick();
				}
			}
			next(activity, question);
		}
		fail("the wanted question never came");
	}

	/** Runs the looper (and a completed word's 2-second timer) until the next question shows. */
	static void next(TestActivity activity, BaseTestFragment question) throws Exception {
		// Each step advances 50 ms of looper time and sleeps 20 ms of real time, up to 200 steps,
		// which covers the 2-second timer and background work. The loop stops once a different
		// fragment with a view is shown.
		for (int i = 0; i < 200 && (activity.curentFragment == question || !shown(activity)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertNotSame(question, activity.curentFragment);
	}

	private static int savedScore() {
		BookMarkDB bookmarks = new BookMarkDB(context());
		// Stays -1 when category 1 has no saved row.
		int score = -1;
		for (GeneralEntry category : bookmarks.getAllCategoryBookMark()) {
			if (category.getId() == 1) {
				score = category.getScore();
			}
		}
		bookmarks.closeDatabase();
		return score;
	}

	private static int backgroundRes(View view) {
		// The resource the background was inflated from, compared with btn_main_background to tell
		// whether the hint highlight is on.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void scoresEachAnswerSavesItAndRemindsTheWordThatLostPoints() throws Exception {
		TestActivity activity = openTest(100);
		NumberProgressBar bar = (NumberProgressBar) activity.findViewById(R.id.numberbar);
		assertEquals(100, score(activity));
		// A saved 100 shows as 100 with the bar at 50, so the bar shows score / 2.
		assertEquals(50, bar.getProgress());

		// Questions answered right or skipped on the way are not reminded.
		reach(activity, CategoryTestTest::isChoice);
		BaseTestFragment question = activity.curentFragment;
		GeneralEntry word = activity.phraseCurrentEntry;
		int before = score(activity);
		pick(activity, false).performClick();
		assertEquals(before - 3, score(activity));
		assertEquals("-3 " + activity.getString(R.string.score), ShadowToast.getTextOfLatestToast());
		pick(activity, false).performClick();
		pick(activity, true).performClick();
		// Traced: -3, -3, then +5 leaves before - 1, and the bar shows (before - 1) / 2 by integer
		// division.
		assertEquals(before - 1, score(activity));
		assertEquals("+5 " + activity.getString(R.string.score), ShadowToast.getTextOfLatestToast());
		assertEquals((before - 1) / 2, bar.getProgress());
		// The score is saved in the background, so the test polls until it appears.
		assertTrue(TestSupport.idleUntil(() -> savedScore() == before - 1));

		// The word is written to the remind list once the next question shows; it is the only
		// entry because every earlier question was answered right or skipped.
		next(activity, question);
		ArrayList<GeneralEntry> remind = new BookMarkDB(context()).getAllRemindEntry();
		assertEquals(1, remind.size());
		assertEquals(word.getId(), remind.get(0).getId());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void completeTheWordTakesOnlyTheNextPieceAndHintsAfterThreeMisses() throws Exception {
		TestActivity activity = openTest(100);
		// Needs a complete-word question with a visible piece that differs from the next expected
		// one.
		reach(activity, a -> a.curentFragment instanceof TestCompleteWordFragment && pick(a, false) != null);
		int before = score(activity);
		View wrong = pick(activity, false);
		View right = pick(activity, true);
		wrong.performClick();
		wrong.performClick();
		// Two misses give no hint yet; the third puts btn_main_background on the right piece.
		assertNotEquals(R.drawable.btn_main_background, backgroundRes(right));
		wrong.performClick();
		assertEquals(R.drawable.btn_main_background, backgroundRes(right));
		assertEquals(View.VISIBLE, wrong.getVisibility());
		// Three misses at -3 each cost 9, and the wrong piece stays visible.
		assertEquals(before - 9, score(activity));

		right.performClick();
		// The right piece adds 5, so before - 9 + 5 = before - 4, and the piece is hidden as
		// placed.
		assertEquals(before - 4, score(activity));
		assertEquals(View.INVISIBLE, right.getVisibility());
		TextView firstSlot = (TextView) ((ViewGroup) activity.curentFragment.getView()
				.findViewById(R.id.flexbox_word)).getChildAt(0);
		// The first slot shows its text in opaque 0xFF212121.
		assertEquals(0xFF212121, firstSlot.getCurrentTextColor());
		// the slot's text takes the size the dimension gives, scaled once
		assertEquals(activity.getResources().getDimension(R.dimen._11ssp), firstSlot.getTextSize(), 0.01f);
	}

	@Test
	public void aCategoryWithNoWordsAsksNothing() throws Exception {
		TestSupport.installDatabase();
		GeneralEntry empty = new GeneralEntry();
		empty.setId(99);
		// Id 99 is not in the installed database, so the category has no words.
		TestActivity activity = Robolectric.buildActivity(TestActivity.class,
				new Intent(context(), TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", empty)).setup().get();
		TestSupport.awaitBackground();
		// No question fragment is created, and the score shows 0.
		assertNull(activity.curentFragment);
		assertEquals(0, score(activity));
	}
}
