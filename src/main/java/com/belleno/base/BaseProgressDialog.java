package com.belleno.base;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * Progress dialog base that mirrors BaseDialog: it stores the Activity and its Application cast to
 * T, and caches the status bar height once via reflection on an internal Android dimension.
 * Positioning helpers map a view's screen location to a point and setPosition turns that into
 * window offsets from BaseActivityT.screenWidth and the cached height. onCreate blocks the back
 * key and outside taps, show hides the soft keyboard first, and the full-size helpers copy
 * BaseActivityT.screenWidth and pageHeight into the window attributes.
 */
public class BaseProgressDialog<T> extends ProgressDialog {
	//统一使用activity表示当前使用activity对象
	private T application = null;
	private Activity activity = null;
	private int statusBarHeight = 0;
	private Toast toast = null;
	
	public BaseProgressDialog(Activity p_activity) {
		super(p_activity);
		init(p_activity);
	}
	
	private void init(Activity p_activity) {
		// The cast is unchecked, so a wrong T is only noticed where application is later used.
		application = (T)p_activity.getApplication();
		activity = p_activity;
		statusBarHeight = getStatusBarHeight();
	}

	public void setAlpha(float p_alpha) {
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.alpha = p_alpha;
		
		// Applies the changed alpha to the window even when the dialog is already on screen.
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
		//获得该View的屏幕位置
		p_view.getLocationOnScreen(toolPosition);
		//窗口显示位置
		int windowLeft = toolPosition[0] + p_view.getWidth() / 2 + p_offsetX;
		// The point is the view's bottom centre plus the offsets; a view at (20, 500) sized 200x60
		// with offsets (0, 10) gives (120, 570).
		int windowTop = toolPosition[1] + p_view.getHeight() + p_offsetY;
		
		setPosition(windowLeft, windowTop);		
	}
	
	/**
	 * Gravity is forced to TOP and x is reduced by half of BaseActivityT.screenWidth, so 100 with
	 * screenWidth 720 gives -260. y loses statusBarHeight.
	 */
	public void setPosition(int p_x, int p_y) {
		//更新位置信息
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		
		// TOP alone leaves the window horizontally centred, so params.x is an offset from the
		// centre rather than from the left edge.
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
				// Both the down and up events of the back key are consumed, so back cannot cancel
				// the progress dialog.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}
	
	public void show() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// A null current focus makes getWindowToken throw; the empty catch lets super.show run
			// regardless.
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			
		}
		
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
			// Any failure in the reflective lookup leaves the height at 0, so setPosition then
			// subtracts nothing from y.
			e1.printStackTrace();
		}
		
		return statusBarHeight;
	}
	
	public void showToast(String p_msg) {
    	showToast(p_msg, Toast.LENGTH_SHORT);
    }
    
    public void showToast(String p_msg, int p_len) {
    	// Empty or null text does nothing; otherwise the previous toast is cancelled before the
    	// new one is shown.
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
		// Uses the width cached by AppInitializer.initEnvironment; it is 0 before that has run.
		lp.width = BaseActivityT.screenWidth;
	}

	public void setFullHeight() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// pageHeight excludes the area above the visible frame, e.g. 1280 - 50 = 1230 on a
		// 1280-high display.
		lp.height = BaseActivityT.pageHeight;
	}
}
