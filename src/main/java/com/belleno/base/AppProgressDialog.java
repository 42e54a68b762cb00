/*
 * Fixes BaseProgressDialog's application type to AppManager, with one constructor that forwards
 * the Activity.
 */
package com.belleno.base;

import android.app.Activity;

import com.lz.application.AppManager;

public class AppProgressDialog extends BaseProgressDialog<AppManager> {
	public AppProgressDialog(Activity activity) {
		super(activity);
	}
}
