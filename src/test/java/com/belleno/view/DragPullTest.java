/*
 * Drives the three pull-to-refresh views with synthetic finger gestures under Robolectric and
 * checks the header's padding or margin, its tip texts, and the refresh and load-more callbacks
 * they fire. Each test builds its view on the activity and lets the main looper settle with
 * idle(0). It then gestures with drag, send and up from Fingers, which share one down time and
 * clock across calls. Listeners append to the inherited log, and the assertions compare the whole
 * ordered log. JUnit makes a new instance per test, so the log starts empty in each one.
 */
package com.belleno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.lzseller.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull to refresh (and load more) of DragGridView, DragScrollView and DragLinearLayout. */
@RunWith(RobolectricTestRunner.class)
public class DragPullTest extends Fingers {

	/**
	 * Built once per test instance; setup() takes the activity from create through resume, so
	 * views can be attached to it and its strings resolved.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Resolves a string resource through the activity, for comparing with the text a view shows.
	 */
	private String text(int id) {
		return activity.getString(id);
	}

	/**
	 * Reads the text of the TextView with that id under root; an id of another view type fails the
	 * cast, and a missing one gives a NullPointerException, and either fails the test.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void gridPullsToRefreshAndLoadsMore() {
		DragGridView grid = new DragGridView(activity);
		List<String> items = new ArrayList<String>();
		// Sixty cells in two columns make thirty rows, so that setSelection on the last cell later
		// has somewhere to scroll to.
		for (int i = 0; i < 60; i++) items.add("cell " + i);
		grid.setNumColumns(2);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		grid.setOnRefreshListener(new DragGridView.OnRefreshListener() {
			public void onRefresh() { log.add("refresh"); }
			public void onLoadMore() { log.add("more"); }
		});
		activity.setContentView(grid);
		// Lays the grid out, so the header has the height that its hidden padding is read from
		// below.
		idle(0);
		// A one-element array, so the anonymous observer can count into a local that is captured
		// as final.
		final int[] notices = {0};
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() { notices[0]++; }
		});
		// The view whose padding hides the header is two parents up from the tip text; the test
		// relies on that nesting.
		View header = (View) grid.findViewById(R.id.header_tip_text).getParent().getParent();
		// The hidden header has a negative top padding equal to its height, so h is the distance a
		// pull must cover: a padding of -60 gives h = 60.
		int h = -header.getPaddingTop();
		assertTrue(h > 0);

		// A pull of exactly h with a release is not enough to refresh: the header is hidden again,
		// and the later log shows that no callback ran.
		drag(grid, 100, 100, 100, 100 + h, 4, true);
		assertEquals(-h, header.getPaddingTop());
		assertTrue(notices[0] > 0); // the grid's adapter is told each move of the header
		// The same pull, left without a release and then cancelled, must restore the hidden header
		// as a release would.
		drag(grid, 100, 100, 100, 100 + h, 4, false);
		send(grid, MotionEvent.ACTION_CANCEL, 100, 100 + h); // a parent took the gesture
		assertEquals(-h, header.getPaddingTop());
		// Four times the header height in eight steps passes the release threshold, so the tip
		// shows the list_view_load_move text while the finger is still down.
		drag(grid, 100, 100, 100, 100 + 4 * h, 8, false);
		assertEquals(text(R.string.list_view_load_move), text(grid, R.id.header_tip_text));
		// Releasing past the threshold logs one refresh, shows the whole header with padding 0 and
		// the loading text, and stamps the last-update line with its prefix and a colon.
		up(grid, 100, 100 + 4 * h);
		assertEquals(Arrays.asList("refresh"), log);
		assertEquals(0, header.getPaddingTop());
		assertEquals(text(R.string.header_loading), text(grid, R.id.header_tip_text));
		assertTrue(text(grid, R.id.last_update_text).startsWith(text(R.string.last_update_prefix) + ": "));
		grid.loadMore(); // not while refreshing
		// Ending the refresh hides the header again at -h.
		grid.resetRefreshState();
		assertEquals(-h, header.getPaddingTop());

		grid.setSelection(items.size() - 1);
		idle(0);
		View footer = grid.findViewById(R.id.footer_click_view);
		// Two clicks give only one "more": the second comes while the first load is still in
		// progress, with no reset in between.
		footer.performClick();
		footer.performClick();
		assertEquals(Arrays.asList("refresh", "more"), log);
		// Once the footer is marked over, its text changes and a further click adds nothing, so
		// the log keeps two entries.
		grid.setFooterOver(true);
		assertEquals(text(R.string.footer_over), text(grid, R.id.footer_text));
		footer.performClick();
		assertEquals(2, log.size());
		grid.resetFooter();
		// After resetFooter, and with auto load on, a 100 px push up that scrolls the grid loads
		// more without a click.
		grid.setAutoLoadMore(true);
		drag(grid, 100, 300, 100, 200, 4, true);
		assertEquals(Arrays.asList("refresh", "more", "more"), log);

		grid.hideHeader();
		grid.hideFooter();
		// Hiding takes both views out of the grid's header and footer counts; showing brings the
		// sum back to two.
		assertEquals(0, grid.getHeaderViewCount() + grid.getFooterViewCount());
		grid.showHeader();
		grid.showFooter();
		assertEquals(2, grid.getHeaderViewCount() + grid.getFooterViewCount());
	}

	@Test
	public void scrollViewPullsToRefreshAndLoadsMoreAtTheBottom() {
		DragScrollView scroll = new DragScrollView(activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// -1 is MATCH_PARENT width; the 2000 px height makes the content much taller than the
		// view, so it can scroll to a bottom for load more.
		content.addView(new TextView(activity), -1, 2000);
		scroll.addView(content);
		scroll.onFinishInflate(); // as inflating it from a layout ends
		scroll.setOnRefreshListener(new DragScrollView.OnRefreshListener() {
			public void onRefresh() { log.add("refresh"); }
		});
		scroll.setOnLoadMoreListener(new DragScrollView.OnLoadMoreListener() {
			public void onLoadMore() { log.add("more"); }
		});
		activity.setContentView(scroll);
		idle(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
		// After inflation ends, the first child of content is the header, with a top margin of
		// minus its height; hidden keeps that negative margin for later checks.
		int hidden = lp.topMargin;
		assertEquals(-hidden, lp.height);

		drag(scroll, 100, 100, 100, 150, 2, true); // margin up by 20: springs back
		assertEquals(text(R.string.pull_to_refresh), text(scroll, R.id.refresh_title));
		// A 400 px pull held down passes the threshold; the release then fires one refresh and
		// shows the refreshing title.
		drag(scroll, 100, 100, 100, 500, 4, false);
		assertEquals(text(R.string.release_to_refresh), text(scroll, R.id.refresh_title));
		up(scroll, 100, 500);
		assertEquals(Arrays.asList("refresh"), log);
		assertEquals(text(R.string.refreshing), text(scroll, R.id.refresh_title));
		// While a refresh runs, another pull and a refresh() call add nothing to the log.
		drag(scroll, 100, 100, 100, 500, 4, true);
		scroll.refresh();
		scroll.scrollTo(0, 3000); // no load more while refreshing
		assertEquals(1, log.size());
		// finishRefresh puts back the hidden margin and the pull title.
		scroll.finishRefresh();
		assertEquals(hidden, lp.topMargin);
		assertEquals(text(R.string.pull_to_refresh), text(scroll, R.id.refresh_title));

		scroll.scrollTo(0, 0);
		// Top, then bottom, fires one load more; the 100 px scroll back up after it does not fire
		// a second.
		scroll.scrollTo(0, 3000);
		scroll.scrollTo(0, 2900);
		assertEquals(Arrays.asList("refresh", "more"), log);
		scroll.finishLoadMore();
		// With load more disabled, reaching the bottom adds nothing; while locked, neither a pull
		// nor refresh() does, so the log stays at two entries.
		scroll.disableLoadMore();
		scroll.scrollTo(0, 3000);
		scroll.scrollTo(0, 0);
		scroll.lock();
		drag(scroll, 100, 100, 100, 500, 4, true);
		scroll.refresh();
		assertEquals(2, log.size());
		scroll.unlock();
		scroll.enableLoadMore();
		// Unlocked, refresh() fires without a gesture; finishAll ends both states, so the next
		// scroll to the bottom loads more again.
		scroll.refresh();
		scroll.finishAll();
		scroll.scrollTo(0, 3000);
		assertEquals(Arrays.asList("refresh", "more", "refresh", "more"), log);
	}

	/** A scroll view over the content holding the child, pulled down from its top. */
	private DragScrollView pullScroll(LinearLayout content, View child) {
		DragScrollView scroll = new DragScrollView(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// A 300 px child; the 400 px pull below stays down and sets no listener, so callers read
		// the title before any release.
		content.addView(child, -1, 300);
		scroll.addView(content);
		scroll.onFinishInflate();
		activity.setContentView(scroll);
		idle(0);
		drag(scroll, 100, 100, 100, 500, 4, false);
		return scroll;
	}

	@Test
	public void scrollViewPullsInALinearLayoutSubclass() {
		// An anonymous LinearLayout subclass as the content; the pull must still reach the release
		// state.
		DragScrollView scroll = pullScroll(new LinearLayout(activity) { }, new TextView(activity));
		assertEquals(text(R.string.release_to_refresh), text(scroll, R.id.refresh_title));
	}

	@Test
	public void scrollViewPullsOverAListAtItsTop() {
		// A two-item list sitting at its top inside the content: the downward pull must still open
		// the header.
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		DragScrollView scroll = pullScroll(new LinearLayout(activity), list);
		assertEquals(text(R.string.release_to_refresh), text(scroll, R.id.refresh_title));
	}

	@Test
	public void linearLayoutPullsOverAnEmptyList() {
		DragLinearLayout layout = new DragLinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A list with no adapter, so it has no items; pulling over it must still reach the release
		// status.
		layout.addView(new ListView(activity), -1, 300);
		activity.setContentView(layout);
		idle(0);
		drag(layout, 100, 100, 100, 500, 4, false);
		assertEquals(text(R.string.release_to_refresh), text(layout, R.id.refresh_status));
	}

	@Test
	public void linearLayoutPullsToRefreshUnlessPaused() {
		DragLinearLayout layout = new DragLinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new TextView(activity), -1, 300);
		layout.setOnRefreshListener(new DragLinearLayout.OnRefreshListener() {
			public void onRefresh() { log.add("refresh"); }
		});
		activity.setContentView(layout);
		idle(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
		int hidden = lp.topMargin;

		drag(layout, 100, 300, 100, 100, 4, true); // pushed up: the header stays hidden
		assertEquals(hidden, lp.topMargin);
		// A short 50 px pull springs back and shows the pull text.
		drag(layout, 100, 100, 100, 150, 2, true);
		assertEquals(text(R.string.pull_to_refresh), text(layout, R.id.refresh_status));
		drag(layout, 100, 100, 100, 500, 4, false);
		assertEquals(text(R.string.release_to_refresh), text(layout, R.id.refresh_status));
		up(layout, 100, 500);
		assertEquals(text(R.string.refreshing), text(layout, R.id.refresh_status));
		layout.pauseRefresh(); // not while refreshing
		layout.finishRefresh();
		assertEquals(hidden, lp.topMargin);
		layout.pauseRefresh();
		// While paused, neither a pull nor refresh() fires, so the log keeps one entry.
		drag(layout, 100, 100, 100, 500, 4, true);
		layout.refresh();
		assertEquals(Arrays.asList("refresh"), log);
		layout.resumeRefresh();
		// Resumed, refresh() fires without a gesture and shows the whole header, with a top margin
		// of 0.
		layout.refresh();
		assertEquals(0, lp.topMargin);
		assertEquals(Arrays.asList("refresh", "refresh"), log);
	}
}
