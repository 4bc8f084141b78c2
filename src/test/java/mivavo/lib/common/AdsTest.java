/*
 * Robolectric tests of how the app's screens behave around the ad classes: Home's banner slot and
 * category list, and the test screen's skip flow with an interstitial. setUp installs the database
 * before each test, and tearDown clears two static fields that Home leaves set. Network state is
 * switched through TestSupport before each activity is built, and a new Home is built after each
 * switch.
 */
package mivavo.lib.common;

import static com.jalnotia.korean2000vocabulary.TestSupport.awaitBackground;
import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.TestActivity;
import com.jalnotia.korean2000vocabulary.TestSupport;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.test.TestSpeakingFragment;
import com.jalnotia.library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import mivavo.lib.awabeapp.DefJalnotiaApp;

/**
 * Job 18: the app around the ad stand-in (banners fill, interstitials close at once, native ads
 * answer "no fill").
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() {
		TestSupport.installDatabase();
	}

	@After
	public void tearDown() {
		// Static fields outlive a single test in one JVM, so they are reset here to keep one
		// test's state out of the next.
		DefJalnotiaApp.appList = null;
		HomeActivity.imageloader = null;
	}

	/**
	 * Online, Home's lnAdmob holds a banner and the categories stay without ad rows; offline the
	 * banner's wrapper is hidden.
	 */
	@Test
	public void homeBannerAndCategoriesWithoutAdRows() throws Exception {
		TestSupport.goOnline();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup banner = (ViewGroup) home.findViewById(R.id.lnAdmob);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());
		ListView categories = (ListView) home.findViewById(R.id.listcategory);
		// The adapter is set asynchronously, so the looper is idled until it exists, and
		// background work is awaited before the items are counted.
		assertTrue(idleUntil(() -> categories.getAdapter() != null));
		awaitBackground();
		ListAdapter adapter = categories.getAdapter();
		assertEquals(4, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item must be a content entry, so the four categories come with no ad rows
			// mixed in.
			assertEquals(GeneralEntry.CONTENT_TYPE, ((GeneralEntry) adapter.getItem(i)).getType());
		}

		TestSupport.goOffline();
		// A fresh Home is built after going offline because the banner is set up while the
		// activity is created.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		banner = (ViewGroup) home.findViewById(R.id.lnAdmob);
		assertEquals(0, banner.getChildCount());
		assertEquals(View.GONE, ((View) banner.getParent()).getVisibility());
		// Background work started by the second Home is awaited before the test ends.
		awaitBackground();
	}

	/** Skipping a speaking question online shows the interstitial; once it closes the next question comes. */
	@Test
	public void skippedQuestionGoesOnAfterInterstitial() throws Exception {
		TestSupport.goOnline();
		GeneralEntry category = new GeneralEntry();
		category.setId(1);
		Intent intent = new Intent(TestSupport.context(), TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", category);
		TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		FragmentManager fragments = test.getFragmentManager();
		assertTrue(idleUntil(() -> fragments.findFragmentByTag("fragment") != null));
		// Question types come in varying order, so nextQuestion runs until a speaking fragment
		// shows, capped at 100 tries so the loop cannot spin forever.
		for (int i = 0; i < 100 && !(fragments.findFragmentByTag("fragment") instanceof TestSpeakingFragment); i++) {
			test.nextQuestion();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Fragment speaking = fragments.findFragmentByTag("fragment");
		speaking.getView().findViewById(R.id.tv_skip).performClick();
		// Advancing the clock one second lets posted and delayed work after the skip run,
		// including the interstitial's callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// A different fragment under the same tag proves that the next question replaced the
		// skipped one.
		assertNotSame(speaking, fragments.findFragmentByTag("fragment"));
	}
}
