/*
 * Exercises the app's custom views inside a Robolectric activity by feeding them touches, adapter
 * changes and engine callbacks, then checking what they show or report. Each test builds its view,
 * sets it as the content, lets the main looper run so layout happens, and only then acts.
 * Callbacks add strings to the log list inherited from Fingers, so a test can assert the exact
 * order of events, and the gesture and timing helpers tap, drag, up, send, idle, frames and
 * waitFor come from Fingers too. The IME test builds its own activity because it needs window
 * focus.
 */
package com.belleno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebChromeClient;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belleno.view.pwd.imebugfixer.ImeDelBugFixedEditText;
import com.lz.lzseller.R;
import com.lz.util.PickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu (with its ActivityContainer) and the other controls. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends Fingers {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own set-up activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void resideMenuItemsAndTapOnTheContentClosesIt() {
		Button button = new Button(activity);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { log.add("button"); }
		});
		activity.setContentView(button);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The content root gets a top padding of 25, which the menu takes over once attached.
		decor.getChildAt(0).setPadding(0, 25, 0, 0);
		ResideMenu menu = new ResideMenu(activity);
		menu.attachToActivity(activity, true);
		assertEquals(25, menu.getPaddingTop());
		menu.setMenuListener(new ResideMenu.MenuListener() {
			public void onMenuOpened() { log.add("opened"); }
			public void onMenuClosed() { log.add("closed"); }
		});
		menu.addMenuItem(new ResideMenuItem(activity, ResideMenu.DIRECTION_LEFT, R.drawable.logo, "home"));
		menu.addMenuItem(new ResideMenuItem(activity, ResideMenu.DIRECTION_RIGHT, R.drawable.logo, R.string.logout));
		// The left item has a literal title and the right one a string resource; both end up as
		// item_title text.
		assertEquals("home", text(menu.getLeftMenuLayout().getChildAt(0), R.id.item_title));
		assertEquals(activity.getString(R.string.logout), text(menu.getRightMenuLayout().getChildAt(0), R.id.item_title));
		idle(0);
		// The point at 85% of the width and half the height lies on the button while the menu is
		// closed; every tap below uses it.
		float x = decor.getWidth() * 0.85f, y = decor.getHeight() / 2f;

		tap(decor, x, y);
		assertEquals(Arrays.asList("button"), log);
		menu.openMenu(ResideMenu.DIRECTION_LEFT);
		// 500 ms lets the opening run to the end before isOpened is checked.
		idle(500);
		assertTrue(menu.isOpened());
		// While the menu is open, the left menu layout's parent is attached to the menu; after
		// closing it is detached, with a null parent.
		assertSame(menu, ((View) menu.getLeftMenuLayout().getParent()).getParent());
		tap(decor, x, y); // the content takes no touch: the tap closes the menu
		idle(500);
		assertFalse(menu.isOpened());
		assertEquals(null, ((View) menu.getLeftMenuLayout().getParent()).getParent());
		tap(decor, x, y);
		// The tap while open only closed the menu; the button got the first and last taps.
		assertEquals(Arrays.asList("button", "opened", "closed", "button"), log);
	}

	/**
	 * Throws a ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Copies into an ArrayList because Arrays.asList is fixed in size and tests add and remove
	 * items.
	 */
	private List<String> texts(String... texts) {
		return new ArrayList<String>(Arrays.asList(texts));
	}

	@Test
	public void galleryStepsAtItsIntervalAndPausesWhileTouched() throws Exception {
		final AutoScrollGallery gallery = new AutoScrollGallery(activity);
		gallery.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, texts("a", "b", "c")) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Every item is 100 by 100 pixels, so the touch at x 160 falls on a gallery item.
				view.setLayoutParams(new Gallery.LayoutParams(100, 100));
				return view;
			}
		});
		activity.setContentView(gallery);
		frames(5);
		// The step interval is 150 ms; the waits expect positions 1, 2 and then 0, so stepping
		// wraps from the last item back to the first.
		gallery.startAutoScroll(150);
		for (final int next : new int[] {1, 2, 0}) {
			waitFor(new Callable<Boolean>() {
				public Boolean call() { return gallery.getSelectedItemPosition() == next; }
			});
		}
		// The last argument false leaves the finger down, so the gallery stays touched.
		drag(gallery, 160, 50, 160, 50, 0, false);
		frames(5);
		int held = gallery.getSelectedItemPosition();
		// Half a second is more than three 150 ms intervals, yet the position must not change
		// while touched.
		Thread.sleep(500);
		frames(500);
		assertEquals(held, gallery.getSelectedItemPosition());
		// Lifting the finger resumes stepping, seen as the position leaving 0.
		send(gallery, MotionEvent.ACTION_UP, 160, 50);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return gallery.getSelectedItemPosition() != 0; }
		});
		// After stopping, half a second passes with no step.
		gallery.stopAutoScroll();
		frames(500);
		held = gallery.getSelectedItemPosition();
		Thread.sleep(500);
		frames(500);
		assertEquals(held, gallery.getSelectedItemPosition());
	}

	@Test
	public void listLinearLayoutRecyclesItsRows() {
		ListLinearLayout layout = new ListLinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(activity);
		layout.addView(title);
		// Rows start at child index 1, after the title at index 0.
		layout.setIndexChild(1);
		List<String> items = texts("a", "b", "c");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
		layout.setAdapter(adapter);
		activity.setContentView(layout);
		idle(0);
		// The title plus three rows.
		assertEquals(4, layout.getChildCount());
		View first = layout.getChildAt(1);
		assertTrue(layout.getChildAt(2).getTop() > first.getTop());

		items.remove(2);
		adapter.notifyDataSetChanged();
		// Shrinking hides the surplus row as GONE instead of removing it, and the remaining rows
		// keep their views.
		assertEquals(View.GONE, layout.getChildAt(3).getVisibility());
		assertSame(first, layout.getChildAt(1));
		items.addAll(Arrays.asList("d", "e"));
		adapter.notifyDataSetChanged();
		// Four items need one more view: title plus four rows makes 5, with d shown in the hidden
		// row again.
		assertEquals(5, layout.getChildCount());
		assertEquals(View.VISIBLE, layout.getChildAt(3).getVisibility());
		assertEquals("e", ((TextView) layout.getChildAt(4)).getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());

		layout.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, texts("x")));
		adapter.notifyDataSetChanged(); // the old adapter no longer reaches it
		assertEquals("x", ((TextView) layout.getChildAt(1)).getText().toString());
		// The new adapter has one item, so the row after it is hidden.
		assertEquals(View.GONE, layout.getChildAt(2).getVisibility());

		ArrayAdapter<String> fresh = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, texts("y", "z")) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, null, parent); // a new row each time
			}
		};
		layout.setAdapter(fresh);
		fresh.notifyDataSetChanged();
		// Even with a new view on every call the count stays 5: new rows take the old slots
		// instead of being appended.
		assertEquals(5, layout.getChildCount());
		assertEquals("z", ((TextView) layout.getChildAt(2)).getText().toString());
		layout.setAdapter(null); // detached: its rows stay as they are
		fresh.notifyDataSetChanged();
		assertEquals(5, layout.getChildCount());
	}

	@Test
	public void progressWebViewShowsPageProgress() {
		ProgressWebView web = new ProgressWebView(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(web);
		idle(0);
		// The progress bar is the web view's first child.
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		// Robolectric's shadow returns the chrome client the view installed, so the test calls its
		// progress callback directly.
		WebChromeClient engine = shadowOf(web).getWebChromeClient();
		engine.onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		engine.onProgressChanged(web, 100);
		// At 100 the bar hides; any lower value after that shows it again.
		assertEquals(View.GONE, bar.getVisibility());
		engine.onProgressChanged(web, 10);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(10, bar.getProgress());
		web.scrollTo(0, 50);
		// The bar's y follows the scroll, keeping it at the top of the visible area.
		assertEquals(50, ((AbsoluteLayout.LayoutParams) bar.getLayoutParams()).y);
	}

	/** Names, and the index of the first name under each initial. */
	private static class Names extends ArrayAdapter<String> implements SectionIndexer {
		Names(Activity activity, List<String> names) {
			super(activity, android.R.layout.simple_list_item_1, names);
		}
		public Object[] getSections() { return null; }
		public int getSectionForPosition(int position) { return 0; }
		/**
		 * Returns the index of the first name whose first char equals section as a char code, or
		 * -1; with three names per letter, section 'G' gives 18.
		 */
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				if (getItem(i).charAt(0) == section) return i;
			}
			return -1;
		}
	}

	@Test
	public void rightToolBarShowsTheTouchedLetterAndMovesTheList() {
		List<String> names = new ArrayList<String>();
		for (char c = 'A'; c <= 'Z'; c++) {
			// 26 letters with three names each, 78 rows in all.
			for (int i = 0; i < 3; i++) names.add(c + "name" + i);
		}
		ListView list = new ListView(activity);
		list.setAdapter(new Names(activity, names));
		RightToolBarView bar = new RightToolBarView(activity);
		TextView dialog = new TextView(activity);
		FrameLayout root = new FrameLayout(activity);
		root.addView(list);
		root.addView(bar, new FrameLayout.LayoutParams(40, -1, android.view.Gravity.RIGHT));
		root.addView(dialog, 100, 100);
		bar.setListView(list);
		bar.setTextDialog(dialog);
		activity.setContentView(root);
		idle(0);
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		// Integer division: the height is divided by 24 and rounded down before it becomes a
		// float; the drag points at 3.5 and 7.5 rows fall in the middle of rows 3 and 7.
		float row = bar.getHeight() / 24;

		drag(bar, 20, row * 3.5f, 20, row * 7.5f, 1, false); // C, then G
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals("G", dialog.getText().toString());
		// Lifting hides the dialog and scrolls the list to the first G name, index 18.
		up(bar, 20, row * 7.5f);
		assertEquals(View.INVISIBLE, dialog.getVisibility());
		assertEquals(names.indexOf("Gname0"), list.getFirstVisiblePosition());
		tap(bar, 20, row * 0.5f); // 热门: no such names, the list stays
		assertEquals(names.indexOf("Gname0"), list.getFirstVisiblePosition());
	}

	@Test
	public void imeDeleteKeyIsReported() {
		// Built with window focus so the edit text can take focus and an input connection.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		ImeDelBugFixedEditText edit = new ImeDelBugFixedEditText(activity);
		activity.setContentView(edit);
		edit.setText("123");
		// The cursor goes after the last char, so deleting one char before it removes 3.
		edit.setSelection(3);
		edit.requestFocus();
		idle(0);
		InputConnection input = edit.onCreateInputConnection(new EditorInfo());
		// With no listener set, a one-char delete edits the text as usual.
		input.deleteSurroundingText(1, 0);
		idle(0);
		assertEquals("12", edit.getText().toString());
		edit.setDelKeyEventListener(new ImeDelBugFixedEditText.OnDelKeyListener() {
			public void onDelKey() { log.add("del"); }
		});
		// With a listener, this one-char delete and the DEL key below are each reported as del and
		// leave the text as it is.
		input.deleteSurroundingText(1, 0);
		input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		idle(0);
		assertEquals("12", edit.getText().toString());
		// A two-char delete still edits the text and is not reported.
		input.deleteSurroundingText(2, 0);
		assertEquals("", edit.getText().toString());
		assertEquals(Arrays.asList("del", "del"), log);
	}

	@Test
	public void pickerScrollsToAndReportsTheSelection() throws Exception {
		PickerView picker = new PickerView(activity);
		picker.setData(texts("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
		picker.setOnSelectListener(new PickerView.OnSelectListener() {
			public void onSelect(String text) { log.add(text); }
		});
		activity.setContentView(picker, new ViewGroup.LayoutParams(200, 400));
		idle(0);
		// The selection is reported some time after the drag, so each check waits for the first
		// report.
		Callable<Boolean> reported = new Callable<Boolean>() {
			public Boolean call() { return !log.isEmpty(); }
		};

		drag(picker, 100, 200, 100, 270, 2, true); // 70 px down, more than half a row of 115
		waitFor(reported);
		assertEquals(Arrays.asList("4"), log);
		log.clear();
		// Jumps to 8 without a report, since the log stays empty until the next drag.
		picker.setSelected("8");
		// 70 px up, more than half a row, moves the selection one item on, to 9.
		drag(picker, 100, 200, 100, 130, 2, true);
		waitFor(reported);
		assertEquals(Arrays.asList("9"), log);
		log.clear();
		drag(picker, 100, 200, 100, 230, 1, true); // less than half a row: back to 9
		waitFor(reported);
		assertEquals(Arrays.asList("9"), log);
	}
}
