package com.belleno.base;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

/**
 * Process-wide singleton. It keeps the Activity last passed to getInstance, so a finished one is
 * let go when the next one resumes.
 */
public class AppInitializer {
	private static AppInitializer instance = null;
	private BaseAppManager app = null;
	private Activity activity = null;
	private long lastInitTime = 0;
	
	private AppInitializer(Activity p_activity) {
		activity = p_activity;
		app = (BaseAppManager)activity.getApplication();
	}
	
	public static AppInitializer getInstance(Activity activity) {
		if (instance == null) {
			instance = new AppInitializer(activity);
		}
		instance.activity = activity;
		
		return instance;
	}
	
	/**
	 * Calls within 1000 ms of the last run are skipped. Each static is filled only while still 0
	 * or empty, so the first run wins.
	 */
	public void initEnvironment() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastInitTime > 1000) {
			lastInitTime = currentTime;
			
			//initialize appInstance
			if (BaseAppManager.instance == null) {
				BaseAppManager.instance = app;
			}
			
			//initialize screen width
			if (BaseActivityT.screenWidth == 0) {
    			BaseActivityT.screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    		}
			
			//initialize page height
    		if (BaseActivityT.pageHeight == 0) {
    			Rect frame = new Rect();
    	        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    	     
    	        // Display height minus the visible frame top, e.g. 1920 - 63 = 1857.
    	        BaseActivityT.pageHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - frame.top;
    		}
    		
    		//initialize appDir
    		if (BaseActivityT.appDir.equals("")) {
    			//define if the SDCARD stands by
    			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    				// The path ends with a separator. External storage is used only when mounted,
    				// otherwise the app cache directory.
    				BaseActivityT.appDir = Environment.getExternalStorageDirectory() + File.separator + BaseActivityT.appTag + File.separator;
    			} else {
    				BaseActivityT.appDir = activity.getCacheDir().getPath() + File.separator + BaseActivityT.appTag + File.separator;
    			}
    		}
		}
	}
}
