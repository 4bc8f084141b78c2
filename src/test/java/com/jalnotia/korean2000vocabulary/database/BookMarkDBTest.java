/*
 * Checks BookMarkDB, the local store of word favourites and category scores, by writing through
 * one call and reading back through another. Word rows are kept one per id, and setBookmark and
 * setCategoryBookMark copy stored values onto a caller's list in place. JUnit builds a new test
 * object for each method, so each test opens its own db and the @After method closes it.
 */
package com.jalnotia.korean2000vocabulary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnotia.korean2000vocabulary.TestSupport;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The local store of favourites and category scores.
 */
@RunWith(RobolectricTestRunner.class)
public class BookMarkDBTest {

	private final BookMarkDB db = new BookMarkDB(TestSupport.context());

	@After
	public void close() {
		db.closeDatabase();
	}

	@Test
	public void oneRowPerWordAndRemindListOrder() {
		db.addBookmarkEntry(word(1, 2, true));
		db.addBookmarkEntry(word(4, 2, true));
		db.addBookmarkEntry(word(2, 1, true));
		db.addBookmarkEntry(word(3, 0, false));
		db.addBookmarkEntry(word(1, 2, true));

		// Remind rows are ids 1 and 4 with star 2 and id 2 with star 1, while id 3, saved with
		// remind false, is left out. Id 2 leads on its lower star, and id 1 comes before id 4
		// because its second save is the latest.
		assertEquals(4, db.getAllBookMarkEntry().size());
		// lowest star first, then the latest saved
		assertEquals(Arrays.asList(2, 1, 4), ids(db.getAllRemindEntry()));

		// Removing id 2 from the remind list keeps its row, so the count stays four and
		// isRemind(2) still answers true; only id 5, with no row, gives false.
		db.removeRemindEntry(word(2, 1, true));
		assertEquals(Arrays.asList(1, 4), ids(db.getAllRemindEntry()));
		assertEquals(4, db.getAllBookMarkEntry().size());
		assertTrue(db.isRemind(2));
		assertFalse(db.isRemind(5));
	}

	@Test
	public void setBookmarkMergesStoredFlags() {
		db.addBookmarkEntry(word(1, 3, true));
		db.addBookmarkEntry(word(2, 1, false));
		ArrayList<GeneralEntry> list = new ArrayList<>(Arrays.asList(word(1, 0, false), word(2, 0, true),
				word(5, 2, true)));

		// Stored values win over the list's own: id 1 takes remind true and star 3, and id 2 takes
		// remind false and star 1. Id 5 has no row, so its remind turns false while its star 2 is
		// kept.
		db.setBookmark(list);

		assertTrue(list.get(0).isRemind());
		assertEquals(3, list.get(0).getStar());
		assertFalse(list.get(1).isRemind());
		assertEquals(1, list.get(1).getStar());
		assertFalse(list.get(2).isRemind());
		assertEquals(2, list.get(2).getStar());
	}

	@Test
	public void categoryScorePerTypeAndAdRowsSkipped() {
		// Scores are kept per id and type: the two type-0 saves for id 1 leave one row with the
		// later 90, and id 2 under types 1 and 0 gives two rows, three in all.
		db.addCategoryBookmark(category(1, 40, 1), 0);
		db.addCategoryBookmark(category(1, 90, 3), 0);
		db.addCategoryBookmark(category(2, 20, 2), 1);
		db.addCategoryBookmark(category(2, 60, 2), 0);
		assertEquals(3, db.getAllCategoryBookMark().size());

		GeneralEntry ad = category(1, 0, 0);
		ad.setType(GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE);
		ArrayList<GeneralEntry> list = new ArrayList<>(Arrays.asList(category(1, 0, 0), ad, category(3, 0, 0)));
		// The ad-typed entry shares id 1 but is passed over and keeps its zeros; id 3 was never
		// saved and stays at 0.
		db.setCategoryBookMark(list);

		assertEquals(90, list.get(0).getScore());
		assertEquals(3, list.get(0).getStar());
		assertEquals(0, list.get(1).getScore());
		assertEquals(0, list.get(1).getStar());
		assertEquals(0, list.get(2).getScore());
	}

	private static GeneralEntry word(int id, int star, boolean remind) {
		GeneralEntry entry = new GeneralEntry();
		entry.setId(id);
		entry.setStar(star);
		entry.setRemind(remind);
		return entry;
	}

	private static GeneralEntry category(int id, int score, int star) {
		GeneralEntry entry = new GeneralEntry();
		entry.setId(id);
		entry.setScore(score);
		entry.setStar(star);
		return entry;
	}

	private static ArrayList<Integer> ids(ArrayList<GeneralEntry> entries) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (GeneralEntry entry : entries) {
			ids.add(entry.getId());
		}
		return ids;
	}
}
