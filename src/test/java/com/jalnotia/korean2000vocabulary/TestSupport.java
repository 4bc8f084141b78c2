package com.jalnotia.korean2000vocabulary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import mivavo.lib.common.UtilStorage;
import stubserver.StubFileServer;

/**
 * Steps the tests share: the main looper run until a condition holds, the content database in
 * storage as the splash leaves it, a connected or no network, the local file server, the device's
 * decoder answering for any audio file, and the players a test started.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, waiting for background work, until done is true (10 s at most). */
	public static boolean idleUntil(Callable<Boolean> done) throws Exception {
		// 200 rounds of 50 ms sleep give about 10 s; the looper runs before each check, so work
		// already posted counts at once.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			// A real sleep, since background threads run on wall time, not on the paused looper
			// clock.
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs the main looper as the clock moves on by millis. */
	public static void idleFor(long millis) {
		// Moves the looper's clock, so delayed posts due within millis fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the screens' background tasks (database reads, downloads) and their replies. */
	public static void awaitBackground() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Fails if tasks are still running after about 10 s.
		assertTrue(idleUntil(() -> pool.getActiveCount() == 0));
		// One more pass delivers the replies the finished tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Copies the shipped content database to storage, as the splash does on first run. */
	public static void installDatabase() {
		Context context = context();
		File dir = UtilStorage.getStorageDirByMinFreeSpace(context, Def.SDCARD_FOLDER, 2097152L, true);
		UtilStorage.copyFileOrDir(context.getAssets(), context, Def.SDCARD_DATA_FOLDER, dir.getAbsolutePath());
	}

	private static ConnectivityManager network() {
		return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static void goOnline() {
		// The app's online check reads the active network, here a connected Wi-Fi one.
		shadowOf(network()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Takes the network away: Robolectric starts online, so every offline path needs this first. */
	public static void goOffline() {
		// A null active network is how the app sees no connection.
		shadowOf(network()).setActiveNetworkInfo(null);
	}

	private static HttpServer server;

	/** Starts the local file server on stubs/www, once per test run. */
	public static void startServer() throws IOException {
		// The server is static, so one start serves every test class in the run.
		if (server != null) {
			return;
		}
		try {
			server = StubFileServer.start(8089, new File("stubs/www"));
		} catch (BindException alreadyRunning) {
			// started by an earlier test class
		}
	}

	/** Stops the local file server, so the download addresses cannot be opened. */
	public static void stopServer() {
		if (server != null) {
			// Stops at once, without waiting for open exchanges.
			server.stop(0);
			server = null;
		}
	}

	/** Lets the shadow media player accept any data source, as a device's decoder would. */
	public static void acceptAnyAudio() {
		// Every clip lasts 1000 ms and is ready at once; WordListTest times play-all by this
		// length.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Puts a word's audio file into the storage audio folder, as the download leaves it. */
	public static File cacheAudio(int wordId) throws IOException {
		File dir = UtilStorage.getStorageDirByMinFreeSpace(context(), Def.SDCARD_FOLDER + File.separator
				+ Def.SDCARD_AUDIO_FOLDER, 1L, true);
		// Named by the word's id, as the app looks it up.
		File file = new File(dir, wordId + ".mp3");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64 });
		out.close();
		return file;
	}

	/** The media players created from now on, in the order they are created. */
	public static List<MediaPlayer> trackPlayers() {
		List<MediaPlayer> players = new ArrayList<>();
		// The shadow holds one create listener, so a later call leaves this list unfilled.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	/** True when the player started, whether or not it has ended. */
	public static boolean started(MediaPlayer player) {
		ShadowMediaPlayer.State state = shadowOf(player).getState();
		// A completed player also counts, since a 1000 ms clip may have ended before the check.
		return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
	}

	/** True when one of the players started, whether or not it has ended. */
	public static boolean anyStarted(List<MediaPlayer> players) {
		for (MediaPlayer player : players) {
			if (started(player)) {
				return true;
			}
		}
		return false;
	}
}
