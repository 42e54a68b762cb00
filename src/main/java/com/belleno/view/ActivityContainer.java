/*
 * Hosts a single child. setContent swaps the child, onMeasure sizes it to exactly the container's
 * size, onLayout places it at the container's origin, and the flag set by setTouchDisabled decides
 * whether onInterceptTouchEvent takes touches away from it.
 */
package com.belleno.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the activity's content for ResideMenu. It takes over the content's padding and lays the
 * content out over its whole size. While touches are disabled (the menu is open) it keeps every
 * touch from the content and handles it itself, so a click listener on it gets the taps.
 */
public class ActivityContainer extends ViewGroup {

	private View content;
	private boolean touchDisabled = false;

	public ActivityContainer(Context context) {
		super(context);
	}

	/**
	 * Makes the view the container's only child and copies its padding.
	 */
	public void setContent(View view) {
		// Removing the previous child first keeps content the only child, which onMeasure and
		// onLayout rely on.
		if (content != null) {
			removeView(content);
		}
		content = view;
		setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		addView(content);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a minimum of 0, getDefaultSize takes the spec's size for EXACTLY and AT_MOST and
		// gives 0 for UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// content is used without a null check, so setContent has to run before the first measure
		// pass.
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Coordinates are relative to the container, so bounds 100,0,500,800 give the child
		// 0,0,400,800.
		content.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the rest of the gesture to this view's onTouchEvent and gives the
		// content a cancel.
		return touchDisabled;
	}

	public void setTouchDisabled(boolean disabled) {
		touchDisabled = disabled;
	}
}
