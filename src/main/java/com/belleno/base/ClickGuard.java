/*
 * Limits how often a click is handled: throttleClick accepts a call only when more than 1000 ms
 * have passed since the last accepted one, then reads the current seller from the Activity's
 * AppManager.
 */
package com.belleno.base;

import android.app.Activity;

import com.lz.application.AppManager;

import java.util.Calendar;

//根据自己项目触发的指定频率是多少秒来处理自己的项目。1000毫秒为1秒，参照处理即可
public class ClickGuard {
	private AppManager app = null;
	private Activity activity = null;
	private long lastClickTime = 0;
	
	public ClickGuard(Activity p_activity) {
		activity = p_activity;
		app = (AppManager)activity.getApplication();
	}
	
	public void throttleClick() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// lastClickTime starts at 0, so the first call always passes; calls at 0, 600 and 1200 ms
		// accept 0 and 1200 and drop 600.
		if (currentTime - lastClickTime > 1000) {
			lastClickTime = currentTime;

			// TODO: 这里判断参照自己项目的条件等参数。
			if (app != null && app.currentSeller != null) {
				if (!app.currentSeller.getSeller_id().equals("")) {
				}
			}
		}
	}
}
