/*
 * Exercises the shared screen base classes under Robolectric: the toast, text-format, keyboard and
 * transition helpers of BaseActivity and BaseFragmentActivity, the one-time AppInitializer,
 * AppDialog, AppProgressDialog and BasePopupWindow, the list and expandable adapters, and the
 * app-wide EventBus. Several tests change static fields on BaseActivityT and restore them, because
 * those values are shared by every screen built in the same run.
 */
package com.belleno.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.application.AppManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.R;

/** The base activities' helpers, dialogs, popup, adapters and the event bus. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

	/**
	 * Runs create, start and resume, so the activity is in the same state as a screen the user is
	 * looking at.
	 */
	private BaseActivity activity() {
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@Test
	public void activityHelpers() {
		BaseActivity a = activity();
		// Each new toast cancels the previous one, so only the latest stays on screen.
		a.showToast("one");
		Toast first = ShadowToast.getLatestToast();
		// Empty text shows no toast, which is why the count below is 2 and not 3.
		a.showToast("");
		a.showToast("two");
		assertTrue(shadowOf(first).isCancelled());
		assertEquals("two", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("共3件，合计¥9", a.formatText("共{0}件，合计{1}", "3", "¥9"));
		// The arguments hold "$" and a backslash, which are special in regex replacement strings,
		// so this checks that {n} placeholders are replaced literally.
		assertEquals("合计$9 C:\\d", a.formatText("合计{0} {1}", "$9", "C:\\d"));
		// BaseTabActivityT needs no running activity to format text.
		assertEquals("合计$9 C:\\d", new BaseTabActivityT<AppManager>().formatText("合计{0} {1}", "$9", "C:\\d"));

		LinearLayout root = new LinearLayout(a);
		EditText locked = new EditText(a), field = new EditText(a);
		TextView label = new TextView(a);
		label.setFocusable(true);
		root.addView(locked);
		root.addView(field);
		root.addView(label);
		a.setContentView(root);
		// Only the EditText loses focus and cursor; the focusable TextView passed next is left as
		// it was.
		a.disableEditing(locked);
		a.disableEditing(label);
		assertFalse(locked.isFocusable() || locked.isCursorVisible());
		assertTrue(label.isFocusable());
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		field.requestFocus();
		// hideKeyboard takes no view, so the shadow is told which view holds focus.
		shadowOf(a).setCurrentFocus(field);
		a.showKeyboard(field);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		a.hideKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		Intent next = new Intent(a, BaseActivity.class);
		a.startActivity(next);
		// A plain startActivity applies the opening transition, while startActivityWithAnim with
		// false swaps it for a fade.
		assertEquals(R.anim.activity_open_enter, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
		a.startActivityWithAnim(next, false);
		assertEquals(android.R.anim.fade_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
		a.finish();
		// finish always applies the closing pair, enter and exit, checked here and again on the
		// fragment base.
		assertEquals(R.anim.activity_close_enter, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.activity_close_exit, shadowOf(a).getPendingTransitionExitAnimationResourceId());

		// the fragment activity base does the same
		BaseFragmentActivity f = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
		f.showToast("three");
		Toast third = ShadowToast.getLatestToast();
		f.showToast("four");
		assertTrue(shadowOf(third).isCancelled());
		assertEquals("four", ShadowToast.getTextOfLatestToast());
		assertEquals("合计$9 C:\\d", f.formatText("合计{0} {1}", "$9", "C:\\d"));
		f.startActivity(next);
		assertEquals(R.anim.activity_open_enter, shadowOf(f).getPendingTransitionEnterAnimationResourceId());
		f.finish();
		assertEquals(R.anim.activity_close_enter, shadowOf(f).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void appInitializerSetsScreenAndFolderOnce() throws Exception {
		// The singleton is cleared by reflection so that building the next activity runs the
		// initializer again.
		Field f = AppInitializer.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// Zeroing these statics first makes the checks below prove the initializer wrote them.
		BaseActivityT.screenWidth = 0;
		BaseActivityT.pageHeight = 0;
		BaseActivityT.appDir = "";
		Activity a = activity();
		Display d = a.getWindowManager().getDefaultDisplay();
		assertEquals(d.getWidth(), BaseActivityT.screenWidth);
		// The page height is the display height less whatever the window takes, so it lies between
		// 1 and the display height.
		assertTrue(BaseActivityT.pageHeight > 0 && BaseActivityT.pageHeight <= d.getHeight());
		assertTrue(BaseActivityT.appDir.endsWith(File.separator + "lzseller" + File.separator));
		// a second run within a second does nothing
		BaseActivityT.screenWidth = 0;
		AppInitializer.getInstance(a).initEnvironment();
		assertEquals(0, BaseActivityT.screenWidth);
		// Restores the width for later tests, which read this shared static.
		BaseActivityT.screenWidth = d.getWidth();
	}

	@Test
	public void dialogsAndPopup() {
		BaseActivity a = activity();
		int width = BaseActivityT.screenWidth;
		// setPosition and setFullSize read this static width, so it is pinned to 720 and restored
		// in finally.
		BaseActivityT.screenWidth = 720;
		try {
			AppDialog d = new AppDialog(a);
			AppProgressDialog p = new AppProgressDialog(a);
			d.show();
			p.show();
			for (android.app.Dialog x : new android.app.Dialog[] { d, p }) {
				// Neither dialog closes on a back key press, down or up.
				x.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				x.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				assertTrue(x.isShowing());
			}
			assertSame(a.getApplication(), d.application);
			d.setPosition(400, 900);
			p.setPosition(100, 900);
			// The x offset is measured from the screen centre: 400 − 720 / 2 = 40, and for the
			// progress dialog 100 − 360 = −260.
			assertEquals(40, d.getWindow().getAttributes().x);
			assertEquals(-260, p.getWindow().getAttributes().x);
			assertEquals(Gravity.TOP, p.getWindow().getAttributes().gravity);
			d.alignBottom();
			assertEquals(Gravity.BOTTOM, d.getWindow().getAttributes().gravity);
			d.setFullSize();
			assertEquals(720, d.getWindow().getAttributes().width);
			d.showToast("a");
			p.showToast("b");
			BasePopupWindow<AppManager> w = new BasePopupWindow<AppManager>(a, new TextView(a), 100, 50);
			assertSame(a.getApplication(), w.application);
			w.showToast("c");
			assertEquals(3, ShadowToast.shownToastCount());
			assertEquals("c", ShadowToast.getTextOfLatestToast());
		} finally {
			BaseActivityT.screenWidth = width;
		}
	}

	/**
	 * A group whose children are a plain list that the test fills directly.
	 */
	static class Group extends ExpandableGroup<String> {
		ArrayList<String> children = new ArrayList<String>();

		public ArrayList<String> getChildren() {
			return children;
		}
	}

	@Test
	public void adaptersOverTheirData() {
		BaseActivity a = activity();
		BaseActivityAdapter<String> list = new BaseActivityAdapter<String>(a, new ArrayList<String>(Arrays.asList("a", "b"))) {
			public View getView(int i, View v, ViewGroup g) {
				TextView t = new TextView(activity);
				t.setText(getItem(i));
				return t;
			}
		};
		assertSame(a.getApplication(), list.application);
		assertEquals(2, list.getCount());
		assertEquals("b", list.getItem(1));
		// Positions outside 0..count−1 give null rather than throwing.
		assertNull(list.getItem(2));
		assertNull(list.getItem(-1));
		list.setData(new ArrayList<String>(Arrays.asList("c")));
		assertEquals("c", ((TextView) list.getView(0, null, null)).getText().toString());

		Group g1 = new Group(), g2 = new Group();
		g2.children.addAll(Arrays.asList("x", "y"));
		ExpandableGroupAdapter<Group, AppManager, Activity> tree = new ExpandableGroupAdapter<Group, AppManager, Activity>(a,
				new ArrayList<Group>(Arrays.asList(g1, g2))) {
			public View getGroupView(int gp, boolean e, View v, ViewGroup p) {
				return null;
			}

			public View getChildView(int gp, int cp, boolean l, View v, ViewGroup p) {
				return null;
			}
		};
		assertSame(a.getApplication(), tree.application);
		assertEquals(2, tree.getGroupCount());
		assertEquals(0, tree.getChildrenCount(0));
		assertEquals(2, tree.getChildrenCount(1));
		assertSame(g2, tree.getGroup(1));
		assertEquals("y", tree.getChild(1, 1));
		// The child id is the child's position within its group, here 1.
		assertEquals(1, tree.getChildId(1, 1));
	}

	@Test
	public void eventBusHeldValuesAndOneTimeListeners() {
		EventBus bus = BaseAppManager.instance.helper;
		final List<String> got = new ArrayList<String>();
		// listen returns a handle string that unregister and isRegistered take.
		String a = bus.listen("E", v -> got.add("a" + v));
		// listenAt(0) inserts ahead of the earlier listener, so "b" entries come before "a".
		bus.listenAt(0, "E", v -> got.add("b" + v));
		bus.post("E", 1);
		bus.listenOnce("E", v -> got.add("o" + v));
		bus.post("E", 2);
		bus.post("E", 3);
		bus.unregister(a);
		assertFalse(bus.isRegistered(a));
		bus.post("E", 4);
		// Trace: post 1 reaches b and a; the one-time listener added next fires only on post 2;
		// after unregistering a, post 4 reaches only b.
		assertEquals(Arrays.asList("b1", "a1", "b2", "a2", "o2", "b3", "a3", "b4"), got);

		// held only by dispatch(true, ...) while nobody listens: all for a listener, the newest for a one-time one
		got.clear();
		bus.post("F", 0);
		bus.dispatch(true, "F", 1);
		bus.dispatch(true, "F", 2);
		bus.listen("F", v -> got.add("f" + v));
		bus.dispatch(true, "G", 1);
		bus.dispatch(true, "G", 2);
		String once = bus.listenOnce("G", v -> got.add("g" + v));
		// The held value 2 is delivered while registering, so the one-time listener is already
		// used up and gone.
		assertFalse(bus.isRegistered(once));
		bus.post("G", 3);
		bus.dispatch(true, "G", 4);
		bus.listen("G", v -> got.add("h" + v));
		assertEquals(Arrays.asList("f1", "f2", "g2"), got);

		// clear drops every listener, so the two posts after it add nothing and the list stays at
		// three entries.
		bus.clear();
		bus.post("E", 5);
		bus.post("F", 5);
		assertEquals(3, got.size());
	}
}
