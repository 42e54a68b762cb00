/*
 * Checks that the user owns a phone number before the forgotten-password flow continues. The user
 * enters a number and asks for a code. requestCode posts a getCaptcha request and, on success,
 * starts a five-minute countdown that relabels and disables the code button. The next button posts
 * the number and the typed code through verifyCode. A reply with state 1 opens ForgetPwdActivity
 * with both values as extras. Touching outside a field hides the keyboard, and finish cancels any
 * running countdown.
 */
package com.lz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class VerifyNumberActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView backButton;

	private TextView forgetPwdNextButton;
	private TextView getCodeButton;
	private EditText phoneEdit;
	private EditText codeEdit;

	private AppProgressDialog progressDialog;
	/**
	 * Non-null only while a countdown is running. requestCode uses it to refuse a new request, and
	 * the timer's onFinish sets it back to null.
	 */
	private CountDownTimer countDownTimer;
	
	private String phoneNumber, identifyingCode;
	private Intent intent;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_number);

		initViews();
	}

	private void initViews() {
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		phoneEdit = (EditText) findViewById(R.id.input_phone_number);
		codeEdit = (EditText) findViewById(R.id.input_identifying_code);
		getCodeButton = (TextView) findViewById(R.id.get_identifying_code);
		getCodeButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		forgetPwdNextButton = (TextView) findViewById(R.id.forget_pwd_next);
		forgetPwdNextButton.setOnClickListener(this);

		progressDialog = new AppProgressDialog(this);
		progressDialog.setMessage("");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The keyboard is hidden only on the first touch of a gesture. It also needs a focused
		// view with a window token, because hideSoftInputFromWindow requires that token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	public void requestCode(HashMap<String, Object> params) {
		// No request is sent while the countdown runs, so repeated taps cannot ask for several
		// codes.
		if (countDownTimer == null) {
			BsHttpRequest.post("http://api.service.example:9081/ZHSHInt/usermgt.do",
					params, new WebResponseHandler(this, false) {
						@Override
						public void onErrorResult(boolean isCache) {
							super.onErrorResult(isCache);
							showToast(getString(R.string.failure_network));
						}

						@Override
						public void onJsonObjectResult(JSONObject response,boolean isCache) {
							try {
								if (response.getInt("state") == 1) {
									// Any older timer is cancelled before a new one is built, so
									// two timers never write to the same button.
									if (countDownTimer != null) {
										countDownTimer.cancel();
									}
									// Runs for 300000 ms with a tick every 1000 ms. With 125000 ms
									// left, totalSeconds is 125, giving 2 minutes and 5 seconds.
									// The label is 2, the minute string, 5 and the seconds string.
									// With exactly 120000 ms left, the seconds part is dropped.
									countDownTimer = new CountDownTimer(300000, 1000) {
										@Override
										public void onTick(long millisUntilFinished) {
											String time;
											long totalSeconds = millisUntilFinished / 1000;
											long seconds = totalSeconds % 60;
											if (seconds == 0) {
												time = totalSeconds / 60
														+ getString(R.string.minute);
											} else {
												time = totalSeconds / 60
														+ getString(R.string.minute)
														+ seconds
														+ getString(R.string.mill);
											}
											getCodeButton.setText(time);
											getCodeButton.setClickable(false);
										}

										@Override
										public void onFinish() {
											// When the countdown ends, the button gets its
											// original label back, becomes clickable and takes the
											// green background. Clearing the timer field lets
											// requestCode send again.
											getCodeButton
													.setText(R.string.register_text_key);
											getCodeButton.setClickable(true);
											getCodeButton
													.setBackgroundResource(R.drawable.srounded_bg_green);
											countDownTimer = null;
										}
									};
									countDownTimer.start();
								} else {
									if (!isCache) {
										showToast(response.getString("message"));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(getString(R.string.failure_request));
							}
						}

					});
		}
	}

	public void verifyCode(HashMap<String, Object> params) {
		progressDialog.setMessage(getString(R.string.loading_checking));
		progressDialog.show();
		BsHttpRequest.post("http://api.service.example:9081/ZHSHInt/usermgt.do",
				params, new WebResponseHandler(this, false) {
					@Override
					public void onFinish(boolean isCache) {
						progressDialog.cancel();
					}

					@Override
					public void onErrorResult(boolean isCache) {
						// A network error shows a toast only for a live result; cached results are
						// ignored.
						if (!isCache) {
							showToast(getString(R.string.failure_network));
						}
					}

					@Override
					public void onJsonObjectResult(JSONObject response,boolean isCache) {
						try {
							if (response.getInt("state") == 1) {
								intent = new Intent(VerifyNumberActivity.this,
										ForgetPwdActivity.class);
								// The number and code are the values read in the latest onClick,
								// so ForgetPwdActivity receives what was in the fields when next
								// was tapped.
								intent.putExtra("number", phoneNumber);
								intent.putExtra("code", identifyingCode);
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
		phoneNumber = phoneEdit.getText().toString();
		identifyingCode = codeEdit.getText().toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		switch (v.getId()) {
		case R.id.back:

			finish();

			break;
		case R.id.get_identifying_code:
			// A valid number is sent with type 2 and the getCaptcha action. An invalid one gets
			// one toast for an empty field and a different toast for a malformed number.
			if (isPhoneNumberValid(phoneNumber)) {
				params.put("act", "getCaptcha");
				params.put("type", 2);
				params.put("mobile", phoneNumber);
				requestCode(params);
			}  else {
				if (phoneNumber.equals("")) {
					showToast(getString(R.string.null_phone_number));
					break;
				} else {
					showToast(getString(R.string.wrong_phone_number));
					break;
				}
			}
			break;
		case R.id.forget_pwd_next:
			// The next button sends whatever is in the fields without local checks, so the server
			// decides whether the number and code are valid.
			params.put("act", "isCaptcha");
			params.put("captcha", identifyingCode);
			params.put("mobile", phoneNumber);
			verifyCode(params);
			break;
		}
	}

	//判断电话号码格式
	private boolean isPhoneNumberValid(String str) {
		// matches() requires the whole string to match, so a valid number is exactly 11 digits
		// starting with 1. "12345678901" passes, while a 10-digit string or one with spaces fails.
		Pattern p = Pattern.compile("1[0-9]{10}");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	@Override
	public void finish() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.finish();
	}
}
