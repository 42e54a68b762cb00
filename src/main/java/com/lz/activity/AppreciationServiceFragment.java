/*
 * Builds a value-added service screen hosted by IndexActivity. It has a menu button that opens the
 * left slide menu, two text fields showing fixed HTML text, and two links that start
 * BuyMsgActivity and BillTimeoutActivity. The layout is inflated once and cached in rootView.
 * initViews wires the listeners and fills the text, and onClick dispatches on the tapped view's
 * id.
 */
package com.lz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleno.view.ResideMenu;
import com.lz.lzseller.R;

public class AppreciationServiceFragment extends Fragment implements
		View.OnClickListener {

	private View rootView;
	private IndexActivity activity;
	private ImageView slideButton;
	private TextView msgTextView, buyTextView, callTextView, setTextView;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view avoids inflating it again. On reuse the view is first removed
		// from its previous parent, because a view can only have one parent.
		if (rootView == null) {
			activity = (IndexActivity) getActivity();
			rootView = inflater.inflate(R.layout.lz_appreciation_service_fragment,
					container, false);
			initViews();
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private void initViews() {
		slideButton = (ImageView) rootView.findViewById(R.id.left_slide_slip);
		slideButton.setOnClickListener(this);
		msgTextView = (TextView) rootView
				.findViewById(R.id.appreciation_Service_msg);
		buyTextView = (TextView) rootView
				.findViewById(R.id.appreciation_Service_buy);
		buyTextView.setOnClickListener(this);
		// callTextView gets no click listener, so unlike the buy and set views it only displays
		// text.
		callTextView = (TextView) rootView
				.findViewById(R.id.appreciation_Service_call);
		setTextView = (TextView) rootView
				.findViewById(R.id.appreciation_Service_set);
		setTextView.setOnClickListener(this);

		// Html.fromHtml turns the strong tag into bold styling, so only the number is shown bold.
		// The value is a fixed literal and is not read from the seller.
		String msg = "剩余 <strong>218</strong> 条";
		msgTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		msgTextView.setText(Html.fromHtml(msg));

		String time = "<strong>10</strong> 分钟";
		callTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		callTextView.setText(Html.fromHtml(time));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_slide_slip:
			activity.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
			break;
		case R.id.appreciation_Service_buy:
			intent = new Intent(activity, BuyMsgActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.appreciation_Service_set:
			intent = new Intent(activity, BillTimeoutActivity.class);
			activity.startActivity(intent);
			break;
		}
	}
}
