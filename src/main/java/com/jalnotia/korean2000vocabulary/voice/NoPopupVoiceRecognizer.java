package com.jalnotia.korean2000vocabulary.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.jalnotia.korean2000vocabulary.common.Def;

import java.util.ArrayList;

/**
 * Listens in Korean through the device's SpeechRecognizer, without the system speech screen, and
 * reports the best match among the results for the expected text.
 */
public class NoPopupVoiceRecognizer extends BaseVoiceRecognizer implements RecognitionListener {

	private SpeechRecognizer recognizer;
	private String expected;

	public NoPopupVoiceRecognizer(Activity activity, VoiceRecognitionListener listener) {
		super(activity, listener);
	}

	/**
	 * Starts listening for the expected text; a session already running is cancelled first, and a
	 * recognizer destroyed by stop() is created again.
	 */
	@Override
	public void listen(String expected) {
		this.expected = expected;
		// listen and stop must run on the main thread, as SpeechRecognizer requires.
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
			recognizer.setRecognitionListener(this);
		} else {
			// Cancelling keeps the same recognizer and listener and ends only the running session.
			recognizer.cancel();
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Def.LANG_CODE_LEARNING);
		// Only final results are used, and onPartialResults is left empty.
		intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
		recognizer.startListening(intent);
	}

	/**
	 * Ends the session and releases the recognizer; destroy also cancels what is running.
	 */
	@Override
	public void stop() {
		if (recognizer != null) {
			recognizer.destroy();
			// Nulled so that the next listen builds a new recognizer instead of using a destroyed
			// one.
			recognizer = null;
		}
	}

	@Override
	public void onBeginningOfSpeech() {
		listener.onStartOfSpeech();
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		// This is the raw level in dB, not clamped. Speaker.update clamps it to 0 to 10.
		listener.onSpeeching(rmsdB);
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// Starts at -1 like TestActivity's own scoring, so the first result always replaces it.
		double best = -1;
		// With an empty result list the listener gets -1 and an empty text, outside the 0 to 1
		// range.
		String bestText = "";
		for (String text : texts) {
			double score = similarity(expected, text);
			// The comparison is strictly greater, so among equal scores the first result is kept.
			if (score > best) {
				best = score;
				bestText = text;
			}
		}
		listener.onResultOfSpeech(best, bestText);
	}

	@Override
	public void onError(int error) {
		// The message is fixed English text, not taken from string resources.
		listener.onErrorOfSpeech(getErrorMessage(error));
	}

	private String getErrorMessage(int error) {
		switch (error) {
			case SpeechRecognizer.ERROR_AUDIO:
				return "Audio recording error";
			case SpeechRecognizer.ERROR_CLIENT:
				return "Client side error";
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				return "Insufficient permissions";
			case SpeechRecognizer.ERROR_NETWORK:
				return "Network error";
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
				return "Network timeout";
			case SpeechRecognizer.ERROR_NO_MATCH:
				return "No match";
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				return "Recognition service busy";
			case SpeechRecognizer.ERROR_SERVER:
				return "Error from server";
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				return "No speech input";
			default:
				return "Unknown error";
		}
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
