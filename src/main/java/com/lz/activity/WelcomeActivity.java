/*
 * Splash screen that restores the saved seller and then routes the user. onCreate makes the first
 * stored seller current and starts a thread that sleeps one second before posting to the handler.
 * The handler closes this screen and opens IndexActivity, or MyLoginActivity when no seller was
 * found.
 */
package com.lz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belleno.base.BaseActivity;
import com.lz.lzseller.R;
import com.lz.sqlite.pojo.SellerPojo;

import java.util.ArrayList;

import com.belleno.sqlite.dbclass.DatabaseHelper;
import unnamed.SellerDao;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		SellerDao dao = new SellerDao(new DatabaseHelper(this));
		ArrayList<SellerPojo> list = dao.findAll();
		if (list.size() > 0)
			appManager.currentSeller = list.get(0);
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If the user already left during the wait, the message is ignored and no next screen
			// starts.
			if (isFinishing()) {
				return;
			}
			finish();
			if (appManager.currentSeller == null) {
				Intent intent = new Intent(WelcomeActivity.this,
						MyLoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(WelcomeActivity.this,
						IndexActivity.class);
				startActivity(intent);
			}
		}
	};



}
