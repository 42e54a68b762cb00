/*
 * Overlays a 3-pixel-high horizontal progress bar on a WebView and keeps it at the top-left of the
 * visible page while scrolling. A private chrome client feeds load progress into the bar: it hides
 * the bar at 100 and shows it again for any lower value.
 */
package com.belleno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0));
		addView(progressBar);
		setWebChromeClient(new WebProgressClient());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The bar is placed in content coordinates, so copying the new scroll offsets into x and y
		// keeps it at the visible top-left corner.
		LayoutParams lp = (LayoutParams)progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	private class WebProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() == GONE) {
					progressBar.setVisibility(VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
