/*
 * Checks the speaking question of a category test through its speaker button. Each test opens a
 * test, steps to the first speaking question, and then plays the recognizer's side through
 * Robolectric's shadow recognizer or the listener the activity holds. The checks cover the stars
 * drawn, the score, and the star saved for the word. The helpers share one order: the question is
 * reached and the permission granted before the speaker is tapped, and the recognizer that tap
 * creates is the one that is then driven.
 */
package com.jalnotia.korean2000vocabulary;

import static com.jalnotia.korean2000vocabulary.CategoryTestTest.next;
import static com.jalnotia.korean2000vocabulary.CategoryTestTest.openTest;
import static com.jalnotia.korean2000vocabulary.CategoryTestTest.reach;
import static com.jalnotia.korean2000vocabulary.CategoryTestTest.score;
import static com.jalnotia.korean2000vocabulary.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;

import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.test.BaseTestFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.TestSpeakingFragment;

import mivavo.lib.controler.ReferenceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 11: the speaking question of a category test: the microphone permission, the in-app
 * recognizer scored by similarity into 1 to 5 stars and 3 points a star, the system speech
 * screen once the recognizer has failed, and skip.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakingTest {

	/**
	 * The five star images of a speaking question, from first to fifth; starsOn counts how many of
	 * them are lit.
	 */
	private static final int[] STARS = { R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5 };

	private static void idle(long millis) {
		// Moves the main looper's clock on by millis, so that delayed posts such as the
		// five-second silence check run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens a test at its first speaking question, with the microphone allowed and online. */
	private static TestActivity speakingQuestion() throws Exception {
		TestActivity activity = openTest(0);
		reach(activity, a -> a.curentFragment instanceof TestSpeakingFragment);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		TestSupport.goOnline();
		return activity;
	}

	/** Taps the speaker and waits for listening to start, half a second later. */
	private static SpeechRecognizer tapSpeaker(TestActivity activity) throws Exception {
		// The recognizer created by an earlier tap, if any, is kept so that the new one can be
		// told apart from it.
		SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		activity.findViewById(R.id.fr_speaker).performClick();
		// Listening starts after a delay, so the looper is run until a different recognizer
		// appears. If none appears within idleUntil's limit, the test fails here.
		assertTrue(TestSupport.idleUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before));
		return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
	}

	private static int starsOn(TestActivity activity) {
		int on = 0;
		for (int id : STARS) {
			// Reads the stars from the question that is showing now, so this must be called before
			// the test moves on to the next question.
			ImageView star = activity.curentFragment.getView().findViewById(id);
			// A star counts as lit only when its drawable was made from ic_star_on. For example,
			// two lit images and three unlit ones give 2.
			on += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_on ? 1 : 0;
		}
		return on;
	}

	private static int savedStar(GeneralEntry word) {
		// Looks the word up among all bookmarked entries by id, because the star is stored on the
		// bookmark row.
		for (GeneralEntry entry : new BookMarkDB(context()).getAllBookMarkEntry()) {
			if (entry.getId() == word.getId()) {
				return entry.getStar();
			}
		}
		// -1 means the word was never bookmarked, which no star value can match.
		return -1;
	}

	@Test
	public void saysTheWordToTheRecognizerAndGetsStarsAndPoints() throws Exception {
		TestActivity activity = openTest(0);
		View speaker = activity.findViewById(R.id.fr_speaker);
		// The speaker button shows only on speaking questions.
		assertEquals(activity.curentFragment instanceof TestSpeakingFragment, speaker.getVisibility() == View.VISIBLE);
		reach(activity, a -> a.curentFragment instanceof TestSpeakingFragment);
		assertEquals(View.VISIBLE, speaker.getVisibility());
		TestSupport.goOnline();
		BaseTestFragment question = activity.curentFragment;
		GeneralEntry word = activity.phraseCurrentEntry;
		int before = score(activity);

		// Without RECORD_AUDIO the tap only asks for the permission, so no recognizer exists yet.
		speaker.performClick();
		assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertEquals(Manifest.permission.RECORD_AUDIO,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// After the grant, a second tap really starts listening.
		SpeechRecognizer recognizer = tapSpeaker(activity);
		assertEquals(activity.getString(R.string.start_speaking) + ": " + word.getTitle(),
				ShadowToast.getTextOfLatestToast());
		// The recognizer is asked to listen for Korean.
		assertEquals("ko", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		((RecognitionListener) activity.voice).onBeginningOfSpeech();
		// A sound level arriving marks the recognizer as working, so the later five-second check
		// does not flag an error.
		shadowOf(recognizer).triggerOnRmsChanged(6f);
		// The best of the results counts: the word said twice over is half like it, two stars.
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<>(Arrays.asList("zzz", word.getTitle() + word.getTitle())));
		shadowOf(recognizer).triggerOnResults(results);
		// The doubled title is the closer of the two results. It earns 2 stars, and at 3 points a
		// star that is 2 × 3 = 6 points.
		assertEquals(2, starsOn(activity));
		assertEquals(before + 6, score(activity));
		// The stars earned are stored on the word's bookmark entry.
		assertEquals(2, savedStar(word));
		// Past the five-second silence check, a sound level was heard, so no speaker error is
		// recorded.
		idle(5000);
		assertFalse(ReferenceControl.isSpeakerError(activity));
		// Leaves the question and checks that the next one is shown.
		next(activity, question);
	}

	@Test
	public void afterTheRecognizerFailsTheSystemSpeechScreenIsUsedAndScored() throws Exception {
		TestActivity activity = speakingQuestion();
		BaseTestFragment question = activity.curentFragment;
		GeneralEntry word = activity.phraseCurrentEntry;
		int before = score(activity);
		SpeechRecognizer recognizer = tapSpeaker(activity);
		// Speech begins but no sound level ever comes: after 5 seconds the recognizer is given up.
		((RecognitionListener) activity.voice).onBeginningOfSpeech();
		// 5100 ms is just past the five-second limit, with no sound level heard in that time.
		idle(5100);
		assertEquals("ERROR. TRY AGAIN", ShadowToast.getTextOfLatestToast());
		// The failed recognizer is destroyed, and the speaker-error flag makes later taps use the
		// system speech screen instead.
		assertTrue(shadowOf(recognizer).isDestroyed());
		assertTrue(ReferenceControl.isSpeakerError(activity));

		// With the error flag set, the tap starts the system's speech activity for a result
		// instead of creating a recognizer.
		activity.findViewById(R.id.fr_speaker).performClick();
		ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
		assertEquals("ko", speech.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertTrue(speech.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT).endsWith(word.getTitle()));
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList(word.getTitle())));
		// The exact title comes back as the only result. That is the best match, so it gives 5
		// stars and 5 × 3 = 15 points.
		shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, said);
		assertEquals(5, starsOn(activity));
		assertEquals(before + 15, score(activity));
		next(activity, question);
	}

	@Test
	public void skipWhileListeningCancelsItOtherwiseMovesOnWithoutPoints() throws Exception {
		TestActivity activity = speakingQuestion();
		BaseTestFragment question = activity.curentFragment;
		int before = score(activity);
		SpeechRecognizer recognizer = tapSpeaker(activity);
		((RecognitionListener) activity.voice).onBeginningOfSpeech();
		// A sound level puts the recognizer firmly in the listening state before skip is tapped.
		shadowOf(recognizer).triggerOnRmsChanged(6f);
		View skip = question.getView().findViewById(R.id.tv_skip);
		skip.performClick();
		// A skip during listening only stops the recognizer. The question stays on screen for
		// another try.
		assertEquals("SKIP, TRY AGAIN", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(recognizer).isDestroyed());
		// Even two seconds later the same question is still showing.
		idle(2000);
		assertSame(question, activity.curentFragment);

		// A second skip, with nothing listening, moves on and gives no points.
		skip.performClick();
		next(activity, question);
		assertEquals(before, score(activity));
	}
}
