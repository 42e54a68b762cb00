/*
 * Dialog base that keeps the hosting Activity and its Application, cast to T, and caches the
 * status bar height once at construction by reading an internal Android dimension through
 * reflection. showAtView and showAtViewOffset turn a view's on-screen position into a point, and
 * setPosition converts that point into window offsets using BaseActivityT.screenWidth and the
 * cached height. onCreate makes the dialog ignore the back key and outside taps, so neither closes
 * it. show hides the soft keyboard first, and the size helpers read BaseActivityT values that
 * AppInitializer.initEnvironment fills in.
 */
package com.belleno.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.lang.reflect.Field;

import unnamed.ResourceIds;

public class BaseDialog<T> extends Dialog {
	public T application = null;
	public Activity activity = null;
	private int statusBarHeight = 0;
	private Toast toast = null;

	public BaseDialog(Activity activity) {
		super(activity, ResourceIds.style.dialogTheme);
		init(activity);
	}

	public BaseDialog(Activity activity, int theme) {
		super(activity, theme);
		init(activity);
	}

	private void init(Activity activity) {
		// Unchecked cast: a wrong T only fails later, where application is used as that type.
		application = (T) activity.getApplication();
		this.activity = activity;
		statusBarHeight = getStatusBarHeight();
	}

	public void setAlpha(float p_alpha) {
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.alpha = p_alpha;

		// Pushes the edited attributes to the window so the change applies to a dialog that is
		// already showing.
		this.onWindowAttributesChanged(params);
	}

	public void alignBottom() {
		this.getWindow().setGravity(Gravity.BOTTOM);
	}

	public void alignTop() {
		this.getWindow().setGravity(Gravity.TOP);
	}

	public void alignCenter() {
		this.getWindow().setGravity(Gravity.CENTER);
	}

	public void showAtView(View p_view) {
		showAtViewOffset(p_view, 0, 0);
	}

	public void showAtViewOffset(View p_view, int p_offsetX, int p_offsetY) {
		int[] toolPosition = new int[2];
		// 获得该View的屏幕位置
		p_view.getLocationOnScreen(toolPosition);
		// 窗口显示位置
		int windowLeft = toolPosition[0] + p_view.getWidth() / 2 + p_offsetX;
		// The anchor is the view's horizontal centre and bottom edge; a view at (100, 300) sized
		// 80x40 gives (140, 340).
		int windowTop = toolPosition[1] + p_view.getHeight() + p_offsetY;

		setPosition(windowLeft, windowTop);
	}

	/**
	 * x is shifted by half of BaseActivityT.screenWidth, so 200 with screenWidth 1080 becomes -340.
	 * y loses the status bar height.
	 */
	public void setPosition(int p_x, int p_y) {
		// 更新位置信息
		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		// With only TOP gravity the window stays horizontally centred, so params.x acts as an
		// offset from screen centre, which is why half the screen width is subtracted.
		this.getWindow().setGravity(Gravity.TOP);
		params.x = p_x - BaseActivityT.screenWidth / 2;
		params.y = p_y - statusBarHeight;

		this.onWindowAttributesChanged(params);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes both the down and up events of the back key, so back
				// never cancels the dialog.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	public void show() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null when nothing has focus; that and any other failure
			// is swallowed so super.show still runs.
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}

		super.show();
	}

	private int getStatusBarHeight() {
		int statusBarHeight = 0;

		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getContext().getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			// On any reflection failure the height stays 0, and setPosition then leaves y
			// unchanged.
			e1.printStackTrace();
		}

		return statusBarHeight;
	}

	public void showToast(String p_msg) {
		showToast(p_msg, Toast.LENGTH_SHORT);
	}

	public void showToast(String p_msg, int p_len) {
		// Null or empty messages are ignored; a still-visible earlier toast is cancelled so only
		// the newest one shows.
		if (p_msg != null && !p_msg.equals("")) {
			if (toast != null) {
				toast.cancel();
			}

			toast = Toast.makeText(activity, p_msg, p_len);
			toast.show();
		}
	}

	public void setFullSize() {
		setFullWidth();
		setFullHeight();
	}

	public void setFullWidth() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// BaseActivityT.screenWidth is 0 until AppInitializer.initEnvironment reads the default
		// display width.
		lp.width = BaseActivityT.screenWidth;
	}

	public void setFullHeight() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// pageHeight is the display height minus the visible frame's top, for example 1920 - 72 =
		// 1848.
		lp.height = BaseActivityT.pageHeight;
	}
}
