/*
 * Checks the listening quiz by opening ListeningTestActivity with a category's word list in its
 * intent, then reading the current fragment's views and the activity's current entry as clicks and
 * simulated time move it on. setUp installs the database, makes any audio source acceptable and
 * loads the words of category 1; audio is cached before the activity opens so the first word can
 * play at once. One test traces a question from playback through a wrong and a right answer to the
 * next question, and the other lets the timer run out.
 */
package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.TestSupport.context;
import static com.jalnotia.korean2000vocabulary.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.database.ReadDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.ListeningPhraseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Job 9: the listening quiz opened from a word list: the word plays, three choices, the
 * 10-second timer, right and wrong answers, and the next question.
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningQuizTest {

	/**
	 * The three answer views, read in this order to collect the choices.
	 */
	private static final int[] ANSWERS = { R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3 };

	/**
	 * Category 1's words, passed to the quiz and also used to check that every choice came from
	 * them.
	 */
	private ArrayList<GeneralEntry> words;

	@Before
	public void setUp() {
		TestSupport.installDatabase();
		TestSupport.acceptAnyAudio();
		words = new ReadDB(context()).getListPharse(1);
	}

	/** Opens the quiz as the word list's listening button does. */
	private ListeningTestActivity open() {
		Intent intent = new Intent(context(), ListeningTestActivity.class);
		intent.putExtra("EXTRA_PHRASE_LIST_DATA", words);
		ListeningTestActivity activity = Robolectric.buildActivity(ListeningTestActivity.class, intent).setup().get();
		// idleFor(0) runs what setup posted to the main looper, so the first question and its
		// playback are in place before the test reads them.
		idleFor(0);
		return activity;
	}

	/** Puts every word's audio in storage, as the category download does; returns the folder. */
	private static File cacheAllAudio(ArrayList<GeneralEntry> list) throws Exception {
		// The list must not be empty: with nothing cached, file stays null and the folder cannot
		// be taken from it.
		File file = null;
		for (GeneralEntry word : list) {
			file = TestSupport.cacheAudio(word.getId());
		}
		return file.getParentFile();
	}

	private static View view(ListeningTestActivity activity, int id) {
		// Always reads from the activity's current fragment, so the result follows the question
		// now shown.
		return activity.curentFragment.getView().findViewById(id);
	}

	private static String text(ListeningTestActivity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private static int backgroundRes(View view) {
		// The shadow drawable reports the resource it was created from, which tells the
		// correct-answer background apart from the others.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void playsTheWordAndMarksTheRightChoiceThenAsksTheNext() throws Exception {
		File audio = cacheAllAudio(words);
		// Tracking starts before opening, so the quiz's own player is players.get(0).
		List<MediaPlayer> players = TestSupport.trackPlayers();
		ListeningTestActivity activity = open();
		ListeningPhraseFragment question = activity.curentFragment;
		GeneralEntry word = activity.phraseCurrentEntry;
		MediaPlayer player = players.get(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// With only the asked word's audio left, the replay opens a new source only if it plays
		// that word (the shadow player keeps its old source through reset).
		for (GeneralEntry other : words) {
			if (other.getId() != word.getId()) {
				new File(audio, other.getMp3()).delete();
			}
		}
		// The old source is kept so the replay can be shown to load a new one; with the other
		// files deleted, only the asked word's file can be it.
		DataSource first = shadowOf(player).getDataSource();
		view(activity, R.id.ic_speak).performClick();
		assertNotEquals(first, shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// Everything is cached again so later questions can play.
		cacheAllAudio(words);

		// Three different words of the list, one of them the word played.
		Set<String> choices = new HashSet<>();
		TextView right = null;
		TextView wrong = null;
		for (int id : ANSWERS) {
			TextView answer = (TextView) view(activity, id);
			choices.add(answer.getText().toString());
			if (answer.getText().toString().equals(word.getTitle())) {
				right = answer;
			} else {
				wrong = answer;
			}
		}
		// Three distinct titles, and removing every list title leaves none, so all three came from
		// the list.
		assertEquals(3, choices.size());
		words.forEach(entry -> choices.remove(entry.getTitle()));
		assertTrue(choices.isEmpty());

		// After a wrong tap and 2.5 s, tvyinpin stays empty, the tapped view is not marked correct
		// and the same question stays.
		wrong.performClick();
		idleFor(2500);
		assertEquals("", text(activity, R.id.tvyinpin));
		assertNotEquals(R.drawable.background_answer_correct, backgroundRes(wrong));
		assertEquals(question, activity.curentFragment);

		// A right tap fills tvyinpin and the translation at once and marks the tapped view; 2.1 s
		// later a new fragment asks a different word.
		right.performClick();
		assertEquals(word.getPinyin(), text(activity, R.id.tvyinpin));
		assertEquals(word.getTranslate(), text(activity, R.id.tvtranslate));
		assertEquals(R.drawable.background_answer_correct, backgroundRes(right));
		idleFor(2100);
		assertNotSame(question, activity.curentFragment);
		assertNotEquals(word.getId(), activity.phraseCurrentEntry.getId());
	}

	@Test
	public void timeRunningOutRevealsTheAnswerAndMovesOn() throws Exception {
		cacheAllAudio(words);
		// Uptime is taken before opening, since open() itself advances the clock.
		long start = SystemClock.uptimeMillis();
		ListeningTestActivity activity = open();
		ListeningPhraseFragment question = activity.curentFragment;
		GeneralEntry word = activity.phraseCurrentEntry;
		// Opening runs the fade-in, which moves the clock on: count from before the start.
		int left = Integer.parseInt(text(activity, R.id.tv_time));
		// The counter starts at 10; the range allows for up to two seconds already spent.
		assertTrue(left >= 8 && left <= 10);
		// Idles until 9.9 s after the start: just before the limit nothing is revealed yet.
		idleFor(start + 9900 - SystemClock.uptimeMillis());
		assertEquals("", text(activity, R.id.tvyinpin));
		// 600 ms more brings it to 10.5 s: the counter reads 0 and the answer shows while the
		// question stays briefly.
		idleFor(600);
		assertEquals("0", text(activity, R.id.tv_time));
		assertEquals(word.getPinyin(), text(activity, R.id.tvyinpin));
		assertEquals(question, activity.curentFragment);
		idleFor(2100);
		assertNotSame(question, activity.curentFragment);
	}
}
