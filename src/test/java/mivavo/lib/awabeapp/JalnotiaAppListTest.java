/*
 * Starts Home online against the local server so it downloads the apps database into external
 * files. It then opens the apps screen from the menu and checks its three rows and the market
 * intent a row click sends.
 */
package mivavo.lib.awabeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The menu's "apps" screen lists the maker's apps from the database that Home downloads, and a
 * tap asks the market for that app.
 */
@RunWith(RobolectricTestRunner.class)
public class JalnotiaAppListTest {

	@After
	public void tearDown() {
		DefJalnotiaApp.appList = null;
		HomeActivity.imageloader = null;
	}

	@Test
	public void appsMenuListsDownloadedAppsAndOpensTheMarket() throws Exception {
		TestSupport.installDatabase();
		TestSupport.startServer();
		TestSupport.goOnline();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		File local = new File(TestSupport.context().getExternalFilesDir(null), "com.jalnotia/jalnotia_app.db");
		File served = new File("stubs/www/apps/jalnotia_app.db");
		// The download is done once the local file's length equals the served file's; the
		// background wait after it lets the rest of that work finish.
		assertTrue(TestSupport.idleUntil(() -> local.length() == served.length()));
		TestSupport.awaitBackground();

		home.findViewById(R.id.menu_app_jalnotia).performClick();
		// Real-time wait, as the menu acts after a delay that idling the looper does not cover.
		Thread.sleep(400);
		Intent apps = shadowOf(home).getNextStartedActivity();
		assertEquals(JalnotiaAppActivity.class.getName(), apps.getComponent().getClassName());
		// Robolectric records started activities without launching them, so the apps screen is
		// built from the intent Home sent.
		JalnotiaAppActivity screen = Robolectric.buildActivity(JalnotiaAppActivity.class, apps).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_app);
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null));
		assertEquals(3, list.getAdapter().getCount());
		AppEntry second = (AppEntry) list.getAdapter().getItem(1);

		// Clicks position 1 with id 1 and no view, so the market URI must name the package of that
		// second entry.
		list.performItemClick(null, 1, 1);
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + second.getStrpackage(), market.getDataString());
	}
}
