/*
 * Binds BaseActivityT to AppManager; loading this class sets the shared static appTag.
 */
package com.belleno.base;

import com.lz.application.AppManager;

public class BaseActivity extends BaseActivityT<AppManager> {
	
	static {
		appTag = "lzseller";
	}

}
