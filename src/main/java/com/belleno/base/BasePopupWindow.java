/*
 * PopupWindow base that keeps the creating Activity and its Application, cast to T, whichever
 * constructor is used, and shows toasts through that Activity. Every constructor forwards its own
 * arguments to PopupWindow and then calls init.
 */
package com.belleno.base;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

public class BasePopupWindow<T> extends PopupWindow {
	public T application = null;
	public Activity activity = null;
	private Toast toast = null;

	public BasePopupWindow(Activity p_activity) {
		super(p_activity);
		init(p_activity);
	}

	public BasePopupWindow(Activity p_activity, int width, int height) {
		// This PopupWindow constructor gets no context; the Activity is only stored for toasts and
		// the application field.
		super(width, height);
		init(p_activity);
	}

	public BasePopupWindow(Activity p_activity, AttributeSet attrs) {
		super(p_activity, attrs);
		init(p_activity);
	}

	public BasePopupWindow(Activity p_activity, AttributeSet attrs, int defStyle) {
		super(p_activity, attrs, defStyle);
		init(p_activity);
	}

	public BasePopupWindow(Activity p_activity, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(p_activity, attrs, defStyle, defStyleRes);
		init(p_activity);
	}

	public BasePopupWindow(Activity p_activity, View contentView) {
		// Only the content view goes to PopupWindow here; the Activity is kept separately by init.
		super(contentView);
		init(p_activity);
	}

	public BasePopupWindow(Activity p_activity, View contentView, int width, int height) {
		super(contentView, width, height);
		init(p_activity);
	}

	public BasePopupWindow(Activity p_activity, View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		init(p_activity);
	}

	private void init(Activity p_activity) {
		// Unchecked cast: a mismatched T shows up only where application is used.
		application = (T) p_activity.getApplication();
		activity = p_activity;
	}

	public void showToast(String p_msg) {
		showToast(p_msg, Toast.LENGTH_SHORT);
	}

	public void showToast(String p_msg, int p_len) {
		// Null or empty messages are skipped, and any earlier toast is cancelled so toasts do not
		// stack.
		if (p_msg != null && !p_msg.equals("")) {
			if (toast != null) {
				toast.cancel();
			}

			toast = Toast.makeText(activity, p_msg, p_len);
			toast.show();
		}
	}
}
