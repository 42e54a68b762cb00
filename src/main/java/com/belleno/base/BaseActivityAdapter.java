/*
 * Binds BaseDataAdapter to an Activity as the context and AppManager as the application type, and
 * leaves getView to subclasses.
 */
package com.belleno.base;

import android.app.Activity;

import com.lz.application.AppManager;

import java.util.ArrayList;

public abstract class BaseActivityAdapter<T> 
                   extends BaseDataAdapter<T,AppManager,Activity>{

	public BaseActivityAdapter(Activity activity, ArrayList<T> items) {
		super(activity, items);
	}
 
}
