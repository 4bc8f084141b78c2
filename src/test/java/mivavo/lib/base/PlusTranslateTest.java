/*
 * Robolectric tests that open BasePlusTranslateActivity with a phrase and check its word grid, a
 * tapped word's outgoing Intent and the close button. open starts the activity through its full
 * lifecycle and drains the main looper, so each test can read views by id straight away.
 */
package mivavo.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.TestSupport;
import com.jalnotia.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 20: the word grid of a phrase (BasePlusTranslateActivity, started with EXTRA_PHRASE).
 */
@RunWith(RobolectricTestRunner.class)
public class PlusTranslateTest {

	private static BasePlusTranslateActivity open(String phrase) {
		Intent intent = new Intent(TestSupport.context(), BasePlusTranslateActivity.class)
				.putExtra(BasePlusTranslateActivity.EXTRA_PHRASE, phrase);
		BasePlusTranslateActivity activity = Robolectric.buildActivity(BasePlusTranslateActivity.class, intent)
				.setup().get();
		// Idling the main looper runs the work the activity posted during setup, so the grid is
		// filled before the caller looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** One cell per word; a tapped word goes to the translator (from "en"); close ends the screen. */
	@Test
	public void gridSplitsPhraseTranslatesTappedWordAndCloses() {
		BasePlusTranslateActivity activity = open("I love 김치");
		GridView grid = (GridView) activity.findViewById(R.id.gridview_translate);
		// Three cells are expected for the three space-separated words, so position 2 is the last
		// word.
		assertEquals(3, grid.getChildCount());
		View cell = grid.getChildAt(2);
		assertEquals("김치", ((TextView) cell.findViewById(R.id.tv_text_translate)).getText().toString());

		// performItemClick calls the grid's item listener for position 2, and the shadow records
		// the Intent it starts instead of launching anything.
		grid.performItemClick(cell, 2, grid.getItemIdAtPosition(2));
		Intent translate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, translate.getAction());
		Uri uri = translate.getData();
		assertEquals("김치", uri.getQueryParameter("text"));
		// The source language is asserted as "en" even though the tapped word is Korean.
		assertEquals("en", uri.getQueryParameter("sl"));

		activity.findViewById(R.id.tv_close).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Without a phrase the screen opens with an empty grid instead of failing. */
	@Test
	public void noPhraseLeavesGridEmpty() {
		BasePlusTranslateActivity activity = open(null);
		// A null adapter shows that the grid was never filled when no phrase came with the Intent.
		assertNull(((GridView) activity.findViewById(R.id.gridview_translate)).getAdapter());
	}
}
