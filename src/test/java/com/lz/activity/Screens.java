/*
 * Gives Robolectric screen tests a shared base. Before each test it starts StandInServer and takes
 * the AppManager. A test enters through WelcomeActivity via the launcher intent, then follows each
 * activity the app starts by polling the shadow application's started-activity queue. waitFor
 * alternates main-looper idling with short sleeps, so callbacks posted from worker threads run on
 * the test thread. The controller field always holds the screen last built by next. The helpers
 * type into views, click and wait for a toast, or write a seller row straight to the database.
 */
package com.lz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belleno.sqlite.dbclass.DatabaseHelper;
import com.lz.application.AppManager;
import com.lz.sqlite.pojo.SellerPojo;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;
import unnamed.SellerDao;

/** Drives the app's screens as a person would: launcher, typing, clicks, waiting for answers. */
public abstract class Screens {
	protected AppManager app;
	/** The controller of the screen brought up last. */
	protected ActivityController<? extends Activity> controller;

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
		app = (AppManager) RuntimeEnvironment.getApplication();
	}

	/** Starts the app from the launcher and returns the screen the splash hands over to. */
	protected <T extends Activity> T launch(Class<T> expected) {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails at once if the manifest's launcher activity is not WelcomeActivity.
		assertEquals(WelcomeActivity.class.getName(), main.getComponent().getClassName());
		// The splash controller is dropped; only the activity it starts is followed.
		Robolectric.buildActivity(WelcomeActivity.class, main).setup();
		return next(expected);
	}

	/** Waits for the screen the app starts next and brings it up. */
	protected <T extends Activity> T next(Class<T> expected) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the one-element array keeps
		// the polled intent for the assertion and the build that follow.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(expected, next[0]).setup();
		controller = c;
		idle();
		return c.get();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (HTTP answers come from worker threads). */
	protected void waitFor(BooleanSupplier condition) {
		// Gives up after ten seconds of wall-clock time, checking roughly every 20 ms.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast it leads to. */
	protected void clickForToast(Activity a, int id, String toast) {
		// Clears earlier toasts, so an old toast with the same text cannot end the wait early.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A seller saved as the login saves one (seller 1001 of sellers.json). */
	protected SellerPojo saveSeller() {
		SellerPojo seller = new SellerPojo();
		seller.setSeller_id("1001");
		seller.setSeller_account("xianguo");
		seller.setSeller_mobile("13800000001");
		seller.setSeller_pwd("abc123");
		// Written through SellerDao with no request to the server, so a following launch finds a
		// seller already saved.
		new SellerDao(new DatabaseHelper(app)).insert(seller);
		return seller;
	}
}
