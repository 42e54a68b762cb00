/*
 * Lets a seller sign in with phone and password. validateInput checks network and empty fields.
 * login then waits for a device registration id, posts the credentials with it, and on success
 * stores the returned seller, replaces the local seller table with it, opens IndexActivity and
 * posts a login event. Tapping either field plays a one-time animation that moves the background
 * and form up and shrinks the title image. Back must be pressed twice within two seconds to leave
 * the app; exitPending and exitTimer track this.
 */
package com.lz.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleno.base.AppProgressDialog;
import com.belleno.base.BaseActivity;
import com.belleno.client.ResultCallback;
import com.lz.application.EventNames;
import com.lz.lzseller.R;
import com.lz.sqlite.pojo.SellerPojo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import unnamed.BsHttpRequest;
import com.belleno.sqlite.dbclass.DatabaseHelper;
import unnamed.JsonUtils;
import unnamed.SellerDao;
import unnamed.WebResponseHandler;

public class MyLoginActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout loginTop;
    private InputMethodManager inputMethodManager;
    private EditText editPhone, editPassword;
    private Button loginButton;
    /**
     * Copied from the fields on each login press; the request callback reads them later, so they
     * always hold the latest press.
     */
    private String phone, password;
    private TextView forgetPwdText, contactText, tvHeader;
    private AppProgressDialog loadingDialog;
    /**
     * Reused by both the call and the forgot-password actions; each click overwrites it.
     */
    private Intent intent;
    private LinearLayout loginLinear;
    private ImageView phoneIcon, pwdIcon, clearPhoneButton, titleImage,
            bgImage, showPwdButton, hidePwdButton;
    private View phoneLine, pwdLine;
    /**
     * Set when the intro animation starts and never reset, so it plays at most once per activity
     * instance.
     */
    private boolean animationStarted = false;
    /**
     * True for the two seconds after a first back press; a TimerTask clears it on the timer's own
     * thread.
     */
    private boolean exitPending = false;
    private Timer exitTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lz_user_login);
        initViews();
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loginTop = (RelativeLayout) findViewById(R.id.lz_login_top);

        editPhone = (EditText) findViewById(R.id.login_edit_phone);
        editPhone.setOnClickListener(this);

        editPassword = (EditText) findViewById(R.id.login_edit_pwd);
        editPassword.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.user_to_login);
        loginButton.setOnClickListener(this);
        clearPhoneButton = (ImageView) findViewById(R.id.clear_phone_edit);
        clearPhoneButton.setOnClickListener(this);

        forgetPwdText = (TextView) findViewById(R.id.login_forget_pwd);
        forgetPwdText.setOnClickListener(this);

        phoneLine = findViewById(R.id.lz_phone_line);
        phoneIcon = (ImageView) findViewById(R.id.lz_login_phone);
        pwdIcon = (ImageView) findViewById(R.id.lz_login_pwd);
        pwdLine = findViewById(R.id.lz_pwd_line);
        titleImage = (ImageView) findViewById(R.id.lz_login_title);
        contactText = (TextView) findViewById(R.id.lz_contact_lz);
        contactText.setOnClickListener(this);

        loginLinear = (LinearLayout) findViewById(R.id.login_linear);

        showPwdButton = (ImageView) findViewById(R.id.lz_show_pwd);
        showPwdButton.setOnClickListener(this);
        hidePwdButton = (ImageView) findViewById(R.id.lz_close_pwd);
        hidePwdButton.setOnClickListener(this);

        bgImage = (ImageView) findViewById(R.id.lz_login_bg);

        // Focus moves from one field to the other, so at most one icon and underline pair shows
        // the highlight colour at a time.
        editPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneIcon.setImageResource(R.drawable.lz_phone_select);
                    phoneLine.setBackgroundColor(getResources().getColor(
                            R.color.huisheng));
                } else {
                    phoneIcon.setImageResource(R.drawable.lz_phone);
                    phoneLine.setBackgroundColor(getResources().getColor(
                            R.color.font_color_gray));
                }
            }
        });

        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdIcon.setImageResource(R.drawable.lz_pwd_select);
                    pwdLine.setBackgroundColor(getResources().getColor(
                            R.color.huisheng));
                } else {
                    pwdIcon.setImageResource(R.drawable.lz_pwd);
                    pwdLine.setBackgroundColor(getResources().getColor(
                            R.color.font_color_gray));
                }
            }
        });

        loadingDialog = new AppProgressDialog(this);
        loadingDialog.setMessage("");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches no view consumed, so tapping empty space
        // hides the keyboard while taps on the fields do not.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Checks network, empty phone, then empty password in that order, and shows only the first
     * failing message. name must not be null, which holds here because getText().toString() never
     * returns null; a null pwd passes.
     */
    private boolean validateInput(String name, String pwd) {
        boolean ret = true;
        if (!appManager.isNetworkAvailable()) {
            showToast(getString(R.string.failure_request));
            ret = false;
        } else if (name.equals("")) {
            showToast(getString(R.string.null_login_id));
            ret = false;
        } else if (pwd != null && pwd.equals("")) {
            showToast(getString(R.string.null_pwd));
            ret = false;
        }
        return ret;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_edit_phone:
            case R.id.login_edit_pwd:
                // All animators start together and run 1000 ms. bgImage fades to alpha 0 while
                // moving up, loginLinear moves to -150 px, and the title moves to -50 px. The
                // title's scale keyframes 1, 1, 0.8 are evenly spaced, so it stays full size for
                // the first 500 ms and then shrinks to 0.8 by 1000 ms.
                if (animationStarted == false) {
                    animationStarted = true;
                    PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(
                            "alpha", 0);
                    PropertyValuesHolder p2 = PropertyValuesHolder
                            .ofFloat(
                                    "TranslationY",
                                    0 - bgImage.getLayoutParams().height);
                    ObjectAnimator.ofPropertyValuesHolder(bgImage, p1, p2)
                            .setDuration(1000).start();
                    ObjectAnimator.ofFloat(bgImage, "TranslationY",
                            new float[]{-80}).setDuration(1000).start();
                    ObjectAnimator.ofFloat(loginLinear, "TranslationY",
                            new float[]{-150}).setDuration(1000).start();

                    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(
                            "scaleX", 1, 1, 0.8f);
                    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(
                            "scaleY", 1, 1, 0.8f);
                    PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat(
                            "TranslationY", new float[]{-50});
                    ObjectAnimator.ofPropertyValuesHolder(titleImage, translationYHolder,
                            scaleXHolder, scaleYHolder).setDuration(1000).start();

                }
                break;
            case R.id.clear_phone_edit:
                editPhone.setText("");
                break;
            case R.id.lz_close_pwd:
                // The two eye icons act as one toggle. Tapping the closed one shows the open one
                // and switches the field to visible text; lz_show_pwd below does the reverse.
                showPwdButton.setVisibility(View.VISIBLE);
                hidePwdButton.setVisibility(View.GONE);
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case R.id.lz_show_pwd:
                hidePwdButton.setVisibility(View.VISIBLE);
                showPwdButton.setVisibility(View.GONE);
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case R.id.user_to_login:
                // Read fresh from the fields on every press and validated before any request is
                // made.
                phone = editPhone.getText().toString();
                password = editPassword.getText().toString();
                if (validateInput(phone, password)) {
                    login();
                }
                break;
            case R.id.lz_contact_lz:
                intent = new Intent();
                // ACTION_CALL places the call directly without the dialer screen and needs the
                // CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:4000000000"));
                startActivity(intent);
                break;
            case R.id.login_forget_pwd:
                intent = new Intent(MyLoginActivity.this,
                        VerifyNumberActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The request needs the device registration id. If it is already known, the callback runs at
     * once on this thread; otherwise it is registered with listenOnce and runs when the token
     * event arrives. The loading dialog opens first and only closes in onFinish, so it stays up
     * while waiting for the token.
     */
    public void login() {
        /*登录*/
        loadingDialog.setMessage(getString(R.string.login_success));
        loadingDialog.show();

        ResultCallback<Boolean> listener = new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean obj) {
                // Request body: action name, client type, the typed phone and password, and the
                // registration id.
                final HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("act", "userlogin");
                params.put("clienttype", "android");
                params.put("mobile", phone);
                params.put("password", password);
                params.put("device_token", appManager.registrationId);
                BsHttpRequest.post("http://api.example:9081/ZHSHInt/usermgt.do",
                        params, new WebResponseHandler(MyLoginActivity.this, false) {

                            @Override
                            public void onFinish(boolean isCache) {
                                loadingDialog.cancel();

                            }

                            @Override
                            public void onErrorResult(boolean isCache) {
                                // A failure toast appears only when isCache is false.
                                if (!isCache) {
                                    showToast(getString(R.string.failure_network));
                                }

                            }

                            @Override
                            public void onJsonObjectResult(JSONObject response,
                                                           boolean isCache) {
                                try {
                                    // Only state 1 counts as success; any other state shows the
                                    // response's message field. Success reads the first element of
                                    // data, so an empty array throws and ends up in the catch
                                    // below.
                                    if (response.getInt("state") == 1) {
                                        appManager.currentSeller = JsonUtils.parseJsonObjectInstance(
                                                response.getJSONArray("data").getJSONObject(0),
                                                new SellerPojo());
                                        /*将密码信息保存*/
                                        appManager.currentSeller.setSeller_pwd(password);

                                        /*清空seller表，并将当前登录对象存入表中*/
                                        SellerDao dao = new SellerDao(
                                                new DatabaseHelper(
                                                        MyLoginActivity.this));
                                        // After these two calls the table holds exactly one row,
                                        // the seller just logged in.
                                        dao.deleteAll();
                                        dao.insert(appManager.currentSeller);
                                        Intent intent = new Intent(
                                                MyLoginActivity.this,
                                                IndexActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("VIEW", "home");
                                        intent.putExtras(bundle);
                                        // setResult hands the same intent back to any caller that
                                        // started this screen for a result.
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                        startActivity(intent);
                                        // Listeners receive the same currentSeller object that was
                                        // just written to the table.
                                        appManager.helper.post(
                                                EventNames.EVENT_USER_LOGIN,
                                                appManager.currentSeller
                                        );
                                    } else {
                                        if (!isCache) {
                                            showToast(response.getString("message"));
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any missing field, parse failure or database error lands
                                    // here and shows the generic request-failure toast.
                                    e.printStackTrace();
                                    if (!isCache) {
                                        showToast(getString(R.string.failure_request));
                                    }
                                }

                            }
                        });

            }

        };

        // Null and empty both count as "no id yet" and defer the request until the token event.
        if (appManager.registrationId != null && !appManager.registrationId.equals(""))
            listener.onResult(true);
        else
            appManager.helper.listenOnce(EventNames.EVENT_UMENG_TOKEN, listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a hint and arms exitPending for 2000 ms; a second press
        // within that window calls exitApp. Other keys are not passed to super, and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending == false) {
                exitPending = true;
                showToast(getString(R.string.login_exit));
                exitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            } else {
                appManager.exitApp();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops any pending reset task and ends the timer's background thread.
        exitTimer.cancel();
        super.onDestroy();
    }

}
