/*
 * Drives DragListView with touch gestures and direct calls to check its pull-to-refresh header,
 * its load-more footer and its swipeable rows. Refresh and swipe callbacks add strings to the log
 * list inherited from Fingers, and each check compares the exact sequence. The header is the
 * list's first child, hidden by a negative top padding equal to its height, which the tests read
 * to scale their drags. Swipe tests build rows with a front view over a back view, hand every row
 * to layoutItem, and swipe by dragging sideways across the middle of a row.
 */
package com.belleno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lz.lzseller.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DragListView pull to refresh, load more, and its swipe rows. */
@RunWith(RobolectricTestRunner.class)
public class DragListViewTest extends Fingers {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private DragListView.RefreshListener refreshLog() {
		return new DragListView.RefreshListener() {
			public void onRefresh() { log.add("refresh"); }
			public void onLoadMore() { log.add("more"); }
		};
	}

	@Test
	public void pullToRefreshLoadMoreAndHideHeaderFooter() {
		DragListView list = new DragListView(activity);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 40; i++) items.add("row " + i);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		list.setOnRefreshListener(refreshLog());
		activity.setContentView(list);
		idle(0);
		View header = list.getChildAt(0);
		TextView title = (TextView) list.findViewById(R.id.header_title);
		// The hidden header's negative top padding gives its height h; pulls are sized in
		// multiples of it.
		int h = -header.getPaddingTop();
		assertTrue(h > 0);

		drag(list, 100, 100, 100, 100 + h, 4, true); // pulled half its height: springs back
		assertEquals(-h, header.getPaddingTop());
		// 4h with the finger still down shows the release text; lifting then fires one refresh and
		// pins the header at padding 0.
		drag(list, 100, 100, 100, 100 + 4 * h, 8, false);
		assertEquals(activity.getString(R.string.header_release), title.getText().toString());
		up(list, 100, 100 + 4 * h);
		assertEquals(Arrays.asList("refresh"), log);
		assertEquals(0, header.getPaddingTop());
		assertEquals(activity.getString(R.string.header_loading), title.getText().toString());
		drag(list, 100, 100, 100, 100 + 3 * h, 6, true); // no second refresh while loading
		// A direct loadMore while refreshing is ignored as well.
		list.loadMore();
		assertEquals(Arrays.asList("refresh"), log);
		list.finishRefresh();
		assertEquals(-h, header.getPaddingTop());

		// Scrolls to the last row so the footer is laid out and findViewById can reach it.
		list.setSelection(items.size() - 1);
		idle(0);
		View more = list.findViewById(R.id.footer_load_more);
		TextView footerText = (TextView) list.findViewById(R.id.footer_main_text);
		more.performClick();
		more.performClick(); // ignored while loading
		assertEquals(Arrays.asList("refresh", "more"), log);
		assertEquals(View.VISIBLE, list.findViewById(R.id.footer_progress).getVisibility());
		// Once the footer is over, neither a click nor an upward drag at the end loads more.
		list.setFooterOver(true);
		assertEquals(activity.getString(R.string.footer_over), footerText.getText().toString());
		more.performClick();
		drag(list, 100, 300, 100, 200, 4, true);
		assertEquals(2, log.size());
		// Resetting restores the normal text, and the drag at the end loads again.
		list.resetFooter();
		assertEquals(activity.getString(R.string.footer_normal), footerText.getText().toString());
		drag(list, 100, 300, 100, 200, 4, true); // at the end: auto load
		assertEquals(Arrays.asList("refresh", "more", "more"), log);
		list.finishRefresh();
		list.setAutoLoadMore(false);
		// With auto load turned off, the same drag at the end loads nothing.
		drag(list, 100, 300, 100, 200, 4, true);
		assertEquals(3, log.size());

