package com.jalnotia.korean2000vocabulary.voice;

/**
 * Callbacks of a voice recognizer: speech started, the current sound level, the result scored
 * against the expected text (0 to 1) with the text heard, and an error as a message.
 */
public interface VoiceRecognitionListener {
	void onStartOfSpeech();

	void onSpeeching(double level);

	/**
	 * score is -1, with empty text, when no result came back.
	 */
	void onResultOfSpeech(double score, String text);

	void onErrorOfSpeech(String message);
}
