/*
 * Base activity with shared setup and helpers. onCreate installs the crash handler and registers
 * the activity with the application, cast to BaseAppManager; onResume runs environment setup each
 * time. Starts and finishes go through overrides that set transition animations, and finish skips
 * its close animation while the app manager is exiting. Also has dp-to-px, keyboard, placeholder,
 * read-only and single-toast helpers.
 */
package com.belleno.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.CrashHandler;
import unnamed.R;

/**
 * 自定义Activity基类<br>
 * 封装Activity的一些基础功能，以及跳转动画
 */
public class BaseActivityT<T> extends Activity {

	/**
	 * Static, so one value for all subclasses; a subclass's static block, as in BaseActivity,
	 * replaces it for every activity.
	 */
	public static String appTag = "cdoom";
	public static String appDir = "";
	public static int screenWidth = 0;
	public static int pageHeight = 0;

	public View contentView = null;
	public T appManager = null;
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		// The application must also be a BaseAppManager, or the next cast throws
		// ClassCastException; the cast to T is unchecked.
		this.appManager = (T) getApplication();
		((BaseAppManager) this.appManager).addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first.
		AppInitializer.getInstance(this).initEnvironment();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates with the application as context and keeps the root in contentView before
		// showing it.
		contentView = View.inflate((BaseAppManager) appManager, layoutResID,
				null);
		setContentView(contentView);
	}

	/**
	 * The flag is not read; this skips the override above and hands the layout straight to
	 * Activity.
	 */
	public void setRootContentView(int layoutResID, boolean rootView) {

		super.setContentView(layoutResID);
	}

	/**
	 * The transition is set after starting, since it applies to the pending switch; false uses the
	 * platform fade.
	 */
	public void startActivityWithAnim(Intent intent, boolean anim) {
		super.startActivity(intent);
		if (anim) {
			playTransitionAnim();
		} else {
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every plain start gets the open animation.
		startActivityWithAnim(intent, true);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResultWithAnim(intent, requestCode, true);
	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode,
			boolean anim) {
		super.startActivityForResult(intent, requestCode);
		if (anim) {
			playTransitionAnim();
		} else {
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	@Override
	public void finish() {
		finishWithAnim(true);
	}

	public void finishWithAnim(boolean showTransition) {
		super.finish();
		if (showTransition) {
			if(appManager != null) {
				// No close animation while the app manager's exiting flag is set; with no app
				// manager it is skipped as well.
				if(!((BaseAppManager) appManager).exiting) {
					overridePendingTransition(R.anim.activity_close_enter,
							R.anim.activity_close_exit);
				}
			}
		}
	}


	private void playTransitionAnim() {
		overridePendingTransition(R.anim.activity_open_enter,
				R.anim.activity_open_exit);
	}

	/**
	 * 将dp 转换为px
	 */
	public int dpToPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, giving 5 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 输入框相关
	 */

	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		// Without a focused view there is no window token, so nothing happens.
		if (focusView == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(focusView
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示软键盘
	 */
	public void showKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, 0);
	}

	/**
	 * 格式化文本显示，使用占位符
	 */
	public String formatText(String text, String... params) {
		// formatText("{0} of {1}", "3", "5") gives "3 of 5"; a placeholder with no matching param
		// stays as written.
		for (int i = 0; i < params.length; i++) {
			// Replaces {0}, {1}, … in order. The param is copied as written, '$' and '\' included.
			text = text.replace("{" + i + "}", params[i]);
		}
		return text;
	}

	/**
	 * 禁用 TextView 的输入功能
	 */
	public void disableEditing(TextView textView) {
		// Only an EditText is changed; other TextViews are left as they are.
		if(textView instanceof EditText) {
			textView.setCursorVisible(false);
			textView.setFocusable(false);
			textView.setFocusableInTouchMode(false);
		}
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(String msg, int duration) {
		// Null or empty messages show nothing.
		if (msg != null && !msg.equals("")) {
			// Cancels the last toast so quick calls replace it instead of queuing.
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, msg, duration);
			toast.show();
		}
	}
}
