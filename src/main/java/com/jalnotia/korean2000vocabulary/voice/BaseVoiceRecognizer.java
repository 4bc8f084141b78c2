package com.jalnotia.korean2000vocabulary.voice;

import android.app.Activity;

/**
 * Base of the recognizers: listens for an expected text and reports to the listener, and scores
 * what was said against what was expected.
 */
public abstract class BaseVoiceRecognizer {

	protected Activity activity;
	protected VoiceRecognitionListener listener;

	public BaseVoiceRecognizer(Activity activity, VoiceRecognitionListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public abstract void listen(String expected);

	public abstract void stop();

	/**
	 * Similarity from 0 to 1 as 1 - editDistance / longerLength, after both texts are lowercased,
	 * stripped of punctuation and their spaces collapsed; e.g. "Hi, there!" and "hi there" give 1.
	 */
	public static double similarity(String expected, String said) {
		// Neither text may be null. An empty text against a non-empty one scores 0.
		String a = normalise(expected);
		String b = normalise(said);
		int maxLen = Math.max(a.length(), b.length());
		if (maxLen == 0) {
			return 1.0;
		}
		// Levenshtein distance, one row at a time.
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			row[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			int diagonal = row[0];
			row[0] = i;
			// row[j] still holds the previous row (deletion), row[j-1] the current row
			// (insertion), and diagonal the previous row's j-1 (substitution).
			for (int j = 1; j <= b.length(); j++) {
				int above = row[j];
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + cost);
				diagonal = above;
			}
		}
		// For example, "kitten" and "sitting" have distance 3 and longer length 7, so 1 - 3/7 is
		// about 0.57.
		return 1.0 - (double) row[b.length()] / maxLen;
	}

	private static String normalise(String text) {
		// Punctuation is removed before spaces are collapsed, so "a , b" becomes "a b".
		return text.toLowerCase().replaceAll("\\p{P}", "").trim().replaceAll("\\s+", " ");
	}
}
