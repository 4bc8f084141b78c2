package mivavo.lib.awabeapp;

import static com.jalnotia.korean2000vocabulary.TestSupport.awaitBackground;
import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.ListPharseActivity;
import com.jalnotia.korean2000vocabulary.TestSupport;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import mivavo.lib.base.BaseFragmentActivity;
import mivavo.lib.controler.ReferenceControl;

/**
 * Job 17: what opens when a screen is left (rating, promoted app), and the app list behind it,
 * downloaded by Home from the local server (stubs/www/apps/jalnotia_app.db).
 */
@RunWith(RobolectricTestRunner.class)
public class LeavingScreensTest {

	private static final String WRITING = "com.jalnotia.koreanwriting";

	private final Context context = TestSupport.context();

	@Before
	public void setUp() {
		// Cleared before each test so the list comes only from what the test itself sets up.
		DefJalnotiaApp.appList = null;
		TestSupport.installDatabase();
	}

	@After
	public void tearDown() {
		DefJalnotiaApp.appList = null;
		HomeActivity.imageloader = null;
	}

	/** Opens Home, presses back, and returns the screen it opened on leaving (null for none). */
	private static Intent leaveHome() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home's background work finishes before back is pressed, so what opens on leaving depends
		// on settled state.
		awaitBackground();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// Null means leaving opened nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Shows the promoted-app screen Home opened on leaving; returns the app's package. */
	private static String leaveHomeToPromotedApp() throws Exception {
		Intent intent = leaveHome();
		assertEquals(AdmodJalnotiaAppActivity.class.getName(), intent.getComponent().getClassName());
		AdmodJalnotiaAppActivity screen = Robolectric.buildActivity(AdmodJalnotiaAppActivity.class, intent).setup().get();
		screen.findViewById(R.id.btn_close).performClick();
		assertTrue(screen.isFinishing());
		return ((AppEntry) intent.getSerializableExtra(AdmodJalnotiaAppActivity.EXTRA_APP_ENTRY)).getStrpackage();
	}

	/**
	 * Online, Home downloads the app list and loads it 5 s later; leaving asks for a rating first,
	 * "later" stores only the skip, and the next exit promotes the first listed app.
	 */
	@Test
	public void homeDownloadsAppListAndAsksRatingThenPromotesApp() throws Exception {
		TestSupport.startServer();
		TestSupport.goOnline();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		File served = new File("stubs/www/apps/jalnotia_app.db");
		File local = new File(context.getExternalFilesDir(null), "com.jalnotia/jalnotia_app.db");
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both the download and every AsyncTask have finished, yet the list is still null because
		// loading it is delayed by 5 s.
		assertTrue(idleUntil(() -> local.length() == served.length() && pool.getActiveCount() == 0));
		assertNull(DefJalnotiaApp.appList);
		// Advances the main looper's clock by 5000 ms to run the delayed load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertTrue(idleUntil(() -> DefJalnotiaApp.appList != null));
		assertEquals(3, DefJalnotiaApp.appList.size());

		home.onBackPressed();
		// With no rating choice stored, the first exit asks for a rating.
		Intent rating = shadowOf(home).getNextStartedActivity();
		assertEquals(RatingJalnotiaAppActivity.class.getName(), rating.getComponent().getClassName());
		RatingJalnotiaAppActivity screen = Robolectric.buildActivity(RatingJalnotiaAppActivity.class, rating).setup().get();
		screen.findViewById(R.id.btn_later).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(DefJalnotiaApp.isSkipRatingApp(context));
		assertFalse(ReferenceControl.isRatedApp(context));

		// With rating skipped and the app not installed, this exit promotes the first listed app.
		Intent promoted = leaveHome();
		assertEquals(AdmodJalnotiaAppActivity.class.getName(), promoted.getComponent().getClassName());
		AdmodJalnotiaAppActivity app = Robolectric.buildActivity(AdmodJalnotiaAppActivity.class, promoted).setup().get();
		assertEquals("Korean Writing", ((TextView) app.findViewById(R.id.tv_app_name)).getText().toString());
	}

	/**
	 * Offline nothing opens. Online, once rating was skipped, an app that is not installed is
	 * promoted twice, then the rating screen comes back until "rate" (market page) is chosen.
	 */
	@Test
	public void homeExitPromotesEachAppTwiceThenAsksRatingUntilRated() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.jalnotia.installed";
		// The installed package is never promoted, so the only candidate is WRITING.
		shadowOf(context.getPackageManager()).installPackage(installed);
		DefJalnotiaApp.appList = new ArrayList<AppEntry>(Arrays.asList(
				new AppEntry("Installed", installed.packageName, ""), new AppEntry("Writing", WRITING, "")));
		TestSupport.goOffline();
		// Offline, leaving opens neither rating nor promotion.
		assertNull(leaveHome());

		TestSupport.goOnline();
		// Rating was skipped, so exits promote apps before asking again.
		ReferenceControl.setSkipRatingApp(context, true);
		assertEquals(WRITING, leaveHomeToPromotedApp());
		assertEquals(WRITING, leaveHomeToPromotedApp());
		// Promotions are counted in preferences under the package name, and the app stops being
		// promoted at 2.
		assertEquals(2, ReferenceControl.getIntValue(context, WRITING));

		// Once every candidate has been promoted twice, the rating screen comes back.
		Intent rating = leaveHome();
		assertEquals(RatingJalnotiaAppActivity.class.getName(), rating.getComponent().getClassName());
		RatingJalnotiaAppActivity screen = Robolectric.buildActivity(RatingJalnotiaAppActivity.class, rating).setup().get();
		screen.findViewById(R.id.btn_rate).performClick();
		assertEquals("market://details?id=" + context.getPackageName(),
				shadowOf(screen).getNextStartedActivity().getDataString());
		// Only "rate" stores the app as rated, after opening this app's market page.
		assertTrue(ReferenceControl.isRatedApp(context));
		// Rated, and with WRITING already promoted twice, leaving opens nothing.
		assertNull(leaveHome());
	}

	/**
	 * The word screens (BaseActivity, opened without the app-or-main flag) close online without
	 * rating or promotion; BaseFragmentActivity promotes the listed app.
	 */
	@Test
	public void baseScreensLeave() throws Exception {
		TestSupport.goOnline();
		TestSupport.cacheAudio(1);
		DefJalnotiaApp.appList = new ArrayList<AppEntry>(Arrays.asList(new AppEntry("Writing", WRITING, "")));
		GeneralEntry category = new GeneralEntry();
		category.setId(1);
		category.setTitle("Greetings");
		Intent intent = new Intent(context, ListPharseActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", category);
		ListPharseActivity words = Robolectric.buildActivity(ListPharseActivity.class, intent).setup().get();
		awaitBackground();
		words.onBackPressed();
		assertTrue(words.isFinishing());
		assertNull(shadowOf(words).getNextStartedActivity());

		// Built without any extras, BaseFragmentActivity promotes the listed app on back without
		// asking for a rating first.
		BaseFragmentActivity base = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
		base.onBackPressed();
		Intent promoted = shadowOf(base).getNextStartedActivity();
		assertEquals(WRITING, ((AppEntry) promoted.getSerializableExtra(AdmodJalnotiaAppActivity.EXTRA_APP_ENTRY))
				.getStrpackage());
	}
}