		list.hideFooter();
		// Hiding a second time is harmless; afterwards neither header nor footer is counted.
		list.hideFooter();
		list.hideHeader();
		assertEquals(0, list.getFooterViewsCount() + list.getHeaderViewsCount());
		list.setSelection(0);
		idle(0);
		// With the header hidden, pulling at the top no longer refreshes.
		drag(list, 100, 100, 100, 100 + 3 * h, 6, true);
		assertEquals(3, log.size());
		list.showHeader();
		list.showFooter();
		// Showing them again adds back one header and one footer.
		assertEquals(2, list.getFooterViewsCount() + list.getHeaderViewsCount());
	}

	/** Rows with a back view under a front view, ids given or found by name. */
	private BaseAdapter swipeRows(final DragListView list, final int frontId, final int backId) {
		// Five rows of 60 px, each a back view under a front view.
		return new BaseAdapter() {
			public int getCount() { return 5; }
			public Object getItem(int position) { return position; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View row, ViewGroup parent) {
				// A recycled row keeps its views; only the front text is updated.
				if (row == null) {
					FrameLayout frame = new FrameLayout(activity);
					frame.setLayoutParams(new AbsListView.LayoutParams(-1, 60));
					TextView back = new TextView(activity);
					back.setId(backId);
					frame.addView(back, -1, 60);
					TextView front = new TextView(activity);
					front.setId(frontId);
					frame.addView(front, -1, 60);
					row = frame;
				}
				((TextView) row.findViewById(frontId)).setText("row " + position);
				// Every row, new or recycled, goes to layoutItem with its position.
				list.layoutItem(row, position);
				return row;
			}
		};
	}

	private SwipeListViewListener swipeLog() {
		return new SwipeListViewListener() {
			public void onOpened(int p, boolean right) { log.add("opened " + p + " " + right); }
			public void onStartOpen(int p, boolean right) { log.add("startOpen " + p + " " + right); }
			public void onStartClose(int p, boolean right) { log.add("startClose " + p + " " + right); }
			public void onClickFrontView(int p) { log.add("front " + p); }
			public void onClickBackView(int p) { log.add("back " + p); }
			public void onDismiss(int[] ps) { log.add("dismiss " + Arrays.toString(ps)); }
			public void onActionTriggered(int p, int action, boolean right) { log.add("action " + p + " " + action); }
			public void onChoiceChanged(int p, boolean selected) { log.add("choice " + p + " " + selected); }
			public void onListStartOpen() { }
			public void onListEndOpen() { }
			public void onListStartClose() { }
			public void onListEndClose() { log.add("endClose"); }
			public void onListChanged() { log.add("changed"); }
			public void onMove(int p, float dx) { }
			public int getSwipeType(int p) { return -1; }
		};
	}

	private DragListView swipeList(DragListView list, int frontId, int backId) {
		list.setAdapter(swipeRows(list, frontId, backId));
		list.setSwipeListViewListener(swipeLog());
		activity.setContentView(list);
		idle(0);
		return list;
	}

	/** y of a row's middle: the hidden header is the list's first child. */
	private static float rowY(DragListView list, int position) {
		// position + 1, because child 0 is the hidden header.
		View row = list.getChildAt(position + 1);
		return row.getTop() + row.getHeight() / 2f;
	}

	@Test
	public void swipeRowsOpenCloseDismissAndChoose() {
		DragListView list = swipeList(new DragListView(activity), R.id.swipelist_frontview, R.id.swipelist_backview);
		View front = list.getChildAt(1).findViewById(R.id.swipelist_frontview);
		float y = rowY(list, 0);
		int width = list.getWidth();

		drag(list, 50, y, 250, y, 5, true); // to the right: the default mode swipes left only
		idle(500);
		assertFalse(list.isItemSwiped(0));
		assertEquals(0f, front.getTranslationX(), 0);
		log.clear();
		drag(list, 250, y, 150, y, 5, true); // less than half: springs back
		idle(500);
		// Starting a swipe logs startOpen even when it springs back; false marks the leftward
		// direction.
		assertEquals(Arrays.asList("startOpen 0 false"), log);
		assertEquals(0f, front.getTranslationX(), 0);
		// 250 px to the left opens the row: the front moves by the list's full width and the log
		// gets a second startOpen, then action 1 and opened.
		drag(list, 300, y, 50, y, 5, true);
		idle(500);
		assertTrue(list.isItemSwiped(0));
		assertEquals(-width, front.getTranslationX(), 0);
		assertEquals(Arrays.asList("startOpen 0 false", "startOpen 0 false", "action 0 1", "opened 0 false"), log);
		log.clear();
		tap(list, 100, y); // the back view shows now
		// Dragging back to the right closes it: startClose, action 1 and endClose follow the back
		// view click.
		drag(list, 50, y, 300, y, 5, true);
		idle(500);
		assertFalse(list.isItemSwiped(0));
		assertEquals(0f, front.getTranslationX(), 0);
		assertEquals(Arrays.asList("back 0", "startClose 0 false", "action 0 1", "endClose"), log);
		log.clear();
		// A tap on a closed row reports a click on its front view.
		tap(list, 100, y);
		// Opening and closing by call give the open and close callbacks but no action event.
		list.openItem(3);
		idle(500);
		assertTrue(list.isItemSwiped(3));
		list.closeOpenItems();
		idle(500);
		assertFalse(list.isItemSwiped(3));
		assertEquals(Arrays.asList("front 0", "startOpen 3 false", "opened 3 false", "startClose 3 false", "endClose"), log);

		log.clear();
		// With the dismiss action, a full left swipe reports action 2 and then dismisses that row.
		list.setSwipeActionLeft(DragListView.ACTION_DISMISS);
		drag(list, 300, rowY(list, 1), 50, rowY(list, 1), 5, true);
		idle(1000);
		assertEquals(Arrays.asList("startOpen 1 false", "action 1 2", "dismiss [1]"), log);
		log.clear();
		// With the choice action, swiped rows are selected and kept pending instead of staying
		// open.
		list.setSwipeActionLeft(DragListView.ACTION_CHOICE);
		drag(list, 300, rowY(list, 2), 50, rowY(list, 2), 5, true);
		drag(list, 300, rowY(list, 4), 50, rowY(list, 4), 5, true);
		idle(500);
		assertEquals(Arrays.asList(2, 4), list.getSelectedPositions());
		assertEquals(2, list.getPendingItemCount());
		assertFalse(list.isItemSwiped(2));
		list.dismissPending();
		idle(1000);
		// Both pending rows are dismissed in one call, highest position first.
		assertEquals("dismiss [4, 2]", log.get(log.size() - 1));
		assertEquals(0, list.getPendingItemCount());
		((BaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		assertEquals("changed", log.get(log.size() - 1));
	}

	@Test
	public void swipeIdsFromAttributesAndConstructor() {
		// Swipe mode 2, front and back ids from attributes, and a 20 px right offset.
		DragListView list = new DragListView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.swipeMode, "2").addAttribute(R.attr.swipeFrontView, "@android:id/text1")
				.addAttribute(R.attr.swipeBackView, "@android:id/text2").addAttribute(R.attr.swipeOffsetRight, "20px")
				.build());
		swipeList(list, android.R.id.text1, android.R.id.text2);
		drag(list, 50, rowY(list, 0), 300, rowY(list, 0), 5, true);
		idle(500);
		// A right swipe leaves the front 20 px short of the full width; for a 480 px list it stops
		// at 460.
		assertEquals(list.getWidth() - 20, list.getChildAt(1).findViewById(android.R.id.text1).getTranslationX(), 0);

		log.clear();
		// The ids come from the constructor instead of attributes; a left swipe then opens row 0
		// with action 1.
		list = swipeList(new DragListView(activity, android.R.id.text2, android.R.id.text1), android.R.id.text1, android.R.id.text2);
		drag(list, 300, rowY(list, 0), 50, rowY(list, 0), 5, true);
		idle(500);
		assertEquals(Arrays.asList("startOpen 0 false", "action 0 1", "opened 0 false"), log);
		list.setOnRefreshListener(refreshLog());
		list.startRefresh(); // its header works as well
		list.finishRefresh();
		// The refresh listener is the last to log, after the swipe events.
		assertEquals("refresh", log.get(log.size() - 1));
	}
}
