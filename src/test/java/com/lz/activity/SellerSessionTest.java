/*
 * Drives real activities against StandInServer and its UserMgtHandler, then checks screens,
 * toasts, server-side records and the local seller table. Each test starts from the launcher
 * through Screens.launch and follows screen changes with next. Network loss is simulated by
 * setting the shadow ConnectivityManager's active network to null. UserMgtHandler.lastQuery is
 * checked after requests that carry credentials, to confirm nothing went in the URL query.
 * Passwords changed on the server live in the static StandInServer.sellers store, so
 * restorePasswords puts both test sellers back after every test.
 */
package com.lz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belleno.base.BaseActivityT;
import com.belleno.client.ResultCallback;
import com.belleno.sqlite.dbclass.DatabaseHelper;
import com.lz.application.EventNames;
import com.lz.lzseller.R;
import com.lz.sqlite.pojo.SellerPojo;
import com.umeng.message.PushAgent;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;
import stubs.UserMgtHandler;
import unnamed.SellerDao;

/** Start, log in, forgotten password, account page and log out, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SellerSessionTest extends Screens {

	/**
	 * Runs after every test, failing ones too, so later tests can still log in with the original
	 * passwords.
	 */
	@After
	public void restorePasswords() {
		StandInServer.sellers.setPassword(StandInServer.sellers.find("13800000001"), "abc123");
		StandInServer.sellers.setPassword(StandInServer.sellers.find("13800000002"), "pass888");
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the side menu with the screen's slide button and picks the entry. */
	private void menu(IndexActivity index, int entry) {
		index.findViewById(R.id.left_slide_slip).performClick();
		// Moving the paused main looper's clock forward one second runs delayed work posted by the
		// click before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		index.findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private SellerDao dao() {
		return new SellerDao(new DatabaseHelper(app));
	}

	@Test
	public void splashOpensLoginOrHomeWhenSellerSaved() {
		// With no saved seller row the splash hands over to the login screen and no current seller
		// is set.
		MyLoginActivity login = launch(MyLoginActivity.class);
		assertNotNull(login.findViewById(R.id.user_to_login));
		assertNull(app.currentSeller);

		// Once a seller row exists, a second launch goes to IndexActivity and loads that row as
		// app.currentSeller.
		saveSeller();
		launch(IndexActivity.class);
		assertEquals("1001", app.currentSeller.getSeller_id());
	}

	@Test
	public void crashIsWrittenUnderAppFolderAndHandedOn() throws Exception {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// Set before launch, so it is the default handler in place when the app starts; the crash
		// reaching this list shows the app passed it on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			launch(MyLoginActivity.class);
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			// join returns only after the dying thread has run its uncaught-exception handling, so
			// the file and list are complete.
			crashing.join();
		} finally {
			// Restored in finally so later tests do not inherit the collecting handler.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		assertEquals("boom", handedOn.get(0).getMessage());
		boolean written = false;
		// Any crash- file may match, since earlier runs can leave others; at least one must hold a
		// time line, a device line and the exception text, in that order.
		for (File f : new File(BaseActivityT.appDir).listFiles((d, name) -> name.startsWith("crash-"))) {
			written |= new String(Files.readAllBytes(f.toPath()), "UTF-8")
					.matches("(?s)time: \\d{4}-.*device: .*IllegalStateException: boom.*");
		}
		assertTrue(written);
	}

	@Test
	public void loginChecksInputAndWaitsForPushToken() {
		MyLoginActivity login = launch(MyLoginActivity.class);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the click toasts failure_request before any input is checked.
		shadowOf(cm).setActiveNetworkInfo(null);
		clickForToast(login, R.id.user_to_login, str(R.string.failure_request));
		shadowOf(cm).setActiveNetworkInfo(network);
		// The remaining checks come in order: empty phone, then empty password, then the server
		// rejecting a wrong password.
		clickForToast(login, R.id.user_to_login, str(R.string.null_login_id));
		type(login, R.id.login_edit_phone, "13800000001");
		clickForToast(login, R.id.user_to_login, str(R.string.null_pwd));
		type(login, R.id.login_edit_pwd, "wrong1");
		clickForToast(login, R.id.user_to_login, "手机号或密码错误");

		// the push device token has not come yet: the login waits for it
		List<Object> posted = new ArrayList<Object>();
		// Collects what the app posts on the login event, to check it fires exactly once and
		// carries the logged-in seller.
		app.helper.listen(EventNames.EVENT_USER_LOGIN, (ResultCallback<Object>) posted::add);
		app.registrationId = "";
		// Removing the server's stored token lets the later assertions prove that this login sent
		// the token.
		UserMgtHandler.deviceTokens.remove("13800000001");
		type(login, R.id.login_edit_pwd, "abc123");
		login.findViewById(R.id.user_to_login).performClick();
		// Half a second of real time gives any request started by the click the chance to reach
		// the server, so the check below shows no token arrived before push was enabled.
		sleep(500);
		idle();
		assertFalse(UserMgtHandler.deviceTokens.containsKey("13800000001"));
		// Enabling the push agent gives the app a registration id, after which the login goes
		// through to IndexActivity.
		PushAgent.getInstance(app).enable(null);
		next(IndexActivity.class);

		assertFalse(app.registrationId.isEmpty());
		assertEquals(app.registrationId, UserMgtHandler.deviceTokens.get("13800000001"));
		assertNull(UserMgtHandler.lastQuery); // phone and password go in the body, not the URL
		assertEquals("xianguo", app.currentSeller.getSeller_account());
		assertEquals("abc123", app.currentSeller.getSeller_pwd());
		// Exactly one seller row is saved, holding the password that was typed.
		ArrayList<SellerPojo> saved = dao().findAll();
		assertEquals(1, saved.size());
		assertEquals("abc123", saved.get(0).getSeller_pwd());
		assertEquals(1, posted.size());
		// assertSame shows the event carried the very currentSeller object.
		assertSame(app.currentSeller, posted.get(0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginScreenControlsAndBackTwiceToLeave() {
		MyLoginActivity login = launch(MyLoginActivity.class);
		EditText pwd = (EditText) login.findViewById(R.id.login_edit_pwd);
		login.findViewById(R.id.lz_close_pwd).performClick();
		// Tapping the closed icon shows the password as visible text and reveals the show icon;
		// tapping the show icon switches back and hides itself.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		assertEquals(View.VISIBLE, login.findViewById(R.id.lz_show_pwd).getVisibility());
		login.findViewById(R.id.lz_show_pwd).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		assertEquals(View.VISIBLE, login.findViewById(R.id.lz_close_pwd).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.lz_show_pwd).getVisibility());

		type(login, R.id.login_edit_phone, "13800000001");
		login.findViewById(R.id.clear_phone_edit).performClick();
		assertEquals("", ((TextView) login.findViewById(R.id.login_edit_phone)).getText().toString());

		// The contact button starts ACTION_CALL during the click itself, so the intent is read
		// from the queue without waiting.
		login.findViewById(R.id.lz_contact_lz).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		login.findViewById(R.id.login_edit_phone).performClick();
		// Two seconds of looper time let the shift finish; the form then sits 150 pixels higher.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(-150f, login.findViewById(R.id.login_linear).getTranslationY(), 0.01f);

		// back twice leaves the app, and leaving unregisters from push
		waitFor(() -> !PushAgent.getInstance(app).getRegistrationId().isEmpty());
		// The registration id is set by now, so the empty id awaited at the end can only come from
		// unregistering on exit.
		ShadowToast.reset();
		// The first back press only toasts the exit hint and leaves the activity running.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(str(R.string.login_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		SecurityManager previous = System.getSecurityManager();
		// This manager allows every permission but refuses exit, so the app's System.exit becomes
		// a catchable SecurityException carrying the status, and the JVM running the tests stays
		// alive.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally, even when no exit came.
			System.setSecurityManager(previous);
		}
		assertTrue(login.isFinishing());
		waitFor(() -> PushAgent.getInstance(app).getRegistrationId().isEmpty());
	}

	@Test
	public void forgottenPasswordByCaptcha() {
		launch(MyLoginActivity.class).findViewById(R.id.login_forget_pwd).performClick();
		VerifyNumberActivity verify = next(VerifyNumberActivity.class);
		// The phone checks come in order: empty, ten digits, then a well-formed number the server
		// has no seller for.
		clickForToast(verify, R.id.get_identifying_code, str(R.string.null_phone_number));
		type(verify, R.id.input_phone_number, "1380000000");
		clickForToast(verify, R.id.get_identifying_code, str(R.string.wrong_phone_number));
		type(verify, R.id.input_phone_number, "13900000009");
		clickForToast(verify, R.id.get_identifying_code, "该手机号未注册");

		// Clearing the server's stored captcha ensures the one read below was issued by this
		// click.
		UserMgtHandler.captchas.remove("13800000002");
		type(verify, R.id.input_phone_number, "13800000002");
		TextView codeButton = (TextView) verify.findViewById(R.id.get_identifying_code);
		codeButton.performClick();
		// The button turns unclickable once the code request succeeds and the countdown starts.
		waitFor(() -> !codeButton.isClickable());
		String sms = UserMgtHandler.captchas.get("13800000002");
		assertTrue(sms.matches("\\d{6}"));
		// The label shows whole minutes at the start and minutes plus seconds after the first
		// one-second tick: 5 minutes, then 4 minutes 59 seconds.
		assertEquals("5分", codeButton.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("4分59秒", codeButton.getText().toString());

		// Picks a six-digit code that cannot equal the real one.
		type(verify, R.id.input_identifying_code, sms.equals("000000") ? "111111" : "000000");
		clickForToast(verify, R.id.forget_pwd_next, "验证码错误");
		type(verify, R.id.input_identifying_code, sms);
		verify.findViewById(R.id.forget_pwd_next).performClick();
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);

		type(forget, R.id.register_edit_newpwd, "12345");
		clickForToast(forget, R.id.ensure_reset, str(R.string.wrong_pwd_length));
		type(forget, R.id.register_edit_newpwd, "newpass1");
		type(forget, R.id.register_input_pwd, "newpass2");
		clickForToast(forget, R.id.ensure_reset, str(R.string.wrong_ensure_pwd));
		// Matching passwords that contain a space are refused with the wrong_code message.
		type(forget, R.id.register_edit_newpwd, "new pass1");
		type(forget, R.id.register_input_pwd, "new pass1");
		clickForToast(forget, R.id.ensure_reset, str(R.string.wrong_code));
		type(forget, R.id.register_edit_newpwd, "newpass1");
		type(forget, R.id.register_input_pwd, "newpass1");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Offline, the reset click shows no toast at all, unlike the login screen's
		// failure_request toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		forget.findViewById(R.id.ensure_reset).performClick();
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Back online, the reset succeeds, the app returns to login, the reset screen finishes and
		// the server holds the new password.
		clickForToast(forget, R.id.ensure_reset, str(R.string.reset_pwd_success));
		next(MyLoginActivity.class);
		assertTrue(forget.isFinishing());
		assertEquals("newpass1", StandInServer.sellers.find("13800000002").getString("password"));
		assertNull(UserMgtHandler.lastQuery);

		// Five minutes of looper time run the countdown to its end, which restores the button's
		// label and clickability, even though the verify screen was left earlier.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(str(R.string.register_text_key), codeButton.getText().toString());
		assertTrue(codeButton.isClickable());
	}

	@Test
	public void accountPageChangesPassword() {
		saveSeller();
		IndexActivity index = launch(IndexActivity.class);
		// The account page shows the saved seller's account name and phone.
		menu(index, R.id.lz_account_manage_tv);
		idle();
		assertEquals("xianguo", ((TextView) index.findViewById(R.id.lz_account_tv)).getText().toString());
		assertEquals("13800000001", ((TextView) index.findViewById(R.id.lz_contact_phone_tv)).getText().toString());
		index.findViewById(R.id.lz_reset_pwd).performClick();
		ResetPwdActivity reset = next(ResetPwdActivity.class);

		type(reset, R.id.new_password, "123");
		// The checks come in order: length, confirmation match, a space in the new password, then
		// the old password as the server judges it.
		clickForToast(reset, R.id.lz_order_right, str(R.string.wrong_pwd_length));
		type(reset, R.id.new_password, "abcdef1");
		type(reset, R.id.ensure_new_password, "abcdef2");
		clickForToast(reset, R.id.lz_order_right, str(R.string.wrong_ensure_pwd));
		type(reset, R.id.new_password, "abc def1");
		type(reset, R.id.ensure_new_password, "abc def1");
		clickForToast(reset, R.id.lz_order_right, str(R.string.wrong_code));
		type(reset, R.id.old_password, "bad");
		type(reset, R.id.new_password, "abcdef1");
		type(reset, R.id.ensure_new_password, "abcdef1");
		clickForToast(reset, R.id.lz_order_right, "原密码错误");
		type(reset, R.id.old_password, "abc123");
		clickForToast(reset, R.id.lz_order_right, str(R.string.reset_pwd_success));
		assertTrue(reset.isFinishing());
		// The server's copy of the password changed; restorePasswords puts it back after the test.
		assertEquals("abcdef1", StandInServer.sellers.find("13800000001").getString("password"));
		assertNull(UserMgtHandler.lastQuery);
	}

	@Test
	public void logOutAsksThenClearsSeller() {
		saveSeller();
		IndexActivity index = launch(IndexActivity.class);
		List<Object> heard = new ArrayList<Object>();
		// Listens on an event of the test's own to see whether logging out drops the helper's
		// listeners.
		app.helper.listen("EVENT_TEST", (ResultCallback<Object>) heard::add);

		menu(index, R.id.lz_logout_tv);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancelling closes the dialog and keeps the saved seller row.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, dao().findAll().size());

		menu(index, R.id.lz_logout_tv);
		// The positive button of the dialog captured earlier is clicked; the log-out then removes
		// the seller row, clears currentSeller and opens the login screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(MyLoginActivity.class);
		assertTrue(index.isFinishing());
		assertEquals(0, dao().findAll().size());
		assertNull(app.currentSeller);
		// Posting after log-out reaches no listener, which shows the helper's listeners were
		// cleared.
		app.helper.post("EVENT_TEST", 1);
		assertTrue(heard.isEmpty());
	}
}
