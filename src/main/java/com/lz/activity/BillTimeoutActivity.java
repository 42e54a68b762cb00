/*
 * Lets the user pick a bill timeout from a PickerView. initViews fills the picker with five minute
 * options, each a number followed by the order_timeout_time string, and shows a toast on each
 * selection. The activity itself handles clicks on the back arrow and the right arrow; the right
 * arrow only confirms with a toast, and nothing here stores the chosen value.
 */
package com.lz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belleno.base.BaseActivity;
import com.lz.lzseller.R;
import com.lz.util.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单超时
 */
public class BillTimeoutActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView backImage;
	private LinearLayout resetTimeLayout;
	private ImageView arrowRightImage;
	private PickerView timePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_bill_timeout);
    	initViews();
	}
	
	private void initViews() {
		resetTimeLayout = (LinearLayout) findViewById(R.id.lz_reset_time);
		// Clicks on this layout reach onClick, which has no case for its id, so they fall through
		// to default and do nothing.
		resetTimeLayout.setOnClickListener(this);
		
		timePicker = (PickerView)findViewById(R.id.time_pv);
		// Each option's label is a number followed by the same localized suffix, for example "15"
		// plus order_timeout_time.
		List<String> data = new ArrayList<String>();
		data.add("10" + getString(R.string.order_timeout_time));
		data.add("15" + getString(R.string.order_timeout_time));
		data.add("20" + getString(R.string.order_timeout_time));
		data.add("30" + getString(R.string.order_timeout_time));
		data.add("60" + getString(R.string.order_timeout_time));
		timePicker.setData(data);
		timePicker.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				// The toast shows the minute_selected prefix followed by the picked option's full
				// label text.
				showToast(getString(R.string.minute_selected) + text);
			}
		});
		timePicker.setSelected(10);
		
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		
		arrowRightImage = (ImageView) findViewById(R.id.arrow_right_img);
		arrowRightImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.arrow_right_img:
			// Only shows a confirmation toast; the picker's current value is not read or saved
			// here.
			showToast(getString(R.string.minute_select_success));
			break;
		default:
			break;
		}
	}
}
