package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 19: word pictures loaded by Universal Image Loader from url_image_word (the local server's
 * stubs/www/imgword), in the word list rows and on the practice screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WordPictureTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.installDatabase();
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// Cleared so the next test builds its own image loader.
		HomeActivity.imageloader = null;
	}

	/** True when the view shows the picture stubs/www/imgword/name.png (its size and centre colour). */
	private static boolean shows(ImageView view, String name) {
		Drawable drawable = view.getDrawable();
		// Until the loader sets the bitmap the view holds some other drawable, and false keeps
		// idleUntil polling.
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
		Bitmap picture = BitmapFactory.decodeFile("stubs/www/imgword/" + name + ".png");
		// Compares the width and the centre pixel of the shown bitmap with the file's pixel at 32,
		// 32.
		return shown.getWidth() == picture.getWidth()
				&& shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == picture.getPixel(32, 32);
	}

	/** "thank you" shows thankyou.png (spaces dropped) in its row and on the practice screen opened from it. */
	@Test
	public void wordRowAndPracticeShowTheWordsPicture() throws Exception {
		TestSupport.cacheAudio(1); // the list's audio is there, so no download screen opens
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView categories = (ListView) home.findViewById(R.id.listcategory);
		assertTrue(idleUntil(() -> categories.getChildCount() > 0));
		// The first category's row opens its word list.
		categories.getChildAt(0).performClick();
		Intent words = shadowOf(home).getNextStartedActivity();
		ListPharseActivity list = Robolectric.buildActivity(ListPharseActivity.class, words).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listtopic);
		// More than one row, since "thank you" is at index 1.
		assertTrue(idleUntil(() -> rows.getChildCount() > 1));
		assertTrue(idleUntil(() -> shows((ImageView) rows.getChildAt(1).findViewById(R.id.img_word), "thankyou")));

		rows.getChildAt(1).findViewById(R.id.ln_item_phrase).performClick();
		Intent practice = shadowOf(list).getNextStartedActivity();
		PracticePhraseActivity screen = Robolectric.buildActivity(PracticePhraseActivity.class, practice).setup().get();
		// The view is looked up again each round and checked for null before it is cast.
		assertTrue(idleUntil(() -> screen.findViewById(R.id.img_word) != null
				&& shows((ImageView) screen.findViewById(R.id.img_word), "thankyou")));
	}
}
