/*
 * Drives Home's category list as a user would: results are stored in BookMarkDB first, Home is
 * built with Robolectric, and rows are read once laid out. Clicks are judged by the next activity
 * Home started, and a topic's test opens only when the topic before it holds a score of 200. The
 * statics Home and the apps list fill are cleared after each test so none reaches the next.
 */
package com.jalnotia.korean2000vocabulary.fragment;

import static com.jalnotia.korean2000vocabulary.TestSupport.context;
import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.ListPharseActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.TestActivity;
import com.jalnotia.korean2000vocabulary.TestSupport;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import mivavo.lib.awabeapp.DefJalnotiaApp;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

	/**
	 * Set by openCategories, so startedCategory and the fragment lookups need that called first.
	 */
	private HomeActivity home;

	@After
	public void resetStatics() {
		HomeActivity.imageloader = null;
		DefJalnotiaApp.appList = null;
	}

	/** Stores a category's test result as the test screen does. */
	private static void score(int categoryId, int score, int star) {
		GeneralEntry category = new GeneralEntry();
		category.setId(categoryId);
		category.setScore(score);
		category.setStar(star);
		new BookMarkDB(context()).addCategoryBookmark(category, 0);
	}

	/** Home as the splash opens it, with its category rows laid out. */
	private ListView openCategories() throws Exception {
		TestSupport.installDatabase();
		home = Robolectric.buildActivity(HomeActivity.class, new Intent(context(), HomeActivity.class)).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listcategory);
		// Rows fill in after setup, so this waits until at least three are laid out; a false
		// result fails the test.
		assertTrue(idleUntil(() -> list.getChildCount() >= 3));
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int star(View row, int id) {
		// Reads back the drawable resource the star was created from, so on and off stars compare
		// as resource ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private GeneralEntry startedCategory(Class<?> screen) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each click is
		// matched to the one activity it started.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (GeneralEntry) intent.getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY);
	}

	@Test
	public void rowsShowStoredResultAndOpenWordsAndTest() throws Exception {
		score(1, 150, 3);
		ListView list = openCategories();
		View row = list.getChildAt(0);
		assertEquals("인사", text(row, R.id.tv_category_title));
		assertEquals("Greetings", text(row, R.id.tv_category_translate));
		// A stored 150 shows as 75%, half its points, and star 3 lights img_star3 while img_star4
		// stays off; the second category, with nothing stored, shows 0%.
		assertEquals("75%", text(row, R.id.tv_category_percent));
		assertEquals(R.drawable.ic_star_on, star(row, R.id.img_star3));
		assertEquals(R.drawable.ic_star_off, star(row, R.id.img_star4));
		assertEquals("0%", text(list.getChildAt(1), R.id.tv_category_percent));

		row.performClick();
		assertEquals(1, startedCategory(ListPharseActivity.class).getId());
		row.findViewById(R.id.tv_category_test).performClick();
		// the test screen counts on from the stored score
		assertEquals(150, startedCategory(TestActivity.class).getScore());
	}

	@Test
	public void testOfATopicOpensOnlyOnceThePreviousScored200() throws Exception {
		// Category 1 at 200 opens the test of category 2, but category 2 at 199 keeps category 3
		// locked: nothing starts and the not_complete_topic toast shows.
		score(1, 200, 5);
		score(2, 199, 4);
		ListView list = openCategories();

		list.getChildAt(1).findViewById(R.id.tv_category_test).performClick();
		assertEquals(2, startedCategory(TestActivity.class).getId());

		list.getChildAt(2).findViewById(R.id.tv_category_test).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(context().getString(R.string.not_complete_topic), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTopicAfterAnAdRowOpensByTheTopicBeforeTheAd() throws Exception {
		score(1, 200, 5);
		openCategories();
		PhraseFragment categories = (PhraseFragment) home.getFragmentManager().findFragmentByTag("fragment");
		// a native ad row as insertAdsInMenuItems places it
		GeneralEntry ad = new GeneralEntry();
		ad.setType(GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE);
		ad.setUnifiedNativeAd(new UnifiedNativeAd() {
		});
		// The ad at index 1 pushes topic 2 to position 2, so opening its test shows the lock looks
		// past the ad to topic 1 and its 200.
		categories.lstcategory.add(1, ad);

		categories.onClickTest(2);
		assertEquals(2, startedCategory(TestActivity.class).getId());
		// the list keeps travelling whole, in extras and saved state, with its ad row in it
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(categories.lstcategory);
	}
}
