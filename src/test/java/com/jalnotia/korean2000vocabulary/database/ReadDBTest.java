/*
 * Reads categories and words from the content database that TestSupport installs, under an
 * English, a Vietnamese and a French locale set by @Config qualifiers. Before each test the
 * database is installed and the language code stored, and only then is a ReadDB built.
 */
package com.jalnotia.korean2000vocabulary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnotia.korean2000vocabulary.TestSupport;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mivavo.lib.common.UtilLanguage;

/**
 * The content database read in the user's language: its own column, or en when the database has
 * none for it. The language is the device's, stored as the splash stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadDBTest {

	@Before
	public void setUp() {
		TestSupport.installDatabase();
		// The @Config qualifier is already on the context here, so the stored code follows each
		// test's locale.
		UtilLanguage.setLanguageCode(TestSupport.context());
	}

	@Test
	public void englishReadsEnColumn() {
		ReadDB db = new ReadDB(TestSupport.context());
		assertEquals("Greetings", db.getCategory(1).getTranslate());
		GeneralEntry word = db.getListPharse(1).get(0);
		assertEquals("안녕하세요", word.getTitle());
		assertEquals("hello", word.getTranslate());
		assertFalse(word.isShowTranslate());
	}

	@Test
	@Config(qualifiers = "vi")
	public void vietnameseReadsViColumn() {
		ReadDB db = new ReadDB(TestSupport.context());
		assertEquals("Chào hỏi", db.getListCategory().get(0).getTranslate());
		GeneralEntry word = db.getAllListPharse().get(7);
		assertEquals("xin lỗi, làm phiền", word.getTranslate());
		// Under vi, getImage carries the English text of the same word.
		assertEquals("excuse me", word.getImage());
		assertFalse(word.isShowTranslate());
	}

	@Test
	@Config(qualifiers = "fr")
	public void missingLanguageColumnFallsBackToEn() {
		ReadDB db = new ReadDB(TestSupport.context());
		assertEquals("Family", db.getListCategory().get(1).getTranslate());
		GeneralEntry word = db.getListPharse(4).get(3);
		assertEquals("four", word.getTranslate());
		// French has no column of its own, so the en text comes back and isShowTranslate turns
		// true, unlike the en and vi cases.
		assertTrue(word.isShowTranslate());
	}
}
