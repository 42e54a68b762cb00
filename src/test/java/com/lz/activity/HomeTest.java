/*
 * Exercises the seller home screen under Robolectric: the side menu and its fragments, the three
 * home tabs and their WebViews, the bill and added-service screens, and the JavaScript bridge the
 * pages call. Each test saves a seller and launches through the splash into IndexActivity, then
 * clicks views and lets 400 ms of looper time pass. Page loads are faked by reading the shadow
 * WebView's last loaded URL and calling its client's onPageFinished by hand. Bridge messages go
 * straight to the object registered as the JavaScript interface. The saved seller's userid 1001
 * appears in every page callback checked here.
 */
package com.lz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lz.lzseller.R;
import com.lz.util.PickerView;
import com.lz.util.WebViewJsBridge;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home screen and side menu, home tabs, bills, added services and the web pages' bridge. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Screens {
	/**
	 * Base of the page host; every page URL is checked as this prefix plus a path.
	 */
	private static final String PAGES = "http://203.0.113.10/";

	/** A saved seller, then the launcher: the splash opens the home screen. */
	private IndexActivity home() {
		// The seller is saved before launch, so the splash opens the home screen and the pages get
		// its userid.
		saveSeller();
		return launch(IndexActivity.class);
	}

	/** Clicks the view and lets its animations run. */
	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// 400 ms of looper time lets menu and fragment animations end, so later visibility and
		// color checks see their final state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private void back(Activity a) {
		// Only a key-down is dispatched, with no key-up, so the activity's back handling must act
		// on the down event for these tests to pass.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	/** What the WebView was last told to load: a page, or the script the app runs in it. */
	private static String page(WebView w) {
		// Null until something is loaded; the tab checks use that to spot a tab that has never
		// loaded.
		return shadowOf(w).getLastLoadedUrl();
	}

	/** The WebView reports its page loaded, as it does when the page has come. */
	private static String loaded(WebView w) {
		// onPageFinished makes the app run its callback script, so the returned URL is that
		// script, such as javascript:initPage({"userid":"1001"}); for the job page.
		shadowOf(w).getWebViewClient().onPageFinished(w, page(w));
		return page(w);
	}

	/** The bridge as the page sees it: the object behind window._lzseller. */
	private void send(WebView w, String json) {
		((WebViewJsBridge) shadowOf(w).getJavascriptInterface(WebViewJsBridge.jsInterfaceName)).send(json);
		// Runs the looper, so tab switches, dialogs and toasts posted by the bridge take effect
		// before the asserts.
		idle();
	}

	private int color(int id) {
		return app.getResources().getColor(id);
	}

	private static int background(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeAndSideMenu() {
		IndexActivity a = home();
		View fragments = a.findViewById(R.id.index_fragment);
		assertNotNull(fragments.findViewById(R.id.lz_job_webview));
		// At start the fragment shows the job page, and the bill entry is not found until the menu
		// is opened.
		assertNull(a.findViewById(R.id.lz_bill_tv));
		click(a, R.id.left_slide_slip);
		assertTrue(a.getResideMenu().isOpened());
		for (int id : new int[] {R.id.lz_supermarket_linear, R.id.lz_bill_tv, R.id.lz_appreciation_service_tv,
				R.id.lz_account_manage_tv, R.id.lz_logout_tv}) {
			assertTrue(a.findViewById(id).isShown());
		}
		// Held so their backgrounds can still be read after the menu closes.
		View billEntry = a.findViewById(R.id.lz_bill_tv), homeEntry = a.findViewById(R.id.lz_supermarket_linear);
		// Choosing bills closes the menu, swaps the fragment to the bill screen, and marks the
		// bill entry with the selected color and the home entry white.
		click(a, R.id.lz_bill_tv);
		assertFalse(a.getResideMenu().isOpened());
		assertNull(a.findViewById(R.id.lz_bill_tv));
		assertNotNull(fragments.findViewById(R.id.bill_record_tv));
		assertNull(fragments.findViewById(R.id.lz_job_webview));
		assertEquals(color(R.color.index_right_click_bg), ((ColorDrawable) billEntry.getBackground()).getColor());
		assertEquals(color(R.color.bg_color_white), ((ColorDrawable) homeEntry.getBackground()).getColor());

		// back from another fragment: home, with its entry marked and the menu closed
		click(a, R.id.left_slide_slip);
		assertTrue(a.getResideMenu().isOpened());
		back(a);
		assertNotNull(fragments.findViewById(R.id.lz_job_webview));
		assertFalse(a.getResideMenu().isOpened());
		assertEquals(color(R.color.index_right_click_bg), ((ColorDrawable) homeEntry.getBackground()).getColor());
		assertEquals(color(R.color.bg_color_white), ((ColorDrawable) billEntry.getBackground()).getColor());
		// back on home: closes an open menu, else goes to the launcher
		click(a, R.id.left_slide_slip);
		back(a);
		assertFalse(a.getResideMenu().isOpened());
		assertNotNull(fragments.findViewById(R.id.lz_job_webview));
		// Nothing is started while back only closes the menu.
		assertNull(shadowOf(app).getNextStartedActivity());
		// A second back on home, with the menu closed, starts the launcher: ACTION_MAIN with
		// CATEGORY_HOME.
		back(a);
		Intent launcher = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void homeTabs() {
		IndexActivity a = home();
		WebView goods = web(a, R.id.lz_goods_webview), job = web(a, R.id.lz_job_webview),
				order = web(a, R.id.lz_order_webview);
		assertEquals(PAGES + "lzseller/index.html", page(job));
		// Only the job tab loads at start; goods and order load when first selected.
		assertNull(page(goods));
		assertNull(page(order));

		// Selecting goods shows only its WebView, colors its button green and the job button
		// plain, copies the tab label into the title, and loads goods.html.
		click(a, R.id.lz_goods_rb);
		assertEquals(View.VISIBLE, goods.getVisibility());
		assertEquals(View.GONE, job.getVisibility());
		assertEquals(View.GONE, order.getVisibility());
		assertEquals(color(R.color.my_green), ((TextView) a.findViewById(R.id.lz_goods_rb)).getCurrentTextColor());
		assertEquals(color(R.color.home_tab_txt_color), ((TextView) a.findViewById(R.id.lz_job_rb)).getCurrentTextColor());
		assertEquals(text(a, R.id.lz_goods_rb), text(a, R.id.center_title_tv));
		assertEquals(PAGES + "lzseller/goods.html", page(goods));

		click(a, R.id.lz_order_rb);
		assertEquals(View.VISIBLE, order.getVisibility());
		assertEquals(View.GONE, goods.getVisibility());
		assertEquals(PAGES + "lzseller/order.html", page(order));
		assertEquals(text(a, R.id.lz_order_rb), text(a, R.id.center_title_tv));

		// a tab whose page is loaded keeps it
		loaded(job);
		// After loaded(job) the last URL is the initPage script, so an equal URL after the switch
		// shows that nothing was reloaded; the job title comes from the huisheng string, not the
		// button text.
		String jobPage = page(job);
		click(a, R.id.lz_job_rb);
		assertEquals(View.VISIBLE, job.getVisibility());
		assertEquals(View.GONE, order.getVisibility());
		assertEquals(color(R.color.my_green), ((TextView) a.findViewById(R.id.lz_job_rb)).getCurrentTextColor());
		assertEquals(app.getString(R.string.huisheng), text(a, R.id.center_title_tv));
		assertEquals(jobPage, page(job));
	}

	@Test
	public void bills() {
		IndexActivity a = home();
		click(a, R.id.left_slide_slip);
		click(a, R.id.lz_bill_tv);
		click(a, R.id.bill_record_tv);
		BillRecordActivity record = next(BillRecordActivity.class);
		WebView w = web(record, R.id.lz_order_webview);
		assertEquals(PAGES + "seller/acclist.html", page(w));
		// Once the list page reports loaded, it is initialised with the seller's userid.
		assertEquals("javascript:initPage({\"userid\":\"1001\"});", loaded(w));
		assertEquals(app.getString(R.string.order_recode), text(record, R.id.lz_order_title));

		// the list page opens a bill
		send(w, "{fid:'toUI',ui:'UI_ACC_DESC',url:'" + PAGES + "seller/accdesc.html',callback:'showBill',paras:'{\"id\":7}'}");
		BillDetailActivity bill = next(BillDetailActivity.class);
		w = web(bill, R.id.lz_order_webview);
		assertEquals(PAGES + "seller/accdesc.html", page(w));
		assertEquals("javascript:showBill({\"id\":7,\"userid\":\"1001\"});", loaded(w));
		assertEquals(app.getString(R.string.bill_detail), text(bill, R.id.lz_order_title));

		// The home activity still shows the bill fragment, so its section entry can be clicked
		// after the other screens opened.
		click(a, R.id.bill_section_tv);
		SectionRecordActivity section = next(SectionRecordActivity.class);
		assertEquals(PAGES + "seller/orderdesc.html", page(web(section, R.id.lz_order_webview)));
		// a page given to it, and from there an order's detail, whose delivery button runs the page's sendOrder
		send(web(section, R.id.lz_order_webview), "{fid:'toUI',ui:'UI_MONEY_LIST',url:'" + PAGES
				+ "seller/moneylist.html',callback:'',paras:''}");
		// UI_MONEY_LIST opens another section screen; an empty callback and paras still load the
		// page.
		section = next(SectionRecordActivity.class);
		w = web(section, R.id.lz_order_webview);
		assertEquals(PAGES + "seller/moneylist.html", page(w));
		send(w, "{fid:'toUI',ui:'UI_ORDER_DESC',url:'" + PAGES + "seller/orderdesc.html?id=3',callback:'',paras:''}");
		// UI_ORDER_DESC opens the order detail screen, whose right title button reads delivery.
		LzOrderDetailActivity order = next(LzOrderDetailActivity.class);
		w = web(order, R.id.lz_order_webview);
		assertEquals(PAGES + "seller/orderdesc.html?id=3", page(w));
		assertEquals(app.getString(R.string.delivery), text(order, R.id.lz_order_right));
		click(order, R.id.lz_order_right);
		// The click runs the page's function by loading a javascript: URL with no arguments.
		assertEquals("javascript:sendOrder();", page(w));
	}

	@Test
	public void addedServices() throws Exception {
		IndexActivity a = home();
		click(a, R.id.left_slide_slip);
		click(a, R.id.lz_appreciation_service_tv);
		// The service panel shows these exact strings for the messages left and the call time.
		assertEquals("剩余 218 条", text(a, R.id.appreciation_Service_msg));
		assertEquals("10 分钟", text(a, R.id.appreciation_Service_call));
		// The same entry is chosen again from the reopened menu; the clicks that follow must still
		// work.
		click(a, R.id.left_slide_slip);
		assertTrue(a.getResideMenu().isOpened());
		click(a, R.id.lz_appreciation_service_tv);

		click(a, R.id.appreciation_Service_buy);
		BuyMsgActivity buy = next(BuyMsgActivity.class);
		// The price options act as one choice: the chosen one turns white and the previous one
		// goes back to black.
		click(buy, R.id.lz_buy_2000);
		assertEquals(color(R.color.white), ((TextView) buy.findViewById(R.id.lz_buy_2000)).getCurrentTextColor());
		click(buy, R.id.lz_buy_5000);
		assertEquals(color(R.color.white), ((TextView) buy.findViewById(R.id.lz_buy_5000)).getCurrentTextColor());
		assertEquals(color(R.color.black), ((TextView) buy.findViewById(R.id.lz_buy_2000)).getCurrentTextColor());
		// Online purchase shows the lz_buy_uncreate toast.
		clickForToast(buy, R.id.lz_buy_online, app.getString(R.string.lz_buy_uncreate));
		// The right title button here dials the number at once with ACTION_CALL.
		click(buy, R.id.lz_order_right);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100123", call.getDataString());

		click(a, R.id.appreciation_Service_set);
		BillTimeoutActivity timeout = next(BillTimeoutActivity.class);
		PickerView picker = (PickerView) timeout.findViewById(R.id.time_pv);
		// dragging the picker up one row selects the next timeout
		ShadowToast.reset();
		long t = SystemClock.uptimeMillis();
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up by one fifth of the picker's height from its centre, over 60 ms; the toast comes
		// later from a timer, so waitFor runs the looper until it appears.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - picker.getHeight() / 5f, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - picker.getHeight() / 5f, 0));
		String minutes = app.getString(R.string.order_timeout_time);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast is the selection prefix, the value 15 and the minute unit, so the row reached
		// by the drag holds 15.
		assertEquals(app.getString(R.string.minute_selected) + "15" + minutes, ShadowToast.getTextOfLatestToast());
		clickForToast(timeout, R.id.arrow_right_img, app.getString(R.string.minute_select_success));
		// a picker drawn before it has data
		PickerView empty = new PickerView(timeout);
		// Raw specs of 100 read as UNSPECIFIED mode with size 100; measuring and drawing with no
		// items must not throw, and nothing else is asserted.
		empty.measure(100, 100);
		empty.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void bridgeOnTheHomeScreen() throws Exception {
		IndexActivity a = home();
		WebView goods = web(a, R.id.lz_goods_webview), job = web(a, R.id.lz_job_webview),
				order = web(a, R.id.lz_order_webview);
		// When the job page finishes loading, initPage is called with the userid.
		assertEquals("javascript:initPage({\"userid\":\"1001\"});", loaded(job));

		// toUI: a home tab switches the tab and loads the page with its callback
		send(job, "{fid:'toUI',ui:'UI_ORDER',url:'" + PAGES + "seller/order.html?s=1',callback:'listOrders',paras:'{\"s\":1}'}");
		assertEquals(View.VISIBLE, order.getVisibility());
		assertEquals(View.GONE, job.getVisibility());
		// The order page loads with the query kept, and its listOrders callback gets {"s":1} with
		// the userid merged in.
		assertEquals(PAGES + "seller/order.html?s=1", page(order));
		assertEquals("javascript:listOrders({\"s\":1,\"userid\":\"1001\"});", loaded(order));
		send(order, "{fid:'toUI',ui:'UI_GOODS',url:'" + PAGES + "seller/goods.html',callback:'',paras:''}");
		assertEquals(View.VISIBLE, goods.getVisibility());
		assertEquals(PAGES + "seller/goods.html", page(goods));
		// UI_INDEX maps back to the job tab; an empty callback still loads the page.
		send(goods, "{fid:'toUI',ui:'UI_INDEX',url:'" + PAGES + "seller/index.html',callback:'',paras:''}");
		assertEquals(View.VISIBLE, job.getVisibility());
		assertEquals(PAGES + "seller/index.html", page(job));
		// another ui opens its screen with the page, callback and params; an unknown ui opens nothing
		send(job, "{fid:'toUI',ui:'UI_ORDER_DESC',url:'" + PAGES + "seller/orderdesc.html',callback:'cb',paras:'{}'}");
		// A ui that is not a tab starts its screen, with url, callback and paras as string extras.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(LzOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(PAGES + "seller/orderdesc.html", detail.getStringExtra("url"));
		assertEquals("cb", detail.getStringExtra("callback"));
		assertEquals("{}", detail.getStringExtra("paras"));
		send(job, "{fid:'toUI',ui:'UI_NONE',url:'" + PAGES + "x.html',callback:'',paras:''}");
		// An unknown ui starts nothing, so no started activity is waiting.
		assertNull(shadowOf(app).getNextStartedActivity());

		// doAlert
		send(job, "{fid:'doAlert',type:1,text:'库存不足',callback:''}");
		// Type 1 shows an AlertDialog with the text; its positive button dismisses it.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("库存不足", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(alert.isShowing());
		// doRefresh: the page again, its callback given the params
		send(job, "{fid:'doRefresh',url:'" + PAGES + "seller/index.html?p=2',paras:{p:2},callback:'reload'}");
		assertEquals(PAGES + "seller/index.html?p=2", page(job));
		assertEquals("javascript:reload({\"p\":2,\"userid\":\"1001\"});", loaded(job));
		// showMessage
		send(job, "{fid:'showMessage',type:0,text:'已发货'}");
		assertEquals("已发货", ShadowToast.getTextOfLatestToast());
		// callback: runs, once, what loadJs registered
		String[] got = new String[1];
		// loadJs passes the argument text as it is, so "3" gives javascript:askPrice(3);, and it
		// keeps the handler under that name.
		bridge(job).loadJs("askPrice", "3", r -> got[0] = r);
		assertEquals("javascript:askPrice(3);", page(job));
		send(job, "{fid:'callback',name:'askPrice',value:9}");
		// The handler receives the whole message as JSON text, so value is read from it; a second
		// reply for the same name is not delivered.
		assertEquals(9, new JSONObject(got[0]).getInt("value"));
		got[0] = null;
		send(job, "{fid:'callback',name:'askPrice',value:10}");
		assertNull(got[0]);
		// getLocation answers nothing; a message that isn't JSON, or has an unknown fid, is dropped
		ShadowToast.reset();
		send(job, "{fid:'getLocation',funid:'0',paras:{sdate:'',edate:'',srow:'0',erow:'9'},retfun:'loc'}");
		send(job, "not json");
		send(job, "{fid:'nothing'}");
		// None of these messages loaded a page, started a screen or toasted.
		assertEquals("javascript:askPrice(3);", page(job));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
		// pages stay on the app's page host: another is neither loaded nor followed
		send(job, "{fid:'doRefresh',url:'http://other.example/x.html',paras:{},callback:'r'}");
		assertEquals("javascript:askPrice(3);", page(job));
		// true keeps the WebView from loading a file URL; false lets it load a URL under PAGES
		// itself.
		assertTrue(shadowOf(job).getWebViewClient().shouldOverrideUrlLoading(job, "file:///sdcard/x.html"));
		assertFalse(shadowOf(job).getWebViewClient().shouldOverrideUrlLoading(job, PAGES + "seller/goods.html"));
	}

	/**
	 * The same lookup that send uses, returned so the tests can call loadJs and the filter
	 * methods.
	 */
	private static WebViewJsBridge bridge(WebView w) {
		return (WebViewJsBridge) shadowOf(w).getJavascriptInterface(WebViewJsBridge.jsInterfaceName);
	}

	@Test
	public void bridgeLoadsData() throws Exception {
		IndexActivity a = home();
		WebView job = web(a, R.id.lz_job_webview);
		// Halves of a doLoadData message: server is the endpoint, ptype the HTTP method, paras the
		// request fields, and callback the page function that gets the reply.
		String login = "paras:{act:'userlogin',mobile:'13800000001',password:'abc123'},callback:'showSeller'}";
		String server = "{fid:'doLoadData',server:'http://api.example:9081/ZHSHInt/usermgt.do',";
		send(job, server + "ptype:'POST'," + login);
		// The request is answered off the main thread; the reply JSON is cut out of the script by
		// dropping the prefix and the trailing two characters ");".
		waitFor(() -> page(job).startsWith("javascript:showSeller("));
		String answer = page(job).substring("javascript:showSeller(".length(), page(job).length() - 2);
		// The saved seller's id comes back in data[0].seller_id.
		assertEquals("1001", new JSONObject(answer).getJSONArray("data").getJSONObject(0).getString("seller_id"));

		// a filter added for the callback takes the text instead of the page
		String[] got = new String[1];
		bridge(job).addFilter("showSeller", r -> got[0] = r);
		// A lower-case ptype and a wrong password give state 0; the page still holds the first
		// answer, so this reply never reached it.
		send(job, server + "ptype:'get'," + login.replace("abc123", "wrong"));
		waitFor(() -> got[0] != null);
		assertEquals(0, new JSONObject(got[0]).getInt("state"));
		assertEquals("javascript:showSeller(" + answer + ");", page(job));
		// Removed so the loop below sees replies on the page again.
		bridge(job).removeFilter("showSeller");
		// a put sends the params as a JSON body, a delete in the query: the seller comes back alike
		for (String ptype : new String[] {"put", "delete"}) {
			// Blanking the page first makes the wait below need a new showSeller call.
			job.loadUrl("about:blank");
			send(job, server + "ptype:'" + ptype + "'," + login);
			waitFor(() -> page(job).startsWith("javascript:showSeller({"));
			assertEquals("javascript:showSeller(" + answer + ");", page(job));
		}

		// a failed request toasts
		ShadowToast.reset();
		// An unknown endpoint path fails, and the fixed failure text is toasted.
		send(job, "{fid:'doLoadData',server:'http://api.example:9081/none',ptype:'post',paras:{},callback:'x'}");
		waitFor(() -> "请求失败！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
