/*
 * Fixes BaseFragmentActivityT's application type to AppManager and adds no behavior.
 */
package com.belleno.base;

import com.lz.application.AppManager;

public class BaseFragmentActivity extends BaseFragmentActivityT<AppManager>{

	  
 
}
