package com.utils;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/** Tracks a gesture's speed; speedX and speedY (px/s, absolute) are ready when the finger lifts. */
public class VelocityTrackerTool {
    public float speedX;
    public float speedY;
    private float lastVelocityX;
    private VelocityTracker tracker;

    public void handleMotionEvent(MotionEvent ev) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracker.computeCurrentVelocity(1000);
            lastVelocityX = tracker.getXVelocity();
            speedX = Math.abs(lastVelocityX);
            speedY = Math.abs(tracker.getYVelocity());
            tracker.recycle();
            tracker = null;
        }
    }

    /** Whether the last gesture moved rightwards. */
    public boolean isXVelocity() {
        return lastVelocityX > 0;
    }
}
