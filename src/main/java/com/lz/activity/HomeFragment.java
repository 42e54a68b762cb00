/*
 * Hosts three web pages (goods, job and order) behind three radio tabs, each driven by its own
 * WebViewJsBridge and progress bar. onCreateView inflates the layout once, and initViews wires the
 * views. It loads the job page at once and hands all three bridges to IndexActivity. A user click
 * goes through onClick to switchTab with validateUrl true. navigateToTab lets the activity pick a
 * tab by index and load a URL taken from an Intent.
 */
package com.lz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belleno.view.ResideMenu;
import com.lz.lzseller.R;
import com.lz.util.WebViewJsBridge;

/**
 * 首页Fragment
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private IndexActivity indexActivity;
    private ImageView slideSlipImage;
    private WebView goodsWebView, jobWebView, orderWebView;
    private ProgressBar goodsProgress, jobProgress, orderProgress;
    private RadioButton goodsRadio, jobRadio, orderRadio;
    /**
     * Each bridge pairs one web view with its progress bar. All page loads in this class go
     * through these bridges rather than the web views directly.
     */
    private WebViewJsBridge goodsHelper, jobHelper, orderHelper;
    private TextView titleText, supermarketText, numberText;
    /**
     * Written only in switchTab, where the tab's current URL is read just for the blank-page
     * check.
     */
    private String goodsUrl, jobUrl, orderUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same reuse pattern as the other fragments. A cached rootView is detached from its old
        // parent before being returned again.
        if (rootView == null) {
            indexActivity = (IndexActivity) getActivity();
            rootView = inflater.inflate(R.layout.lz_home_fragment, container, false);
            initViews();
        } else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {

        titleText = (TextView) rootView.findViewById(R.id.center_title_tv);

        goodsRadio = (RadioButton) rootView.findViewById(R.id.lz_goods_rb);
        goodsRadio.setOnClickListener(this);
        jobRadio = (RadioButton) rootView.findViewById(R.id.lz_job_rb);
        jobRadio.setOnClickListener(this);
        orderRadio = (RadioButton) rootView.findViewById(R.id.lz_order_rb);
        orderRadio.setOnClickListener(this);

        slideSlipImage = (ImageView) rootView.findViewById(R.id.left_slide_slip);
        slideSlipImage.setOnClickListener(this);

        goodsWebView = (WebView) rootView.findViewById(R.id.lz_goods_webview);
        goodsWebView.setOnClickListener(this);
        goodsProgress = (ProgressBar) rootView.findViewById(R.id.lz_goods_webview_progress);
        goodsHelper = new WebViewJsBridge(indexActivity, goodsWebView, goodsProgress);

        jobWebView = (WebView) rootView.findViewById(R.id.lz_job_webview);
        jobWebView.setOnClickListener(this);
        jobProgress = (ProgressBar) rootView.findViewById(R.id.lz_job_webview_progress);
        jobHelper = new WebViewJsBridge(indexActivity, jobWebView, jobProgress);

        
        orderWebView = (WebView) rootView.findViewById(R.id.lz_order_webview);
        orderWebView.setOnClickListener(this);
        orderProgress = (ProgressBar) rootView.findViewById(R.id.lz_order_webview_progress);
        orderHelper = new WebViewJsBridge(indexActivity, orderWebView, orderProgress);

        // 超市信息
        supermarketText = (TextView) rootView.findViewById(R.id.lz_main_supermarket);
        numberText = (TextView) rootView.findViewById(R.id.lz_main_number_tv);

        // Only the job page is loaded here. The goods and order web views stay empty until their
        // tab is first opened through onClick, where the null or about:blank check loads their
        // default page.
        jobHelper.loadUrl("http://203.0.113.10/lzseller/index.html", null, null);
        indexActivity.addWebBridge(goodsHelper);
        indexActivity.addWebBridge(orderHelper);
        indexActivity.addWebBridge(jobHelper);
    }

    /**
     * Maps tabIndex 0 to order, 1 to job and 2 to goods, which is not the field order. Any other
     * index does nothing. The intent must be non-null and onCreateView must already have run, or
     * the views are null. Example: tabIndex 1 checks jobRadio, shows the job web view, and calls
     * jobHelper.loadUrl with the extras url, callback and paras.
     */
    public void navigateToTab(int tabIndex, Intent intent) {

    	String paras = intent.getStringExtra("paras");
        String myUrl = intent.getStringExtra("url");
        String callback = intent.getStringExtra("callback");
        if (tabIndex == 0) {
        	// setChecked does not fire the click listener, so switchTab is called explicitly. It
        	// gets validateUrl false so the default page is not loaded just before the requested
        	// URL.
        	orderRadio.setChecked(true);
        	switchTab(orderRadio, false);
        	orderHelper.loadUrl(myUrl, callback, paras);
        } else if (tabIndex == 1) {
        	jobRadio.setChecked(true);
        	switchTab(jobRadio, false);
        	jobHelper.loadUrl(myUrl, callback, paras);
        } else if (tabIndex == 2) {
        	goodsRadio.setChecked(true);
        	switchTab(goodsRadio, false);
        	goodsHelper.loadUrl(myUrl, callback, paras);
        }
    }

    @Override
    public void onClick(View v) {
        // Radio taps and the slide image come through here with validateUrl true. Ids that
        // switchTab does not list are ignored.
        switchTab(v, true);
    }

    /**
     * Switches the visible tab. For a tab id it colors the chosen radio my_green and the other two
     * home_tab_txt_color, sets the title, and shows only that tab's web view. With validateUrl it
     * also loads the tab's default page when the view has none yet.
     */
    public void switchTab(View v, boolean validateUrl) {
        switch (v.getId()) {
            case R.id.left_slide_slip:
                indexActivity.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
                break;
            case R.id.lz_goods_rb:
                goodsRadio.setTextColor(indexActivity.getResources().getColor(R.color.my_green));
                jobRadio.setTextColor(indexActivity.getResources().getColor(R.color.home_tab_txt_color));
                orderRadio.setTextColor(indexActivity.getResources().getColor(R.color.home_tab_txt_color));

                // The goods and order titles reuse the radio label, while the job title comes from
                // the huisheng string resource.
                titleText.setText(goodsRadio.getText().toString());
                goodsWebView.setVisibility(View.VISIBLE);
                jobWebView.setVisibility(View.GONE);
                orderWebView.setVisibility(View.GONE);

                // Only the two hidden tabs' progress bars are hidden. The visible tab's bar is
                // left to its bridge.
                jobProgress.setVisibility(View.GONE);
                orderProgress.setVisibility(View.GONE);

                // The default page is loaded only if the web view never loaded (getUrl returns
                // null) or shows about:blank. A page already open, for example one set by
                // navigateToTab, is kept on later taps.
                if (validateUrl) {
                    goodsUrl = goodsWebView.getUrl();
                    if (goodsUrl == null || goodsUrl.equals("about:blank"))
                        goodsHelper.loadUrl("http://203.0.113.10/lzseller/goods.html", null, null);
                }
                break;
            case R.id.lz_job_rb:
                goodsRadio.setTextColor(indexActivity.getResources().getColor(R.color.home_tab_txt_color));
                jobRadio.setTextColor(indexActivity.getResources().getColor(R.color.my_green));
                orderRadio.setTextColor(indexActivity.getResources().getColor(R.color.home_tab_txt_color));

                titleText.setText(indexActivity.getString(R.string.huisheng));
                jobWebView.setVisibility(View.VISIBLE);
                goodsWebView.setVisibility(View.GONE);
                orderWebView.setVisibility(View.GONE);

                goodsProgress.setVisibility(View.GONE);
                orderProgress.setVisibility(View.GONE);

                if (validateUrl) {
                    jobUrl = jobWebView.getUrl();
                    if (jobUrl == null || jobUrl.equals("about:blank"))
                        jobHelper.loadUrl("http://203.0.113.10/lzseller/index.html", null, null);
                }
                break;
            case R.id.lz_order_rb:
                goodsRadio.setTextColor(indexActivity.getResources().getColor(R.color.home_tab_txt_color));
                jobRadio.setTextColor(indexActivity.getResources().getColor(R.color.home_tab_txt_color));
                orderRadio.setTextColor(indexActivity.getResources().getColor(R.color.my_green));

                titleText.setText(orderRadio.getText().toString());
                orderWebView.setVisibility(View.VISIBLE);
                goodsWebView.setVisibility(View.GONE);
                jobWebView.setVisibility(View.GONE);

                goodsProgress.setVisibility(View.GONE);
                jobProgress.setVisibility(View.GONE);

                if (validateUrl) {
                    orderUrl = orderWebView.getUrl();
                    if (orderUrl == null || orderUrl.equals("about:blank"))
                        orderHelper.loadUrl("http://203.0.113.10/lzseller/order.html", null, null);
                }
                break;
        }
    }
}
