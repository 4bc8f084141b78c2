/*
 * Checks the app's start: the splash screen, the storage permission, and the content database
 * copied from assets into storage. The first two tests drive the splash through its permission
 * request and then check the home screen or the lack of a copy. The other tests run the start-up
 * database check directly through ServerDataController, to show when the copy is made, when the
 * old file is removed, and how a cancelled request closes its progress dialog. Static fields set
 * by the home screen are cleared after each test.
 */
package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.TestSupport.context;
import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.controller.ServerDataController;
import com.jalnotia.korean2000vocabulary.database.ReadDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * The one permission the splash asks for, in the array form that the permission request and
	 * its answer use.
	 */
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@After
	public void resetStatics() {
		// These static fields outlive a single test, so they are cleared to let the next test
		// start from nothing.
		HomeActivity.imageloader = null;
		DefJalnotiaApp.appList = null;
	}

	/** Splash after its one-second timer, with the storage permission asked for. */
	private PermissionsRequest splashAsking(SplashActivity splash) throws Exception {
		// The splash asks only after its timer, so the looper is run until the request appears.
		assertTrue(idleUntil(() -> shadowOf(splash).getLastRequestedPermission() != null));
		PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertArrayEquals(STORAGE, request.requestedPermissions);
		// the system's permission dialog
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
		// The request is returned because its request code is needed to send the answer back.
		return request;
	}

	@Test
	public void firstStartCopiesDatabaseAndOpensHomeWithCategories() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		PermissionsRequest request = splashAsking(splash);
		// No copy exists before the permission is granted.
		assertNull(Util.getDatabasePath(splash));

		shadowOf(splash.getApplication()).grantPermissions(STORAGE);
		// Answers the splash's own request code as the system would, with the permission granted.
		splash.onRequestPermissionsResult(request.requestCode, STORAGE,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The copy runs in the background, so the home screen starts only once that work is done.
		assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// the copy lies where the database reader looks for it
		assertNotNull(Util.getDatabasePath(splash));

		// The home screen is built from the same intent the splash sent.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listcategory);
		assertTrue(idleUntil(() -> list.getChildCount() > 0));
		// The shipped database holds four categories, and the first one's title and translation
		// are shown in its row.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("인사", ((TextView) list.getChildAt(0).findViewById(R.id.tv_category_title)).getText().toString());
		assertEquals("Greetings", ((TextView) list.getChildAt(0).findViewById(R.id.tv_category_translate)).getText().toString());
	}

	@Test
	public void deniedPermissionKeepsSplashWithoutCopy() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		PermissionsRequest request = splashAsking(splash);
		splash.onRequestPermissionsResult(request.requestCode, STORAGE,
				new int[] { PackageManager.PERMISSION_DENIED });
		// Runs any pending posts, so a move to home would have happened by now if it were going
		// to.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		assertNull(Util.getDatabasePath(splash));
	}

	/** Runs the start-up request (message 0) as the splash does, until its answer arrives. */
	private void checkDatabaseOnStartUp() throws Exception {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);
		// The one-element array lets the handler lambda store the reply that the wait loop below
		// reads.
		final WebserviceMess[] answer = new WebserviceMess[1];
		new ServerDataController(context(), new Handler(msg -> {
			answer[0] = (WebserviceMess) msg.obj;
			// Returning false leaves the message to the handler's own handling as well; this
			// callback only records it.
			return false;
		}), mess).execute();
		assertTrue(idleUntil(() -> answer[0] != null));
		// The start-up check must report success, or the test fails here.
		assertEquals(Def.RST_CODE_OK, answer[0].getErrorCode());
	}

	@Test
	public void databaseCopiedOnlyWhenMissingAndOldVersionRemovedThen() throws Exception {
		File old = new File(UtilStorage.getStorageDirByMinFreeSpace(context(), Def.SDCARD_FOLDER + File.separator
				+ Def.SDCARD_DATA_FOLDER, 1L, true), Def.SDCARD_DB_OLD);
		// An empty file with the old database name, which the first start-up check is expected to
		// delete.
		new FileOutputStream(old).close();
		// The first check finds no copy, so it copies the database and removes the old file.
		checkDatabaseOnStartUp();
		File copy = new File(Util.getDatabasePath(context()));
		assertEquals(4, new ReadDB(context()).getListCategory().size());
		assertFalse(old.exists());

		// a later start keeps the copy it finds, and then leaves other files alone
		new FileOutputStream(copy).close();
		new FileOutputStream(old).close();
		checkDatabaseOnStartUp();
		// The copy stays empty, which shows it was not copied again. The old file also survives
		// this time.
		assertEquals(0L, copy.length());
		assertTrue(old.exists());
	}

	@Test
	public void laterStartReadsTheCopyAfterExternalStorageIsMounted() throws Exception {
		checkDatabaseOnStartUp();
		// External storage becomes mounted between the two starts, which can change the storage
		// directory chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the start-up finds the first copy and keeps it, so the reader must find it too
		checkDatabaseOnStartUp();
		// The reader still finds the four categories, so it looks where the first copy was made.
		assertEquals(4, new ReadDB(context()).getListCategory().size());
	}

	@Test
	public void aCancelledRequestTakesItsProgressDialogAway() throws Exception {
		TestSupport.installDatabase();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_GET_LIST_CATEGORY);
		// No handler is given, because only the progress dialog matters here, not the reply.
		ServerDataController request = new ServerDataController(screen, null, mess);
		request.setProgressBar("", R.string.app_name);
		// Runs on the thread pool, so the dialog is already showing when the cancel arrives.
		request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		request.cancel(true);
		TestSupport.awaitBackground();
		// Once the background work has ended, the cancelled request has dismissed its dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
