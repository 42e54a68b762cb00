/*
 * Synthesises finger touch sequences for a view and advances Robolectric's main looper and clock
 * for the tests that extend it. drag starts a gesture with a down time taken from the clock, and
 * send stamps every event 16 ms after the previous one. So down, moves and up share one down time
 * and have rising event times, and send alone continues the last gesture. idle, frames and waitFor
 * run queued work; frames also moves the clock, so that posts which repeat make progress.
 */
package com.belleno.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Motion events as a finger gives them, and the main looper run on. */
public abstract class Fingers {

	/**
	 * Callback names appended in order by the tests' listeners; JUnit makes a new instance per
	 * test, so each test gets a fresh list.
	 */
	protected final List<String> log = new ArrayList<String>();
	private long downTime;
	/**
	 * downTime is set by drag; time is the event time of the last event sent.
	 */
	private long time;

	protected static void idle(long ms) {
		// Runs everything on the main looper that falls due within the next ms; idle(0) runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the looper while a worker thread (a timer) works, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The real wall clock, not the shadow clock, bounds the wait at ten seconds, because the
		// worker thread runs in real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			// The sleep lets the worker progress; frames(10) then moves the shadow clock in two 5
			// ms steps, delivering what the worker posted.
			frames(10);
		}
	}

	/**
	 * Lets time pass in steps, running what is due at each: a view that posts itself again at
	 * once (a fling) moves on with the clock instead of running at one instant for ever.
	 */
	protected static void frames(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < ms; t += 5) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
			// At most 50 tasks per 5 ms step, so a task that posts itself again with no delay
			// cannot hold the loop at one instant.
			for (int i = 0; i < 50 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
		}
	}

	protected void send(View v, int action, float x, float y) {
		// Each event comes 16 ms after the previous one, so a distance moved gives a finite,
		// non-zero speed.
		time += 16;
		MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Down at (x0, y0), moves in steps to (x1, y1), and up there when asked. */
	protected void drag(View v, float x0, float y0, float x1, float y1, int steps, boolean up) {
		downTime = time = SystemClock.uptimeMillis();
		send(v, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= steps; i++) {
			// Linear steps: from y 100 to 500 in 4 steps sends moves at 200, 300, 400 and 500.
			send(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
		}
		if (up) {
			up(v, x1, y1);
		}
	}

	protected void up(View v, float x, float y) {
		send(v, MotionEvent.ACTION_UP, x, y);
		// Runs at once what the release posted, such as a spring back or a callback.
		idle(0);
	}

	protected void tap(View v, float x, float y) {
		// Zero steps: a down and an up at the same point.
		drag(v, x, y, x, y, 0, true);
	}
}
