package com.jalnotia.korean2000vocabulary.voice;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The floating microphone button of a speaking question: shown round in its colour, moved up while
 * listening, scaled with the sound level, and faded out when the question is done.
 */
public class Speaker {

	Activity activity;
	View view;
	boolean isVoicing = false;

	public Speaker(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public boolean isVoicing() {
		return isVoicing;
	}

	public void setVoicing(boolean isVoicing) {
		this.isVoicing = isVoicing;
	}

	public void setColorDefault(int color) {
		// Each call puts a new oval in place of whatever background the view had.
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(color);
		view.setBackground(background);
	}

	/**
	 * Shows the button in its resting place; a hide still pending is cancelled.
	 */
	public void show() {
		// Cancelling drops a pending hide together with its end action, so the button is not set
		// GONE after being shown.
		view.animate().cancel();
		view.setTranslationY(0);
		view.setAlpha(1f);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Raises the button by 80 dp, the listening position.
	 */
	public void moveUp(long duration) {
		// 80 dp in pixels, for example 210 at density 2.625.
		float distance = 80 * activity.getResources().getDisplayMetrics().density;
		// The start delay is reset because the animator keeps the delay set by hideAnimation.
		view.animate().translationY(-distance).setStartDelay(0).setDuration(duration);
	}

	public void moveDown(long duration) {
		view.animate().translationY(0).setStartDelay(0).setDuration(duration);
	}

	/**
	 * Scales the button with the level: 1 at 0 or below, up to 1.3 at 10 or above.
	 */
	public void update(double level) {
		// For example, level 5 gives a scale of 1.15.
		float scale = 1f + (float) Math.max(0, Math.min(level, 10)) * 0.03f;
		view.setScaleX(scale);
		view.setScaleY(scale);
	}

	/**
	 * Leaves the listening state and resets the level shown.
	 */
	public void stop() {
		// isVoicing is only a flag, and nothing here reads it to change the view.
		isVoicing = false;
		update(0);
	}

	/**
	 * Fades the button out after the delay and then removes it, so it takes no taps.
	 */
	public void hideAnimation(long delay) {
		view.animate().alpha(0f).setStartDelay(delay).setDuration(300)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * The same fade, for after the system speech screen, where the button never moved up.
	 */
	public void hideAnimationForGgSpeak(long delay) {
		hideAnimation(delay);
	}
}
