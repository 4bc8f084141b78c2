/*
 * Tests RecorderActivity and Recorder with MediaRecorder replaced by DeviceRecorder, a shadow that
 * creates its output file on prepare and stores itself in a static field, so a test can see
 * whether and where a take was made. open builds the activity at a word position with category 1's
 * list and keeps the controller so a test can pause, stop and destroy it. Time moves only through
 * idleFor: a tap without the microphone permission only asks for it, a three-second countdown
 * comes before recording, and recording is expected to end on its own between 8 and 9.1 seconds.
 * setUp clears the static field, so null means nothing was prepared.
 */
package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.TestSupport.context;
import static com.jalnotia.korean2000vocabulary.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.database.ReadDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.object.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Job 8: the recorder screen opened from a word list, its countdown, recording into storage, stop
 * (by hand or after nine seconds), listening to the take, and stepping through the words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderTest.DeviceRecorder.class)
public class RecorderTest {

	/** The device's recorder: like a real one, it creates its output file when prepared. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		/**
		 * The shadow most recently prepared; null until prepare runs in the current test.
		 */
		static DeviceRecorder latest;

		@Implementation
		@Override
		protected void prepare() {
			// The superclass prepare keeps the shadow's state tracking; the file is created after
			// it so a finished take can be found.
			super.prepare();
			latest = this;
			try {
				// Opening and closing a FileOutputStream creates an empty file at the output path.
				new FileOutputStream(getOutputPath()).close();
			} catch (IOException e) {
				// Rethrown unchecked because prepare here declares no IOException.
				throw new IllegalStateException(e);
			}
		}
	}

	private ArrayList<GeneralEntry> words;
	/**
	 * Kept so a test can drive the lifecycle of the activity it opened.
	 */
	private ActivityController<RecorderActivity> controller;

	@Before
	public void setUp() {
		// Cleared so a recorder from an earlier test cannot pass for this test's.
		DeviceRecorder.latest = null;
		TestSupport.installDatabase();
		TestSupport.acceptAnyAudio();
		words = new ReadDB(context()).getListPharse(1);
	}

	/** Opens the recorder as the word list's recorder button does. */
	private RecorderActivity open(int position) {
		Intent intent = new Intent(context(), RecorderActivity.class);
		intent.putExtra("EXTRA_PHRASE_LIST_DATA", words);
		intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", position);
		controller = Robolectric.buildActivity(RecorderActivity.class, intent).setup();
		// Runs what setup posted, such as showing the word's fragment.
		idleFor(0);
		return controller.get();
	}

	private static View view(RecorderActivity activity, int id) {
		return activity.curentFragment.getView().findViewById(id);
	}

	private static String text(RecorderActivity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	@Test
	public void recordsStopsListensAndStepsThroughWords() {
		RecorderActivity activity = open(0);
		String word = words.get(0).getTitle();
		assertEquals(word, text(activity, R.id.tvenglish));
		// This word has no take yet, so listen is hidden.
		assertEquals(View.GONE, view(activity, R.id.ln_btn_listen).getVisibility());
		// The first tap only asks for the microphone.
		view(activity, R.id.ln_btn_record).performClick();
		// Even after the countdown's length nothing records without the permission, and the label
		// stays on record.
		idleFor(3100);
		assertEquals(Manifest.permission.RECORD_AUDIO,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(activity.getString(R.string.btn_record), text(activity, R.id.tv_record));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		view(activity, R.id.ln_btn_record).performClick();
		idleFor(0);
		// The second tap starts the countdown at 3, and no recorder is prepared yet.
		assertEquals("3", text(activity, R.id.tv_record));
		assertNull(DeviceRecorder.latest);
		idleFor(3100);
		// After 3.1 s recording has begun and the stop button shows.
		assertEquals(activity.getString(R.string.btn_recording), text(activity, R.id.tv_record));
		assertEquals(View.VISIBLE, view(activity, R.id.ln_btn_stop).getVisibility());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, DeviceRecorder.latest.getState());
		File take = new File(DeviceRecorder.latest.getOutputPath());
		// The take is named after the word and kept in a folder named recorder.
		assertEquals(word, take.getName());
		assertEquals("recorder", take.getParentFile().getName());

		// Stopping releases the recorder, hides stop and shows listen, since a take now exists.
		view(activity, R.id.ln_btn_stop).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.latest.getState());
		assertEquals(View.GONE, view(activity, R.id.ln_btn_stop).getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.ln_btn_listen).getVisibility());
		assertEquals(activity.getString(R.string.btn_record), text(activity, R.id.tv_record));

		MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the player the listen button makes.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		view(activity, R.id.ln_btn_listen).performClick();
		assertNotNull(player[0]);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

		// Previous from the first word wraps to the last, which has no take; next wraps back.
		activity.findViewById(R.id.img_hand_left).performClick();
		// One second lets the change of word finish before it is read.
		idleFor(1000);
		assertEquals(words.get(words.size() - 1).getTitle(), text(activity, R.id.tvenglish));
		assertEquals(View.GONE, view(activity, R.id.ln_btn_listen).getVisibility());
		activity.findViewById(R.id.img_hand_right).performClick();
		idleFor(1000);
		assertEquals(word, text(activity, R.id.tvenglish));
		assertEquals(View.VISIBLE, view(activity, R.id.ln_btn_listen).getVisibility());
	}

	@Test
	public void stopsOnItsOwnAfterNineSeconds() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		RecorderActivity activity = open(3);
		view(activity, R.id.ln_btn_record).performClick();
		idleFor(3100);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, DeviceRecorder.latest.getState());
		// After 8 s of recording stop still shows; 1.1 s later recording has ended by itself.
		idleFor(8000);
		assertEquals(View.VISIBLE, view(activity, R.id.ln_btn_stop).getVisibility());
		idleFor(1100);
		assertTrue(DeviceRecorder.latest.getState() != ShadowMediaRecorder.STATE_RECORDING);
		assertEquals(View.GONE, view(activity, R.id.ln_btn_stop).getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.ln_btn_listen).getVisibility());
		assertEquals(activity.getString(R.string.btn_record), text(activity, R.id.tv_record));
	}

	@Test
	public void aRecorderRecordsAgainAfterItsStop() {
		// Uses Recorder directly, with no activity and no permission grant.
		Recorder recorder = new Recorder(context(), words.get(0).getTitle());
		recorder.start();
		DeviceRecorder first = DeviceRecorder.latest;
		recorder.stop();
		recorder.start();
		// A second start prepares a new MediaRecorder rather than reusing the released one.
		assertNotSame(first, DeviceRecorder.latest);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, DeviceRecorder.latest.getState());
		assertTrue(recorder.isRecording());
		// Released so nothing is left recording after the test.
		recorder.release();
	}

	@Test
	public void leavingEndsTheCountdownAndTheTake() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		RecorderActivity activity = open(0);
		view(activity, R.id.ln_btn_record).performClick();
		// Leaves one second into the countdown; after destroy, the remaining time must not prepare
		// a recorder.
		idleFor(1000);
		controller.pause().stop().destroy();
		idleFor(3100);
		assertNull(DeviceRecorder.latest);

		// A second activity, destroyed this time while recording, must release its recorder.
		activity = open(1);
		view(activity, R.id.ln_btn_record).performClick();
		idleFor(3100);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, DeviceRecorder.latest.getState());
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.latest.getState());
	}
}
