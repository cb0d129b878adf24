/*
 * Animates a short zoom on a Scalable. startZoom records a scale change and a focus point. Each
 * later computeZoomOffset call, once per frame, derives a new target scale from the Scalable's
 * current total scale plus the share of the change due since the previous call. After it returns
 * true, callers read the target scale and the focus.
 */
package com.nornera.android.core.resources.ui.util;

import android.os.SystemClock;

import com.nornera.android.core.resources.ui.interfaces.Scalable;

public class Zoomer {
	private final Scalable scalable;
	private int duration = 80;
	private float currentScaleFactor;
	private float scaleDelta;
	private float focusX;
	private float focusY;
	private long startTime;
	private long endTime;
	private boolean finished;

	public Zoomer(Scalable scalable) {
		this.scalable = scalable;
		finished = true;
	}

	public boolean computeZoomOffset() {
		long timeElapsed = SystemClock.elapsedRealtime();
		long elapsed = timeElapsed - startTime;
		long duration = endTime - startTime;

		// Caps the step at the time left before endTime, so the last frame does not overshoot.
		if (elapsed > duration) {
			elapsed = duration;
		}

		if (!finished) {
			if (timeElapsed > endTime) {
				finished = true;
			} 

			// startTime moves to now after each step, so elapsed spans one frame; e.g. 0.5 over 80
			// ms with a 17 ms frame adds about 0.106.
			float scaleDelta = this.scaleDelta / this.duration;
			setCurrentScaleFactor(scalable.getTotalScaled() + (scaleDelta * elapsed));
			startTime = timeElapsed;
			return true;
		}

		return false;
	}

	private void start(float scaleDelta, float focusX, float focusY, int duration) {
		// -1 selects the default 80 ms duration.
		if (duration == -1) {
			duration = 80;
		}

		startTime = SystemClock.elapsedRealtime();
		endTime = startTime + duration;
		finished = false;

		this.duration = duration;
		this.scaleDelta = scaleDelta;
		this.focusX = focusX;
		this.focusY = focusY;
	}

	public void startZoom(float scaleDelta, float focusX, float focusY) {
		start(scaleDelta, focusX, focusY, -1);
	}

	public void forceFinished( boolean finished ) {
		this.finished = finished;
	}

	public float getCurrentScaleFactor() {
		return currentScaleFactor;
	}

	private void setCurrentScaleFactor(float currentScaleFactor) {
		this.currentScaleFactor = currentScaleFactor;
	}

	public float getCurrentFocusX() {
		return focusX;
	}

	public float getCurrentFocusY() {
		return focusY;
	}
	public int getDuration(){
		return duration;
	}
}
