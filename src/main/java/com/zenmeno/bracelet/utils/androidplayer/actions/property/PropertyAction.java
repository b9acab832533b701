/*
 * Describes one view animation as start values per property. init sets these values on the view at
 * once, and animate runs one ObjectAnimator from there back to rest values for exactly those
 * properties. Player calls init on every action before any step plays, then calls animate on each
 * action of a step, and waits getDuration before the next step.
 */
package com.zenmeno.bracelet.utils.androidplayer.actions.property;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import com.zenmeno.bracelet.utils.androidplayer.actions.Action;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Animates a view from the property values given to the builder back to its normal state
 * (scale 1, alpha 1, rotation and translation 0).
 */
public class PropertyAction implements Action {
	private final View view;
	/**
	 * The builder's own map, not a copy; a setter called twice keeps its last value in its first
	 * position.
	 */
	private final Map<Property<View, Float>, Float> startValues;
	private final long duration;
	private final Interpolator interpolator;

	private PropertyAction(Builder builder) {
		view = builder.view;
		startValues = builder.startValues;
		duration = builder.duration;
		interpolator = builder.interpolator;
	}

	public static Builder newPropertyAction(View view) {
		return new Builder(view);
	}

	public View getView() {
		return view;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Puts the view in its start state.
	 */
	@Override
	public void init(View view) {
		for (Map.Entry<Property<View, Float>, Float> entry : startValues.entrySet()) {
			entry.getKey().set(view, entry.getValue());
		}
	}

	@Override
	public void animate(View view) {
		PropertyValuesHolder[] holders = new PropertyValuesHolder[startValues.size()];
		int i = 0;
		for (Property<View, Float> property : startValues.keySet()) {
			// Scale and alpha rest at 1, and rotation and translation rest at 0.
			boolean isScaleOrAlpha = property == View.SCALE_X || property == View.SCALE_Y || property == View.ALPHA;
			// Only the end value is given, so each property starts from the current value that
			// init set. Example: alpha(0) and translationY(200) fade the view in while it slides
			// up 200 to its place.
			holders[i++] = PropertyValuesHolder.ofFloat(property, isScaleOrAlpha ? 1f : 0f);
		}
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holders).setDuration(duration);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		animator.start();
	}

	public static class Builder {
		private final View view;
		private final Map<Property<View, Float>, Float> startValues = new LinkedHashMap<Property<View, Float>, Float>();
		/**
		 * Stays 0 unless set, which ends the animation at once and lets Player start the next step
		 * with no wait.
		 */
		private long duration;
		private Interpolator interpolator;

		private Builder(View view) {
			this.view = view;
		}

		public Builder scaleX(float scaleX) {
			startValues.put(View.SCALE_X, scaleX);
			return this;
		}

		public Builder scaleY(float scaleY) {
			startValues.put(View.SCALE_Y, scaleY);
			return this;
		}

		public Builder alpha(float alpha) {
			startValues.put(View.ALPHA, alpha);
			return this;
		}

		public Builder rotation(float rotation) {
			startValues.put(View.ROTATION, rotation);
			return this;
		}

		public Builder translationX(float translationX) {
			startValues.put(View.TRANSLATION_X, translationX);
			return this;
		}

		public Builder translationY(float translationY) {
			startValues.put(View.TRANSLATION_Y, translationY);
			return this;
		}

		public Builder duration(long duration) {
			this.duration = duration;
			return this;
		}

		public Builder interpolator(Interpolator interpolator) {
			this.interpolator = interpolator;
			return this;
		}

		public PropertyAction build() {
			return new PropertyAction(this);
		}
	}
}
