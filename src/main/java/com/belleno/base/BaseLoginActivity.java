/*
 * On each resume it creates one ClickGuard for this activity on first use and calls its
 * throttleClick.
 */
package com.belleno.base;

public class BaseLoginActivity extends BaseActivity {
	@Override
	protected void onResume() {
		super.onResume();
		this.guardClick();
	}
	private ClickGuard clickGuard = null;

	private void guardClick() {
		if (this.clickGuard == null) {
			this.clickGuard = new ClickGuard(this);
		}
		this.clickGuard.throttleClick();
	}
   
}
