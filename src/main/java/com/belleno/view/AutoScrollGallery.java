/*
 * A Gallery that moves its selection forward on a repeating timer and wraps from the last item
 * back to the first. The timer thread only posts message 0 to a Handler created with the view, so
 * selection changes run on that Handler's thread. Touching the view pauses the timer and lifting
 * the finger restarts it, but only while auto-scroll is running; each fling moves exactly one
 * item.
 */
package com.belleno.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollGallery extends Gallery {

	private Timer timer = null;
	
	private long interval = 0;
	
	private boolean running = false;
	
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					// 滚动到下一个或第一个
					int count = getCount();
					if (count > 0) {
						int position = getSelectedItemPosition();
						// Wrap at the end, e.g. with 5 items and position 4 the selection jumps to
						// 0.
						if (position == count - 1) {
							setSelection(0);
						} else {
							onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						}
					}
					break;
			}
		}
		
	};
	
	public AutoScrollGallery(Context context) {
		super(context);
	}
	
	public AutoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AutoScrollGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A cancelled java.util.Timer cannot be rescheduled, so a new one replaces it; the interval
	 * must be positive or schedule throws.
	 */
	private void restartTimer() {
		if (running) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, interval, interval);
		}
	}
	
	/**
	 * 开始自动滚动
	 * @param interval 间隔(毫秒)
	 */
	public void startAutoScroll(long interval) {
		this.interval = interval;
		running = true;
		restartTimer();
	}
	
	/**
	 * 停止自动滚动
	 */
	public void stopAutoScroll() {
		running = false;
		if (timer != null) {
			timer.cancel();
		}
	}
	
	private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
		return (e2.getX() > e1.getX());
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A rightward fling selects the previous item; returning true keeps the Gallery's own
		// fling from scrolling further.
		onKeyDown(isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (timer != null) {
				timer.cancel();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// Does nothing after stopAutoScroll because running is false.
			restartTimer();
		}
		return super.onTouchEvent(event);
	}
}
