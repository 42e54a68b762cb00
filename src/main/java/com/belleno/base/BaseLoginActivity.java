package com.belleno.base;

/**
 * On each resume, calls throttleClick on one ClickGuard created on first use.
 */
public class BaseLoginActivity extends BaseActivity {
	@Override
	protected void onResume() {
		super.onResume();
		this.playTransitionAnim();
	}
	private ClickGuard loginHelper = null;

	private void playTransitionAnim() {
		if (this.loginHelper == null) {
			this.loginHelper = new ClickGuard(this);
		}
		this.loginHelper.throttleClick();
	}
   
}
