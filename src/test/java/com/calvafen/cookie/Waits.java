/*
 * Test helpers that advance Robolectric's paused main looper: until polls a condition, and
 * longPress simulates a finger held on a row.
 */
package com.calvafen.cookie;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Lets worker threads and the work they post to the paused main looper run. */
public class Waits {

	/** Idles the main looper until the condition holds, failing after 15 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock because worker threads run in real time, whatever the
		// looper clock says.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs anything worker threads have posted, so the condition sees their
			// results.
			shadowOf(getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// The sleep gives worker threads real time to make progress between polls.
			Thread.sleep(50);
		}
	}

	/** Holds a finger on a shown row of the list past the long-press time, then lifts it. */
	public static void longPress(ListView list, int position) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// position is a list position; subtracting the first visible position turns it into a
		// child index, so the row must be on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper clock to twice the long-press timeout lets the pending long-press
		// callback fire before the up event arrives.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(getMainLooper()).idle();
	}
}
