/*
 * Last step of a password reset. The phone number and verification code come as Intent extras from
 * an earlier screen. Tapping the reset button reads both password fields and validates them in
 * checkInput; if they pass, it posts the fogetpwd action through BsHttpRequest. The response
 * handler closes the loading dialog, and on state 1 the screen closes and the login screen opens.
 * A touch that no view handles hides the soft keyboard.
 */
package com.lz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText confirmPwdInput;
	private EditText newPwdInput;
	private TextView resetButton;
	private Intent intent;
	private InputMethodManager inputMethodManager;
	private AppProgressDialog loadingDialog;
	private ImageView backImage;
	
	/**
	 * mobile and captcha come from the "number" and "code" extras and are sent unchanged, or null
	 * if those extras are missing.
	 */
	private String mobile;
	private String captcha;
	private String newPwd;
	private String confirmPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		initViews();
	}
	
	private void initViews() {
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		intent = getIntent();
		mobile = intent.getStringExtra("number");
		captcha = intent.getStringExtra("code");
		confirmPwdInput = (EditText) findViewById(R.id.register_input_pwd);
		newPwdInput = (EditText)findViewById(R.id.register_edit_newpwd);
		resetButton = (TextView)findViewById(R.id.ensure_reset);
		resetButton.setOnClickListener(this);
		
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		
		loadingDialog = new AppProgressDialog(this);
		// Starts with an empty message; resetPassword sets the loading text before showing the
		// dialog.
		loadingDialog.setMessage("");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An Activity only receives touches that no view consumed, so tapping blank space hides
		// the keyboard of whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (ForgetPwdActivity.this.getCurrentFocus() != null) {
				if (ForgetPwdActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					inputMethodManager.hideSoftInputFromWindow(
							ForgetPwdActivity.this
									.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	// 连接服务器修改密码
	public void resetPassword(final HashMap<String, Object> params) {
		loadingDialog.setMessage(getString(R.string.loading_reset));
		loadingDialog.show();

		BsHttpRequest.post("http://spc.example:9081/ZHSHInt/usermgt.do",
				params, new WebResponseHandler(ForgetPwdActivity.this, false) {
					@Override
					public void onFinish(boolean isCache) {
						// Dismisses the dialog that resetPassword showed before the post.
						loadingDialog.cancel();
					}

					@Override
					public void onErrorResult(boolean isCache) {
						//网络连接失败
						if (!isCache) {
							showToast(getString(R.string.failure_network));
						}
					}

					@Override
					public void onJsonObjectResult(JSONObject response,
							boolean isCache) {
						try {
							int state = response.getInt("state");
							// 密码修改成功
							if (state == 1) {
								showToast(getString(R.string.reset_pwd_success));
								// Finishes this screen, then opens the login screen, so back from
								// login does not return here.
								finish();
								intent = new Intent(ForgetPwdActivity.this, MyLoginActivity.class);
								startActivity(intent);
							} else {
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
		// Both fields are read on every click, including back, before the switch picks the action.
		confirmPwd = confirmPwdInput.getText().toString();
		newPwd = newPwdInput.getText().toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ensure_reset:
			if (checkInput(newPwd, confirmPwd)) {
				// A fresh map is built per click and filled only after checkInput passes.
				params.put("act", "fogetpwd");
				params.put("clienttype", "android");
				params.put("mobile", mobile);
				params.put("captcha", captcha);
				params.put("password", newPwd);
				resetPassword(params);
			}
			break;
		default:
			break;
		}
	}
	
	private boolean checkInput(String pwd, String ensure_pwd) {
		// Checks run in a fixed order, and the first failure shows its toast and stops. A missing
		// network returns false with no toast here. Example: "abc" fails the 6 to 20 length check;
		// "abcdef" with confirmation "abcdeg" fails the match check.
		boolean flag = true;
		if (!appManager.isNetworkAvailable()) {
			flag = false;
		} else if (!(pwd.length() >= 6 && pwd.length() <= 20)) {
			// 验证密码长度是否为6-20位
			showToast(getString(R.string.wrong_pwd_length));
			flag = false;
			// 验证密码是否为空
		} else if (pwd != null && pwd.equals("")) {
			showToast(getString(R.string.null_pwd));
			flag = false;
			// 验证密码是否一致
		} else if (pwd != null && !ensure_pwd.equals(pwd)) {
			showToast(getString(R.string.wrong_ensure_pwd));
			flag = false;
			// 对密码进行格式验证
		} else if (!isValidPwdFormat(pwd)) {
			showToast(getString(R.string.wrong_code));
			flag = false;
		}
		return flag;
	}
	
	// 密码格式：6-20位字母、数字或 @!#$%^&*.~
	private static boolean isValidPwdFormat(String password) {
	    // Matches 6 to 20 characters drawn only from letters, digits and @!#$%^&*.~; "abc_123"
	    // fails on the underscore and "pass word" on the space. The pattern is compiled on every
	    // call.
	    Pattern pattern = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,20}$");
	    Matcher mc = pattern.matcher(password);
	    return mc.matches();
	}
}
