package com.dtf.object;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

/**
 * Reads flings and double taps for an OnSwipeTouchListener: a fling that is long and fast
 * enough is a swipe along its larger movement.
 */
public class GestureDetection extends SimpleOnGestureListener {
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	private final OnSwipeTouchListener listener;

	public GestureDetection(OnSwipeTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Without this the detector reports no fling.
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleClick();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null)
			return false;
		float diffX = e2.getX() - e1.getX();
		float diffY = e2.getY() - e1.getY();
		if (Math.abs(diffX) > Math.abs(diffY)) {
			if (Math.abs(diffX) <= SWIPE_THRESHOLD || Math.abs(velocityX) <= SWIPE_VELOCITY_THRESHOLD)
				return false;
			if (diffX > 0)
				listener.onSwipeRight();
			else
				listener.onSwipeLeft();
		} else {
			if (Math.abs(diffY) <= SWIPE_THRESHOLD || Math.abs(velocityY) <= SWIPE_VELOCITY_THRESHOLD)
				return false;
			if (diffY > 0)
				listener.onSwipeBottom();
			else
				listener.onSwipeTop();
		}
		return true;
	}
}
