/*
 * Shows the signed-in seller's account name and mobile number on a screen hosted by IndexActivity.
 * It also has a button that opens the left slide menu and a row that launches ResetPwdActivity.
 * onCreateView inflates the layout only once and keeps it. initViews fills the fields from the
 * host's app.currentSeller, and onClick routes taps by view id.
 */
package com.lz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleno.view.ResideMenu;
import com.lz.lzseller.R;

public class AccountFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept for the fragment's lifetime, so the inflated layout and its filled text survive when
	 * the fragment's view is torn down and rebuilt.
	 */
	private View rootView;
	private IndexActivity activity;
	private ImageView slideButton;
	private LinearLayout resetPwdLayout;
	private TextView accountTextView;
	private TextView phoneTextView;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a later call the cached view is still attached to its old parent. Android will not
		// add a view that already has a parent, so the view is detached before it is returned.
		if (rootView == null) {
			activity = (IndexActivity) getActivity();
			rootView = inflater.inflate(R.layout.lz_account_fragment, container,
					false);
			initViews();
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private void initViews() {
		slideButton = (ImageView) rootView.findViewById(R.id.left_slide_slip);
		slideButton.setOnClickListener(this);
		accountTextView = (TextView) rootView.findViewById(R.id.lz_account_tv);
		phoneTextView = (TextView) rootView
				.findViewById(R.id.lz_contact_phone_tv);
		resetPwdLayout = (LinearLayout) rootView
				.findViewById(R.id.lz_reset_pwd);
		// Without a seller the text fields stay empty and the reset-password row gets no listener,
		// so that row cannot be opened.
		if (activity.app.currentSeller != null) {
			accountTextView.setText(activity.app.currentSeller
					.getSeller_account());
			phoneTextView.setText(activity.app.currentSeller
					.getSeller_mobile());
			resetPwdLayout.setOnClickListener(this);
		} else {
			activity.showToast(activity.getString(R.string.please_login));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_slide_slip:
			activity.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
			break;
		case R.id.lz_reset_pwd:
			intent = new Intent(activity, ResetPwdActivity.class);
			activity.startActivity(intent);
			break;
		}
	}
}
