/*
 * Serves as the base TabActivity. onCreate installs the crash handler and registers the activity
 * in BaseAppManager's list, and each resume reruns AppInitializer. startActivity and
 * startActivityForResult go through the WithAnim variants, which play the open pair or a fade.
 * finish plays the close pair unless the app is exiting. T must be the Application class, which
 * must extend BaseAppManager, because onCreate casts to both.
 */
package com.belleno.base;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.CrashHandler;
import unnamed.ResourceIds;

/**
 * Activity支持类
 * 
 */
public class BaseTabActivityT<T> extends TabActivity {
	/**
	 * 全局应用程序App类实例
	 */
	public T app = null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this); 
		// The cast to T is unchecked, so a wrong Application type first fails at the
		// BaseAppManager cast that follows.
		this.app = (T) this.getApplication();
		((BaseAppManager) this.app).addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppInitializer.getInstance(this).initEnvironment();
	}

	public void startActivityWithAnim(Intent intent, boolean anim) {
		super.startActivity(intent);
		if (anim) {
			this.playEnterAnimation();
		} else {
			this.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}
 
	@Override
	public void startActivity(Intent intent) {
		// Every plain startActivity call gets the open animation. Call
		// startActivityWithAnim(intent, false) to get the fade instead.
		this.startActivityWithAnim(intent, true);
	};

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		this.startActivityForResultWithAnim(intent, requestCode, true);
	};

	public void startActivityForResultWithAnim(Intent intent, int requestCode,
			boolean anim) {
		super.startActivityForResult(intent, requestCode);
		if (anim) {
			this.playEnterAnimation();
		} else {
			this.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * 关闭Activity并播放退出动画
	 */
	@Override
	public void finish() { 
		super.finish();
		// The close pair plays whenever app is set and the app is not exiting, with no per-call
		// switch to skip it.
		if ( this.app != null && !((BaseAppManager) this.app).exiting) {
			this.overridePendingTransition(ResourceIds.anim.close_enter, ResourceIds.anim.close_exit);
		}
	};
 
	private void playEnterAnimation() {
		this.overridePendingTransition(ResourceIds.anim.open_enter, ResourceIds.anim.open_exit);
	}
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() must return a view, so call this only while something in the window
		// has focus.
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * (主动)此方法用于强制让某个View获取到输入焦点，并显示键盘。
	 * @param edittext
	 */
	public void showKeyboard(View edittext) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edittext, 0);
	}
	
 
	/**
	 * 替换字符串：例如：“我的{0}测试的{1}_{2}”
	 * @param text
	 * @param args
	 * @return
	 */
	public String formatText(String text,String... args){
		for(int i=0;i<args.length;i++){
			// Args are copied as written, "$" and "\" included.
			text = text.replace("{" + i + "}", args[i]);
		}
		return text;
	}
	
	/**
	 * 取消文本框编辑功能
	 * @param editText
	 */
	public void disableEditing(TextView editText) {
		// Only EditText instances are changed. Other TextViews are left alone.
		if(editText instanceof EditText){
			editText.setCursorVisible(false);
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
		}
	}
	private Toast toast = null; 

	/**
	 * 显示提示信息
	 * @param message 消息文本
	 */
	public void showToast(String message) {
		this.showToastWithDuration(message, Toast.LENGTH_SHORT);
	}
	/**
	 * 显示提示信息
	 * @param message 消息文本
	 * @param duration 消息显示时长,Toast.LENGTH_SHORT,Toast.LENGTH_LONG
	 */
	public void showToastWithDuration(String message, int duration) {
		if(message != null && !message.equals("")) {
			// The previous toast is cancelled so rapid calls show only the latest message. A null
			// or empty message is ignored.
			if (this.toast != null) {
				this.toast.cancel();
			}
			this.toast = Toast.makeText(this, message, duration);
			this.toast.show();
		}
	}

}
