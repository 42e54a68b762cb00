/*
 * Runs the seller's main screen: a side menu from ResideMenu whose entries swap one of four lazily
 * created fragments into a single container, plus a logout confirmation and back-key handling. A
 * menu tap goes through getFragmentForView, which both picks the fragment and records the tap in
 * selectedView. showFragment then replaces the container content, and onClick recolours the
 * entries. Other code can route an Intent into the home fragment's tabs with dispatchToFragment,
 * which posts two chained handler messages so the home fragment is shown before navigateToTab
 * runs. Web bridges registered through addWebBridge are destroyed together with the activity.
 */
package com.lz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleno.base.AppProgressDialog;
import com.belleno.base.BaseFragmentActivity;
import com.belleno.view.ResideMenu;
import com.lz.lzseller.R;
import com.lz.util.WebViewJsBridge;

import java.util.ArrayList;

import com.belleno.sqlite.dbclass.DatabaseHelper;
import unnamed.SellerDao;

public class IndexActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private ResideMenu menu;
    private AlertDialog logoutDialog;
    private TextView tvLogout, tvBill, tvAppreciation, tvAccountManage;
    private LinearLayout menuContainer, linearMain, linearSupermarket;
    /**
     * Entry treated as home; set in onCreate to the supermarket row, and the back key returns to
     * it before doing anything else.
     */
    private View defaultView = null;
    /**
     * Entry whose fragment is currently shown, compared by reference. It is null until the first
     * getFragmentForView call.
     */
    private View selectedView = null;
    /**
     * Each fragment is created on first selection and then reused, so one instance serves every
     * later switch back to its entry.
     */
    private Fragment supermarketFragment, billFragment, appreciationFragment,
            accountFragment;
    private AppProgressDialog loadingDialog;
    /**
     * Filled by addWebBridge; every non-null entry gets destroy() in onDestroy.
     */
    private ArrayList<WebViewJsBridge> webBridges = new ArrayList<WebViewJsBridge>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
        // initMenu must come first: it inflates the menu and assigns linearSupermarket, which is
        // still null before this call.
        initMenu();

        initLogoutDialog();
        defaultView = linearSupermarket;
        // selectedView is null here, so the home fragment is returned and the supermarket row
        // becomes selected; its background is not highlighted because onClick is not involved.
        showFragment(getFragmentForView(defaultView));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the presence of a jsonStr extra matters, not its value; such an intent sends type 1
        // to the home fragment with a fixed page url and empty paras and callback.
        if (intent != null) {
            String jsonStr = intent.getStringExtra("jsonStr");
            if (jsonStr != null) {
                Intent _intent = new Intent();
                _intent.putExtra("url", "http://203.0.113.10/seller/index.html");
                _intent.putExtra("paras", "");
                _intent.putExtra("callback", "");
                dispatchToFragment(1, _intent);
            }
        }
    }

    private void initMenu() {
        menu = new ResideMenu(this);
        menu.attachToActivity(this, true);
        menu.setMenuListener(new ResideMenu.MenuListener() {
            @Override
            public void onMenuOpened() {

            }

            @Override
            public void onMenuClosed() {

            }
        });

        loadingDialog = new AppProgressDialog(this);
        loadingDialog.setMessage("");

        // Right-direction swiping is turned off, and every entry below is inflated into the left
        // menu layout.
        menu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        menu.setBackground(R.drawable.index_right_bg);
        LayoutInflater mInflater = LayoutInflater.from(this);
        menuContainer = menu.getLeftMenuLayout();
        // When inflate is given a parent, it attaches the layout to menuContainer and returns that
        // container, so the lookups below search inside it.
        View convertView = mInflater.inflate(R.layout.index_left_menu,
                menuContainer);
        linearMain = (LinearLayout) convertView
                .findViewById(R.id.lz_main_linear);
        // All entries share this activity as their listener; onClick tells them apart by view or
        // id.
        linearMain.setOnClickListener(this);

        tvBill = (TextView) convertView.findViewById(R.id.lz_bill_tv);
        tvBill.setOnClickListener(this);
        tvAppreciation = (TextView) convertView
                .findViewById(R.id.lz_appreciation_service_tv);
        tvAppreciation.setOnClickListener(this);

        linearSupermarket = (LinearLayout) convertView
                .findViewById(R.id.lz_supermarket_linear);
        linearSupermarket.setOnClickListener(this);

        tvLogout = (TextView) convertView.findViewById(R.id.lz_logout_tv);
        tvLogout.setOnClickListener(this);

        tvAccountManage = (TextView) convertView
                .findViewById(R.id.lz_account_manage_tv);
        tvAccountManage.setOnClickListener(this);

    }

    private void initLogoutDialog() {
        // Built once and reused. Confirming dismisses it, deletes every stored seller row, calls
        // app.logout(), opens the login screen and finishes this activity; the other button only
        // dismisses it.
        logoutDialog = new AlertDialog.Builder(IndexActivity.this)
                .setTitle(R.string.logout)
                .setMessage(R.string.person_login_check)
                .setPositiveButton(R.string.Negative,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                                SellerDao dao = new SellerDao(new DatabaseHelper(
                                        IndexActivity.this));
                                dao.deleteAll();
                                app.logout();
                                Intent intent = new Intent(IndexActivity.this,
                                        MyLoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                .setNegativeButton(R.string.Positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The menu receives every touch first, and its return value becomes the result;
        // super.dispatchTouchEvent is not called here.
        return menu.dispatchTouchEvent(ev);
    }

    /**
     * Maps a menu entry to its fragment, creating it on first use. It returns null for entries
     * without a fragment (main row, logout) and for the entry already selected, and showFragment
     * treats null as "leave the container alone". Example: at start selectedView is the
     * supermarket row; tapping bill returns billFragment and moves selectedView to tvBill; tapping
     * bill again returns null.
     */
    private Fragment getFragmentForView(View view) {
        Fragment fragment = null;
        if (view == linearSupermarket) {
            if (supermarketFragment == null) {
                supermarketFragment = new HomeFragment();
            }
            fragment = supermarketFragment;
        } else if (view == tvBill) {
            if (billFragment == null) {
                billFragment = new BillManageFragment();
            }
            fragment = billFragment;
        } else if (view == tvAppreciation) {
            if (appreciationFragment == null) {
                appreciationFragment = new AppreciationServiceFragment();
            }
            fragment = appreciationFragment;
        } else if (view == tvAccountManage) {
            if (accountFragment == null) {
                accountFragment = new AccountFragment();
            }
            fragment = accountFragment;
        }
        // Selection only moves for entries that have a fragment, so tapping logout or the main row
        // leaves selectedView unchanged.
        if (fragment != null) {
            if (selectedView == view) {
                fragment = null;
            } else {
                selectedView = view;
            }
        }

        return fragment;
    }

    @Override
    public void onClick(View view) {
        // The fragment swap and the menu close happen for every entry before the id switch. The
        // switch then highlights the tapped entry and resets the other three to white; the main
        // row has no case and only closes the menu.
        showFragment(getFragmentForView(view));
        menu.closeMenu();
        switch (view.getId()) {
            case R.id.lz_supermarket_linear:
                tvAppreciation.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                linearSupermarket.setBackgroundColor(getResources().getColor(
                        R.color.index_right_click_bg));
                tvBill.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                tvAccountManage.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                break;
            case R.id.lz_bill_tv:
                tvAppreciation.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                linearSupermarket.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                tvBill.setBackgroundColor(getResources().getColor(
                        R.color.index_right_click_bg));
                tvAccountManage.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                break;
            case R.id.lz_appreciation_service_tv:
                tvAppreciation.setBackgroundColor(getResources().getColor(
                        R.color.index_right_click_bg));
                linearSupermarket.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                tvBill.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                tvAccountManage.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                break;
            case R.id.lz_account_manage_tv:
                tvAccountManage.setBackgroundColor(getResources().getColor(
                        R.color.index_right_click_bg));
                linearSupermarket.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                tvBill.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                tvAppreciation.setBackgroundColor(getResources().getColor(
                        R.color.bg_color_white));
                break;
            // Logout leaves selectedView and all entry colours as they were.
            case R.id.lz_logout_tv:
                logoutDialog.show();
                break;
        }
    }

    /**
     * Created by the default constructor while the activity is built on the main thread, so
     * messages are handled on the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows home first and then posts message 10 with the same payload instead of
                // calling navigateToTab directly. This lets the commit queued by showFragment run
                // first. If home is already selected, no transaction happens, but message 10 is
                // still sent.
                case 0:
                    showFragment(getFragmentForView(linearSupermarket));
                    Message message = new Message();
                    message.what = 10;
                    message.obj = msg.obj;
                    handler.sendMessage(message);
                    break;
                case 10:
                    // The payload is the Object[]{type, intent} built in dispatchToFragment. The
                    // cast on supermarketFragment holds because case 0 always runs
                    // getFragmentForView(linearSupermarket), which creates it if needed.
                    Object[] objs = (Object[]) msg.obj;
                    int type = (Integer) objs[0];
                    Intent intent = (Intent) objs[1];
                    ((HomeFragment) supermarketFragment).navigateToTab(
                            type, intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only types 0, 1 and 2 are forwarded; other values are dropped silently. The call only queues
     * a message, so navigation happens after the caller returns.
     */
    public void dispatchToFragment(int type, Intent intent) {
        switch (type) {
            case 0:
            case 1:
            case 2: {
                Message message = new Message();
                message.what = 0;
                message.obj = new Object[]{type, intent};
                handler.sendMessage(message);
            }
            break;
        }
    }

    private void showFragment(Fragment targetFragment) {
        // A null target means no change; the menu's ignored-view list is cleared only when a real
        // replacement takes place.
        if (targetFragment != null) {
            menu.clearIgnoredViews();
            getSupportFragmentManager().beginTransaction().replace(R.id.index_fragment, targetFragment, "fragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
    }

    /**
     * Returns the menu created in initMenu; it is null before onCreate.
     */
    public ResideMenu getResideMenu() {
        return menu;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in three steps. Away from home, it calls onClick(defaultView), which
        // also recolours and closes the menu. On home with the menu open, it closes the menu.
        // Otherwise it starts the home-screen intent, which moves the app to the background
        // instead of finishing. Back always returns true.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedView != defaultView) {
                onClick(defaultView);
            } else if (menu.isOpened()) {
                menu.closeMenu();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivityWithAnim(intent, false);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void addWebBridge(WebViewJsBridge bridge) {
        webBridges.add(bridge);
    }

    @Override
    public void onDestroy() {
        WebViewJsBridge bridge;
        int len = webBridges.size();
        // Bridges are destroyed before super.onDestroy; the list itself is not cleared.
        for (int i = 0; i < len; i++) {
            bridge = webBridges.get(i);
            if (bridge != null) {
                bridge.destroy();
            }

        }
        super.onDestroy();
    }

}
