/*
 * Shows the bill record list as a web page, with the same flow as the detail screen. initViews
 * takes url, callback and paras from the Intent, falls back to a fixed list page when url is
 * missing or empty, and then loads it through WebViewJsBridge. The back arrow finishes the
 * activity, and onDestroy tears down the bridge.
 */
package com.lz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleno.base.BaseActivity;
import com.lz.lzseller.R;
import com.lz.util.WebViewJsBridge;

/**
 * 记录列表
 */
public class BillRecordActivity extends BaseActivity {
	
	private TextView titleView;
	private TextView rightView;
	private WebView webView;
	private ProgressBar progressBar;
	private ImageView backImage;
	private WebViewJsBridge webLoader;

	private String paras;
	private String url;
	private String callback;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_bill_record);
    	initViews();
    }

    private void initViews() {
    	Intent intent = getIntent();
    	paras = intent.getStringExtra("paras");
		url = intent.getStringExtra("url");
		callback = intent.getStringExtra("callback");
		//如果url为空或"",说明调用的地方没有传值，赋一个默认值
		if (url == null || url.equals("")) {
			url = "http://203.0.113.10/seller/acclist.html";
		}
		
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BillRecordActivity.this.finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.lz_order_title);
		// The title view reuses the order layout's ids, and only its text differs from the other
		// web screens.
		titleView.setText(getString(R.string.order_recode));
		
		rightView = (TextView) findViewById(R.id.lz_order_right);
		// INVISIBLE hides the right-hand slot but keeps its width, so the title stays where the
		// layout placed it.
		rightView.setVisibility(View.INVISIBLE);
		
		webView = (WebView) findViewById(R.id.lz_order_webview);
		progressBar = (ProgressBar) findViewById(R.id.lz_order_progress);
		webLoader = new WebViewJsBridge(this, webView, progressBar);
		// paras and callback may be null here when the launching Intent did not carry them.
		webLoader.loadUrl(url, callback, paras);
    }

	@Override
	public void onDestroy() {
		// The null check ties destruction to initViews having run, because webLoader is assigned
		// right after webView.
		if (webView != null) {
			webLoader.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
