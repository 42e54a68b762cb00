/*
 * Screen for buying SMS credits. initViews registers the activity as click listener on the title
 * bar, the amount options and the buy button. onClick tracks one selected amount by highlighting
 * the tapped option and resetting the other five. The right title-bar button places a phone call,
 * and the online buy button only reports that the feature is not available.
 */
package com.lz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleno.base.BaseActivity;
import com.lz.lzseller.R;

/**
 * 购买短信
 */
public class BuyMsgActivity extends BaseActivity implements View.OnClickListener {
	//标题
	private TextView titleView;
	//右上角按钮
	private TextView rightView;
	private TextView remainLevelView;
	//标准价格
	private TextView standardView;
	//购买的特惠量
	private TextView saleView;
	/**
	 * The six amount options act as a single-choice group: onClick keeps exactly one highlighted
	 * after any tap.
	 */
	private TextView buy1000View;
	private TextView buy2000View;
	private TextView buy3000View;
	private TextView buy5000View;
	private TextView buy8000View;
	private TextView buy10000View;
	private Button onlineButton;
	
	private Intent intent;
	/**
	 * Holds the displayed text of the last tapped amount option, and stays null until one is
	 * tapped.
	 */
	private String selectedAmount;
	
	private ImageView backImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_buy_message);
		initViews();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.lz_order_title);
		rightView = (TextView) findViewById(R.id.lz_order_right);
		rightView.setOnClickListener(this);
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		
		remainLevelView = (TextView) findViewById(R.id.lz_msg_lave_lv);
		standardView = (TextView) findViewById(R.id.lz_buy_standard_tv);
		
		saleView = (TextView) findViewById(R.id.lz_msg_sale);
		// saleView is clickable, but onClick has no case for its id, so its taps reach default and
		// are ignored.
		saleView.setOnClickListener(this);
		buy1000View = (TextView) findViewById(R.id.lz_buy_1000);
		buy1000View.setOnClickListener(this);
		buy2000View = (TextView) findViewById(R.id.lz_buy_2000);
		buy2000View.setOnClickListener(this);
		buy3000View = (TextView) findViewById(R.id.lz_buy_3000);
		buy3000View.setOnClickListener(this);
		buy5000View = (TextView) findViewById(R.id.lz_buy_5000);
		buy5000View.setOnClickListener(this);
		buy8000View = (TextView) findViewById(R.id.lz_buy_8000);
		buy8000View.setOnClickListener(this);
		buy10000View = (TextView) findViewById(R.id.lz_buy_10000);
		buy10000View.setOnClickListener(this);
		
		onlineButton = (Button) findViewById(R.id.lz_buy_online);
		onlineButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.lz_order_right:
			// A new local Intent, separate from the intent field. ACTION_CALL dials at once
			// instead of opening the dialer and needs the CALL_PHONE permission.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + "5550100123"));
			startActivity(intent);
			break;
		case R.id.lz_buy_1000:
			// Each amount case stores the tapped view's text, highlights it and un-highlights the
			// other five. Example: tapping 3000 then 8000 leaves selectedAmount as the 8000 label
			// and only the 8000 view green.
			selectedAmount = buy1000View.getText().toString();
			highlight(buy1000View);
			unhighlight(buy2000View);
			unhighlight(buy3000View);
			unhighlight(buy5000View);
			unhighlight(buy8000View);
			unhighlight(buy10000View);
			break;
		case R.id.lz_buy_2000:
			selectedAmount = buy2000View.getText().toString();
			highlight(buy2000View);
			unhighlight(buy1000View);
			unhighlight(buy3000View);
			unhighlight(buy5000View);
			unhighlight(buy8000View);
			unhighlight(buy10000View);
			break;
		case R.id.lz_buy_3000:
			selectedAmount = buy3000View.getText().toString();
			highlight(buy3000View);
			unhighlight(buy2000View);
			unhighlight(buy1000View);
			unhighlight(buy5000View);
			unhighlight(buy8000View);
			unhighlight(buy10000View);
			break;
		case R.id.lz_buy_5000:
			selectedAmount = buy5000View.getText().toString();
			highlight(buy5000View);
			unhighlight(buy2000View);
			unhighlight(buy3000View);
			unhighlight(buy1000View);
			unhighlight(buy8000View);
			unhighlight(buy10000View);
			break;
		case R.id.lz_buy_8000:
			selectedAmount = buy8000View.getText().toString();
			highlight(buy8000View);
			unhighlight(buy2000View);
			unhighlight(buy3000View);
			unhighlight(buy5000View);
			unhighlight(buy1000View);
			unhighlight(buy10000View);
			break;
		case R.id.lz_buy_10000:
			selectedAmount = buy10000View.getText().toString();
			highlight(buy10000View);
			unhighlight(buy2000View);
			unhighlight(buy3000View);
			unhighlight(buy5000View);
			unhighlight(buy8000View);
			unhighlight(buy1000View);
			break;
		case R.id.lz_buy_online:
			// Buying online only shows the lz_buy_uncreate toast; selectedAmount is not used.
			showToast(getString(R.string.lz_buy_uncreate));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Selected look: green shape background with white text; unhighlight restores the plain shape
	 * and black text.
	 */
	private void highlight(TextView textView) {
		textView.setBackgroundResource(R.drawable.layout_shape_green);
		textView.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void unhighlight(TextView textView) {
		textView.setBackgroundResource(R.drawable.layout_shape);
		textView.setTextColor(getResources().getColor(R.color.black));
	}
	
}
