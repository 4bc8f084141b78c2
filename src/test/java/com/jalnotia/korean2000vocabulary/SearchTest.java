/*
 * Covers the search screens: SearchFragment shown in HomeActivity from the menu, SearchActivity
 * started from a word list's search button, and PhraseAdapter's filter on its own. setUp installs
 * the database, goes offline, accepts any audio and tracks players; a test then caches one word's
 * audio, so a started player shows the tapped row played. Filtering is asynchronous, so typing
 * polls the adapter's count and then idles 100 ms so the rows are laid out before getChildAt.
 * Intents started from a result row are replayed into a real practice activity to check which word
 * it shows.
 */
package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.adapter.PhraseAdapter;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.PhraseFragment;
import com.jalnotia.korean2000vocabulary.fragment.SearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 5: the search screens, from the home menu and from a word list. The shipped database has 32
 * words; "coffee" is 커피 (id 24, 24th) and "milk" is 우유 (id 22, 22nd).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** The players of this test: only the cached word's can start. */
	private List<MediaPlayer> players;

	@Before
	public void setUp() {
		TestSupport.installDatabase();
		TestSupport.goOffline();
		TestSupport.acceptAnyAudio();
		players = TestSupport.trackPlayers();
	}

	@After
	public void tearDown() {
		// Clears the static image loader HomeActivity sets, so the next test starts without it.
		HomeActivity.imageloader = null;
	}

	private static void layout() {
		// 100 ms of main-looper time lets the list lay out its rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String shownWord(Activity practice) throws Exception {
		// The practice fragment is added after setup; polls until it exists.
		assertTrue(idleUntil(() -> practice.getFragmentManager().findFragmentByTag("fragment") != null));
		Fragment shown = practice.getFragmentManager().findFragmentByTag("fragment");
		return ((TextView) shown.getView().findViewById(R.id.tvenglish)).getText().toString();
	}

	private static void type(EditText box, ListView list, String text, int rows) throws Exception {
		box.setText(text);
		// Filtering publishes later, so the expected row count is waited for instead of read at
		// once.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == rows));
		layout();
	}

	@Test
	public void menuSearchFiltersPlaysTheTappedWordAndPractisesIt() throws Exception {
		TestSupport.cacheAudio(24);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.menu_search).performClick();
		// Real time must pass because the looper idling here does not run a java.util.Timer's
		// thread.
		Thread.sleep(400); // the menu's 300 ms Timer
		assertTrue(idleUntil(() -> home.getFragmentManager().findFragmentByTag("fragment") instanceof SearchFragment));
		View screen = home.getFragmentManager().findFragmentByTag("fragment").getView();
		ListView list = (ListView) screen.findViewById(R.id.listphrase);
		assertTrue(idleUntil(() -> list.getAdapter() != null));
		// Unfiltered, the list holds all 32 words.
		assertEquals(32, list.getAdapter().getCount());

		EditText box = (EditText) screen.findViewById(R.id.etsearch);
		// "coffee" matches only 커피, by its translation, and the clear button appears once the box
		// has text.
		type(box, list, "coffee", 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.img_delete).getVisibility());
		View row = list.getChildAt(0);
		assertEquals("커피", ((TextView) row.findViewById(R.id.tvkorean)).getText().toString());
		row.findViewById(R.id.ic_speak).performClick();
		assertTrue(TestSupport.anyStarted(players));
		// No toast means the tap did not ask to download some other word's audio.
		assertNull(ShadowToast.getTextOfLatestToast()); // no "download the audio" for another word

		screen.findViewById(R.id.cb_recorder).performClick();
		Intent recorder = shadowOf(home).getNextStartedActivity();
		assertEquals(RecorderActivity.class.getName(), recorder.getComponent().getClassName());
		// The recorder, like the practice screen, loads all words: 커피 is at 23 there.
		assertEquals(23, recorder.getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", -1));
		screen.findViewById(R.id.cb_speaking).performClick();
		Intent practice = shadowOf(home).getNextStartedActivity();
		// The practice intent is flagged as coming from search and opens on 커피.
		assertTrue(practice.getBooleanExtra("EXTRA_IS_SEARCH", false));
		assertEquals("커피", shownWord(Robolectric.buildActivity(PracticePhraseActivity.class, practice).setup().get()));

		// Clearing empties the box, brings back all 32 words and hides the clear button.
		screen.findViewById(R.id.img_delete).performClick();
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 32));
		assertEquals("", box.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.img_delete).getVisibility());
	}

	@Test
	public void wordListSearchPlaysTheTappedWordAndPractisesIt() throws Exception {
		// Only 우유, id 22, gets audio.
		TestSupport.cacheAudio(22);
		GeneralEntry food = new GeneralEntry();
		food.setId(3);
		food.setTitle("음식");
		Activity words = Robolectric.buildActivity(ListPharseActivity.class,
				new Intent(TestSupport.context(), ListPharseActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", food))
				.setup().get();
		// The list's search button starts SearchActivity; the recorded intent is replayed into a
		// built activity.
		words.findViewById(R.id.img_search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(words).getNextStartedActivity()).setup().get();
		ListView list = (ListView) search.findViewById(R.id.listphrase);
		assertTrue(idleUntil(() -> list.getAdapter() != null));
		// Though opened from Food, the search covers all 32 words.
		assertEquals(32, list.getAdapter().getCount());

		type((EditText) search.findViewById(R.id.etsearch), list, "milk", 1);
		View row = list.getChildAt(0);
		row.findViewById(R.id.ic_speak).performClick();
		assertTrue(TestSupport.anyStarted(players));

		// Tapping the row body, not one of its buttons, starts practice on 우유.
		row.findViewById(R.id.ln_item_phrase).performClick();
		Intent practice = shadowOf(search).getNextStartedActivity();
		assertEquals("우유", shownWord(Robolectric.buildActivity(PracticePhraseActivity.class, practice).setup().get()));
	}

	/** Shows screen in home at once, as a menu item does, before an answer can arrive. */
	private static void show(HomeActivity home, Fragment screen) {
		// commit followed by executePendingTransactions swaps the screen before this method
		// returns.
		home.getFragmentManager().beginTransaction().replace(R.id.main_fragment, screen, "fragment").commit();
		home.getFragmentManager().executePendingTransactions();
	}

	@Test
	public void leavingSearchBeforeTheAudioDownloadIsAnsweredIsQuiet() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Online for this test, unlike setUp, with no audio cached for any word.
		TestSupport.goOnline();
		SearchFragment search = new SearchFragment();
		show(home, search);
		// Waits for the search screen's background work so the list is filled before the tap.
		TestSupport.awaitBackground();
		ListView list = (ListView) search.getView().findViewById(R.id.listphrase);
		// the tapped word has no audio yet, and the user goes on at once
		list.performItemClick(null, 0, 0);
		// Replacing the screen at once detaches the search fragment before its background work
		// answers; after that work, no activity may have been started.
		show(home, new PhraseFragment());
		TestSupport.awaitBackground();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** A query matches the Korean or the translation, in any case, and always searches every word. */
	@Test
	public void filterMatchesTitleOrTranslationIgnoringCase() throws Exception {
		// The filter needs only title and translation.
		ArrayList<GeneralEntry> entries = new ArrayList<>();
		String[][] words = { { "커피", "Coffee" }, { "우유", "milk" }, { "아버지", "father" }, { "할아버지", "grandfather" } };
		for (String[] word : words) {
			GeneralEntry entry = new GeneralEntry();
			entry.setTitle(word[0]);
			entry.setTranslate(word[1]);
			entries.add(entry);
		}
		// The adapter is built straight from the list, with no activity.
		PhraseAdapter adapter = new PhraseAdapter(TestSupport.context(), R.layout.item_phrase, entries, null);
		// Each case pairs a query with the titles expected, space-joined in list order; "tea"
		// matches nothing and the empty query restores all four.
		String[][] cases = { { "cOFFEE", "커피" }, { "아버지", "아버지 할아버지" }, { "grand", "할아버지" },
				{ "father", "아버지 할아버지" }, { "tea", "" }, { "", "커피 우유 아버지 할아버지" } };
		for (String[] c : cases) {
			// The listener sets the flag when the filter publishes, so the poll waits for this
			// query's own result.
			boolean[] done = { false };
			adapter.getFilter().filter(c[0], count -> done[0] = true);
			assertTrue(idleUntil(() -> done[0]));
			StringBuilder shown = new StringBuilder();
			for (GeneralEntry entry : adapter.getData()) {
				shown.append(shown.length() == 0 ? "" : " ").append(entry.getTitle());
			}
			// The query serves as the assertion message, naming the failing case.
			assertEquals(c[0], c[1], shown.toString());
		}
	}
}
