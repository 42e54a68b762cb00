/*
 * Opens a web page in a WebView with a title bar, a back button and a right-hand link that starts
 * a phone call. The page address, a callback name and parameters come from the launching Intent.
 * They are handed to WebViewJsBridge together with the view and the progress bar. onDestroy
 * releases the bridge before the activity goes away.
 */
package com.lz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleno.base.BaseActivity;
import com.lz.lzseller.R;
import com.lz.util.WebViewJsBridge;

public class SectionRecordActivity extends BaseActivity {
	private TextView titleView;
	private TextView rightView;
	private ImageView backButton;
	private WebView webView;
	private ProgressBar progressBar;
	private WebViewJsBridge webHelper;
	private String url, paras, callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_section_record);
		initViews();
	}

	private void initViews() {

		Intent intent = getIntent();
		paras = intent.getStringExtra("paras");
		url = intent.getStringExtra("url");
		callback = intent.getStringExtra("callback");
		// A missing or empty url extra falls back to a fixed default page, so the screen always
		// has something to load.
		if (url == null || url.equals("")) {
			url = "http://203.0.113.10/seller/orderdesc.html";
		}
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.lz_order_title);
		titleView.setText(getString(R.string.order_timeout));
		rightView = (TextView) findViewById(R.id.lz_order_right);
		webView = (WebView) findViewById(R.id.lz_order_webview);
		// This setText replaces the title set just above, so the screen shows the results title.
		titleView.setText(getString(R.string.results_section_record));
		rightView.setText(getString(R.string.contact_lz));

		rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_CALL starts the call directly instead of opening the dialer, which
				// Android allows only with the call-phone permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		
		progressBar = (ProgressBar) findViewById(R.id.lz_order_progress);
		webHelper = new WebViewJsBridge(this, webView, progressBar);
		webHelper.loadUrl(url, callback, paras);
	}

	@Override
	public void onDestroy() {
		// The null check guards against a second release, because the field is cleared after the
		// bridge is destroyed.
		if (webView != null) {
			webHelper.destroy();
			webView = null;
		}
		super.onDestroy();
	}

}
