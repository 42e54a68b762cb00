/*
 * Lets a signed-in seller change the password by typing the old password, a new one and a
 * confirmation. onClick reads the fields and the seller id from appManager.currentSeller.
 * checkPasswordInput and isPasswordValid decide whether anything is sent. resetPassword then shows
 * a progress dialog, posts the parameters and reacts to the JSON reply. A reply with state 1
 * closes the screen; any other reply or an error only shows a toast.
 */
package com.lz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleno.base.AppProgressDialog;
import com.belleno.base.BaseActivity;
import com.lz.lzseller.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.BsHttpRequest;
import unnamed.WebResponseHandler;

public class ResetPwdActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText oldPwdEdit, newPwdEdit, ensurePwdEdit;
	private TextView confirmButton;
	private ImageView backButton;
	private String oldPwdValue, newPwdValue, ensurePwdValue;

	private AppProgressDialog progressDialog;

	private String sellerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_my_password);

		initViews();
	}

	private void initViews() {
		oldPwdEdit = (EditText) findViewById(R.id.old_password);
		newPwdEdit = (EditText) findViewById(R.id.new_password);
		ensurePwdEdit = (EditText) findViewById(R.id.ensure_new_password);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.lz_order_right);
		confirmButton.setOnClickListener(this);

		progressDialog = new AppProgressDialog(this);
		progressDialog.setMessage(getString(R.string.reset_pwd));
	}

	/**
	 * content replaces the message set in initViews. The dialog is closed only in onFinish, so it
	 * stays up until the handler reports completion, whether the request succeeded or failed.
	 */
	public void resetPassword(HashMap<String, Object> params, String content) {
		progressDialog.setMessage(content);
		progressDialog.show();
		BsHttpRequest.post("http://api.service.example:9081/ZHSHInt/usermgt.do",
				params, new WebResponseHandler(this, false) {
					@Override  
					public void onFinish(boolean isCache) {
						progressDialog.cancel();
					}

					@Override
					public void onErrorResult(boolean isCache) {
						super.onErrorResult(isCache);
						showToast(getString(R.string.failure_network));
					}

					@Override
					public void onJsonObjectResult(JSONObject response, boolean isCache) {
						try {
							if (response.getInt("state") == 1) {
								showToast(getString(R.string.reset_pwd_success));
								finish();
							} else {
								// The server message is only shown for a live reply; a cached
								// reply produces no toast here.
								if (!isCache) {
									showToast(response.getString("message"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (!isCache) {
								showToast(getString(R.string.failure_request));
							}
						}
					}

				});
	}

	@Override
	public void onClick(View v) {

		sellerId = appManager.currentSeller.getSeller_id();
		oldPwdValue = oldPwdEdit.getText().toString();
		// Only the new password is trimmed, so spaces around the old password or the confirmation
		// are kept. A confirmation typed with a trailing space therefore fails the match check.
		newPwdValue = newPwdEdit.getText().toString().trim();
		ensurePwdValue = ensurePwdEdit.getText().toString();

		HashMap<String, Object> params = new HashMap<String, Object>();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.lz_order_right:
			if (checkPasswordInput(newPwdValue, ensurePwdValue)) {
				params.put("act", "resetpwd");
				params.put("seller_id", sellerId);
				params.put("password", newPwdValue);
				params.put("oldpassword", oldPwdValue);
				resetPassword(params, getString(R.string.loading_reset_pwd));
			}
			break;
		}
	}
	
	//判断密码格式是否正确
	private static boolean isPasswordValid(String password) {
		// Accepts 6 to 20 characters taken from letters, digits and @ ! # $ % ^ & * . ~. For
		// example, "abc123" matches, while "abc 123" fails because of the space.
		Pattern p = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,20}$");
		Matcher mc = p.matcher(password);
		return mc.matches();
	}
	
	//检查密码
	private boolean checkPasswordInput(String pwd, String ensure_pwd) {
		// The length test runs first, so an empty password gets the length message. Next the
		// confirmation must equal the password exactly, then the character pattern must match. The
		// method returns true only when all three checks pass.
		if (pwd.length() >= 6 && pwd.length() <= 20) {
			if (pwd != null && pwd.equals("")) {
				showToast(getString(R.string.null_pwd));
				return false;
			} else if (pwd != null && !ensure_pwd.equals(pwd)) {
				showToast(getString(R.string.wrong_ensure_pwd));
				return false;
			}else if (!isPasswordValid(pwd)) {
				showToast(getString(R.string.wrong_code));
				return false;
			}
		} else {
			showToast(getString(R.string.wrong_pwd_length));
			return false;
		}

		return true;
	}
}
