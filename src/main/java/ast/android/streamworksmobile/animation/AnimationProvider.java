/*
 * Builds new TranslateAnimation objects on each call. The four slides come from one helper that
 * takes start and end fractions of the parent width and runs for 300 ms. The shake is a
 * density-scaled sideways movement that repeats within half a second.
 */
package ast.android.streamworksmobile.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * The slide animations of the ViewFlipper screens, and the shake that marks a field that failed
 * validation.
 */
public class AnimationProvider {

	/**
	 * The slide duration is in milliseconds.
	 */
	private static final long SLIDE_DURATION = 300;

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * Shakes the view sideways and moves the focus to it.
	 */
	public static void runValidationWarningAnimationOn(Activity activity, View view) {
		// This is 10 dp turned into pixels; at density 2.0 it gives 20 px.
		Animation shake = new TranslateAnimation(0, 10 * activity.getResources().getDisplayMetrics().density, 0, 0);
		shake.setDuration(500);
		// The interpolator runs four sine cycles in the 500 ms, so the offset swings between -10
		// and +10 dp and ends back at 0.
		shake.setInterpolator(new CycleInterpolator(4));
		view.requestFocus();
		view.startAnimation(shake);
	}

	/**
	 * The values are relative to the parent, so 1.0 is one full parent width; for example
	 * inFromRight goes from 1.0 to 0, which is from just off the right edge into place. The Y
	 * delta stays 0.
	 */
	private static Animation slide(float fromXDelta, float toXDelta) {
		Animation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slide.setDuration(SLIDE_DURATION);
		return slide;
	}
}
