/*
 * Fixes BaseDialog's application type to AppManager; both constructors only forward to the base
 * dialog.
 */
package com.belleno.base;

import android.app.Activity;

import com.lz.application.AppManager;

public class AppDialog extends BaseDialog<AppManager>{
	public AppDialog(Activity activity) {
		super(activity);
	}

	public AppDialog(Activity activity, int theme) {
		super(activity, theme);
	}
}
