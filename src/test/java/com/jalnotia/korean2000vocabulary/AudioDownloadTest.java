/*
 * Robolectric tests of what happens when the first category's word list opens with none of its
 * audio cached. Online, the list starts DownloadAudioActivity; the tests build that activity from
 * the recorded intent, wait for it to finish or show its error dialog, then check its result code,
 * progress, status text and the files UtilStorage finds in the audio folder. Offline, the list
 * only shows a toast. TestSupport supplies the server, the network state, the database and the
 * idle helpers.
 */
package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.TestSupport.context;
import static com.jalnotia.korean2000vocabulary.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.database.ReadDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.common.UtilStorage;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {

	/**
	 * Built from the same Def constants the app uses, so getCacheFile looks in the folder the
	 * download writes to.
	 */
	private static final String AUDIO = Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER;

	private ListPharseActivity words;

	@After
	public void resetStatics() {
		// A static field lives across tests in the same JVM; clearing it stops one test's value
		// from reaching the next.
		DefJalnotiaApp.appList = null;
	}

	/** The word list of the first category, none of its audio cached yet. */
	private ListView openGreetings() throws Exception {
		TestSupport.installDatabase();
		GeneralEntry category = new ReadDB(context()).getListCategory().get(0);
		words = Robolectric.buildActivity(ListPharseActivity.class, new Intent(context(), ListPharseActivity.class)
				.putExtra(Def.EXTRA_CATEFORY_ENTRY, category)).setup().get();
		ListView list = (ListView) words.findViewById(R.id.listtopic);
		// Later steps click row 0, so the test waits until the list has rows; the assert fails if
		// idleUntil gives up first.
		assertTrue(idleUntil(() -> list.getChildCount() > 0));
		return list;
	}

	@Test
	public void missingAudioIsDownloadedAndUnzippedSoTheWordPlays() throws Exception {
		TestSupport.startServer();
		TestSupport.goOnline();
		TestSupport.acceptAnyAudio();
		ListView list = openGreetings();

		// Robolectric records the intent the list started instead of launching it, so the test
		// builds the download activity from that intent.
		Intent intent = shadowOf(words).getNextStartedActivity();
		assertEquals(DownloadAudioActivity.class.getName(), intent.getComponent().getClassName());
		DownloadAudioActivity download = Robolectric.buildActivity(DownloadAudioActivity.class, intent).setup().get();
		assertTrue(idleUntil(download::isFinishing));
		// 200 marks success here; the unreachable-server test expects 400.
		assertEquals(200, shadowOf(download).getResultCode());
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
		assertEquals(download.getString(R.string.extracting), ((TextView) download.findViewById(R.id.txtDownloadStatus)).getText().toString());
		assertNotNull(UtilStorage.getCacheFile(context(), AUDIO, "8.mp3"));
		// The temporary archive is gone after extraction, and the unzipped audio file is present.
		assertNull(UtilStorage.getCacheFile(context(), AUDIO, Def.SDCARD_AUDIO_TMP_FILENAME));

		list.getChildAt(0).findViewById(R.id.ic_speak).performClick();
		assertNotNull(words.mp);
		// With the file now cached, the speak button creates a player and starts it.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(words.mp).getState());
	}

	@Test
	public void aDownloadThatCannotReachTheServerReportsTheError() throws Exception {
		TestSupport.startServer();
		// Starting and then stopping the server leaves nothing answering, so the download fails to
		// connect.
		TestSupport.stopServer();
		TestSupport.goOnline();
		openGreetings();

		DownloadAudioActivity download = Robolectric.buildActivity(DownloadAudioActivity.class,
				shadowOf(words).getNextStartedActivity()).setup().get();
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(download.getString(R.string.error_downloading), shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click before the result code is read.
		TestSupport.idleFor(0);
		assertEquals(400, shadowOf(download).getResultCode());
		// A failed download leaves no audio cached.
		assertNull(UtilStorage.getCacheFile(context(), AUDIO, "8.mp3"));
	}

	@Test
	public void offlineMissingAudioOnlyWarns() throws Exception {
		TestSupport.goOffline();
		openGreetings();
		// Offline, no download activity is started, and the list only shows a toast.
		assertNull(shadowOf(words).getNextStartedActivity());
		assertEquals(context().getString(R.string.no_internet_connect_download_audio), ShadowToast.getTextOfLatestToast());
	}
}
