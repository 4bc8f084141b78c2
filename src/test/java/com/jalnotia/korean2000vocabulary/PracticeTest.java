/*
 * Exercises PracticePhraseActivity as reached from the Food word list: foodList builds
 * ListPharseActivity for category 3, the speaking button's started intent is replayed into a
 * practice activity, and the helpers read views of the fragment tagged "fragment" once it exists.
 * setUp installs the database, goes offline, accepts any audio and tracks players. Each test
 * caches a single word's audio, so a started player shows that word was the one played. Bookmark
 * state is read back through BookMarkDB to check the favourite toggle.
 */
package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.database.ReadDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Job 7: the practice screen, opened from the Food word list (밥 물 김치 사과 빵 우유 고기 커피,
 * ids 17 to 24, in the shipped database).
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

	/** The players of this test: only the cached word's can start. */
	private List<MediaPlayer> players;
	/**
	 * Context from TestSupport, used to build the activities and open both databases.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = TestSupport.context();
		TestSupport.installDatabase();
		TestSupport.goOffline();
		TestSupport.acceptAnyAudio();
		players = TestSupport.trackPlayers();
	}

	/** The Food word list, loaded and laid out. */
	private ListView foodList(Activity[] words) throws Exception {
		GeneralEntry food = new GeneralEntry();
		// Only id and title are set; the list activity loads the category's words itself.
		food.setId(3);
		food.setTitle("음식");
		words[0] = Robolectric.buildActivity(ListPharseActivity.class,
				new Intent(context, ListPharseActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", food)).setup().get();
		ListView list = (ListView) words[0].findViewById(R.id.listtopic);
		// The adapter arrives asynchronously, so it is polled for; the 100 ms idle then lays out
		// the rows getChildAt reads.
		assertTrue(idleUntil(() -> list.getAdapter() != null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	private static PracticePhraseActivity practice(Activity words) throws Exception {
		// Building from the recorded intent gives the practice screen the extras the list sent.
		words.findViewById(R.id.cb_speaking).performClick();
		PracticePhraseActivity practice = Robolectric.buildActivity(PracticePhraseActivity.class,
				shadowOf(words).getNextStartedActivity()).setup().get();
		return practice;
	}

	/** The shown word's view with this id. */
	private static View view(PracticePhraseActivity practice, int id) throws Exception {
		// The fragment is added after setup, so each read waits until it exists.
		assertTrue(idleUntil(() -> practice.getFragmentManager().findFragmentByTag("fragment") != null));
		return practice.getFragmentManager().findFragmentByTag("fragment").getView().findViewById(id);
	}

	private static String text(PracticePhraseActivity practice, int id) throws Exception {
		return ((TextView) view(practice, id)).getText().toString();
	}

	private static int image(PracticePhraseActivity practice, int id) throws Exception {
		return shadowOf(((ImageView) view(practice, id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Scans every remind entry for the id; an empty list gives false.
	 */
	private static boolean onRemindList(int wordId) {
		for (GeneralEntry entry : new BookMarkDB(TestSupport.context()).getAllRemindEntry()) {
			if (entry.getId() == wordId) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void practiseTheChosenWordThenStepBothWays() throws Exception {
		// Index 18 of the whole list is 김치, id 19.
		GeneralEntry kimchi = new ReadDB(context).getAllListPharse().get(18);
		kimchi.setStar(3);
		// Stored with three stars so the star images on the practice screen can be checked.
		new BookMarkDB(context).addBookmarkEntry(kimchi); // three stars, not a favourite
		TestSupport.cacheAudio(19);
		Activity[] words = new Activity[1];
		// Row 2 of the Food list is 김치 (after 밥 and 물); tapping its speak icon chooses it before
		// the practice button is pressed.
		foodList(words).getChildAt(2).findViewById(R.id.ic_speak).performClick();
		PracticePhraseActivity practice = practice(words[0]);

		assertEquals("김치", text(practice, R.id.tvenglish));
		assertEquals("gimchi", text(practice, R.id.tvyinpin));
		assertEquals("kimchi", text(practice, R.id.tvtranslate));
		assertEquals(View.GONE, view(practice, R.id.img_translate).getVisibility()); // a translation was found
		assertEquals(R.drawable.ic_star_on, image(practice, R.id.img_star3));
		assertEquals(R.drawable.ic_star_off, image(practice, R.id.img_star4));
		assertEquals(R.drawable.ic_favorate_off, image(practice, R.id.img_fav));

		// Earlier players are dropped so only the replay's player counts.
		players.clear();
		view(practice, R.id.ic_speak).performClick();
		assertTrue(TestSupport.anyStarted(players));

		// Each tap toggles the word on and off the remind list and swaps the icon with it.
		view(practice, R.id.img_fav).performClick();
		assertTrue(onRemindList(19));
		assertEquals(R.drawable.ic_favorate_on, image(practice, R.id.img_fav));
		view(practice, R.id.img_fav).performClick();
		assertFalse(onRemindList(19));
		assertEquals(R.drawable.ic_favorate_off, image(practice, R.id.img_fav));

		// Next from 김치 gives 사과; two steps back pass 김치 and reach 물.
		practice.findViewById(R.id.img_next).performClick();
		assertEquals("사과", text(practice, R.id.tvenglish));
		practice.findViewById(R.id.img_previous).performClick();
		practice.findViewById(R.id.img_previous).performClick();
		assertEquals("물", text(practice, R.id.tvenglish));
	}

	/** Previous from the first word shows the last, whose audio then plays; next from the last shows the first. */
	@Test
	public void steppingWrapsAtBothEndsAndPlaysTheShownWord() throws Exception {
		// Only 커피's audio is cached, so a started player means the last word played.
		TestSupport.cacheAudio(24);
		Activity[] words = new Activity[1];
		foodList(words);
		PracticePhraseActivity practice = practice(words[0]);
		assertEquals("밥", text(practice, R.id.tvenglish));

		// From 밥, the first word, previous wraps to 커피.
		practice.findViewById(R.id.img_previous).performClick();
		assertEquals("커피", text(practice, R.id.tvenglish));
		view(practice, R.id.ic_speak).performClick();
		assertTrue(TestSupport.anyStarted(players));
		practice.findViewById(R.id.img_next).performClick();
		assertEquals("밥", text(practice, R.id.tvenglish));
	}
}
