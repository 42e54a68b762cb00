/*
 * Shows an order detail page in a WebView through WebViewJsBridge, using the url, paras and
 * callback extras of the starting intent. If url is missing or empty, it falls back to a fixed
 * order page. The header's right button asks the page to run its sendOrder function, and finish()
 * blanks the WebView before the activity closes.
 */
package com.lz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleno.base.BaseActivity;
import com.lz.lzseller.R;
import com.lz.util.WebViewJsBridge;

public class LzOrderDetailActivity extends BaseActivity {

    private String params;
    private AlertDialog deliveryDialog;
    private String url;
    private String callback;
    private WebView webView;
    private WebViewJsBridge webViewHelper;
    private ProgressBar progressBar;
    private ImageView backButton;
    private TextView tvTitle, tvRight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lz_order);
        initViews();
        initDeliveryDialog();

    }

    private void initViews() {
        Intent intent = getIntent();
        params = intent.getStringExtra("paras");
        url = intent.getStringExtra("url");
        callback = intent.getStringExtra("callback");
        // Both null and empty url fall back to the fixed page; paras and callback pass on as
        // given, possibly null.
        if (url == null || url.equals("")) {
            url = "http://203.0.113.10/seller/orderdesc.html";
        }

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.lz_order_title);
        tvTitle.setText(getString(R.string.order_detail));
        tvRight = (TextView) findViewById(R.id.lz_order_right);
        tvRight.setText(getString(R.string.delivery));
        tvRight.setBackgroundColor(getResources().getColor(R.color.black));
        // setPadding takes raw pixels, so this inset does not scale with screen density.
        tvRight.setPadding(30, 10, 30, 10);
        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the page's sendOrder with an empty argument; nothing on this side waits for
                // its result.
                webViewHelper.loadJs("sendOrder", "");
            }
        });

        webView = (WebView) findViewById(R.id.lz_order_webview);
        progressBar = (ProgressBar) findViewById(R.id.lz_order_progress);
        // The right button's click handler dereferences webViewHelper, so it must exist before any
        // tap, which this assignment inside onCreate ensures.
        webViewHelper = new WebViewJsBridge(this, webView, progressBar);
        webViewHelper.loadUrl(url, callback, params);
    }

    private void initDeliveryDialog() {
        // Confirming opens IndexActivity and finishes this screen; the other button only
        // dismisses.
        deliveryDialog = new AlertDialog.Builder(LzOrderDetailActivity.this)
                .setTitle(R.string.delivery)
                .setMessage(R.string.delivery_success)
                .setPositiveButton(R.string.Negative, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(LzOrderDetailActivity.this, IndexActivity.class);
                        startActivity(intent);
                        finish();
                    }

                })
                .setNegativeButton(R.string.Positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
    }

    @Override
    public void finish() {
        // Loading about:blank replaces the current page, which stops its scripts before the
        // activity closes. The null check covers a finish before initViews assigned the view.
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        super.finish();
    }

}
