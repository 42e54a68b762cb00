/*
 * Exercises the services BaseAppManager offers as the running AppManager: the startup class scan,
 * the activity stack and its finish rules, clipboard, browser and phone intents, bitmap saving, dp
 * conversion, network state, calendar events, vibration, notifications, audio playback and
 * recording, and the city list. Each test reaches the one shared application instance through
 * BaseAppManager.instance. Asynchronous work, such as recording and city loading, is awaited by
 * polling with waitFor, which also drains the main looper so callbacks posted to the UI thread can
 * run.
 */
package com.belleno.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;

import com.belleno.client.ResultCallback;
import com.belleno.client.SocketReader;
import com.belleno.client.pojo.ChatMessage;
import com.belleno.view.city.CityPicker;
import com.lz.activity.WelcomeActivity;
import com.lz.application.AppManager;
import com.lz.sqlite.pojo.SellerPojo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.R;

/** BaseAppManager's services as the running app (AppManager) offers them. */
@RunWith(RobolectricTestRunner.class)
public class BaseServicesTest {
	/**
	 * The single application instance Robolectric created for the test, shared by all tests in the
	 * run.
	 */
	private BaseAppManager app;

	@Before
	public void setUp() {
		app = BaseAppManager.instance;
	}

	/**
	 * Polls up to 10 seconds, idling the paused main looper between checks; without the idle,
	 * results posted to the main thread would never arrive.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private Activity activity() {
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@Test
	public void launcherStartsTheAppAndOpensTheStack() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The instance is the Robolectric application itself and is of the app's AppManager type.
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertTrue(app instanceof AppManager);
		assertTrue(app.isFirstActivity(welcome));
	}

	static class Broken {
		/**
		 * Throws NumberFormatException during static initialization, so loading this class with
		 * initialization always fails.
		 */
		static final int X = Integer.parseInt("x");
	}

	@Test
	public void scanSkipsAClassThatFailsToInitialize() throws Exception {
		File dir = Files.createTempDirectory("scan").toFile();
		// The class files are created empty; the scan is expected to map each path to a class name
		// and load that class by name.
		for (String c : new String[] { "base/BaseServicesTest$Broken", "client/pojo/ChatMessage" }) {
			File f = new File(dir, "com/belleno/" + c + ".class");
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		// The scan directory comes from this system property, which is pointed at the temp folder
		// only for the onCreate call.
		String classes = System.getProperty("app.classes.dir");
		System.setProperty("app.classes.dir", dir.getPath());
		try {
			app.onCreate();
		} finally {
			System.setProperty("app.classes.dir", classes);
		}
		// The failing class is skipped without aborting the scan, leaving only ChatMessage as a
		// message class.
		assertEquals(List.of(ChatMessage.class), SocketReader.messageClasses);
	}

	@Test
	public void activityStackFinishRules() throws Exception {
		// A null activity is never the first one.
		assertFalse(app.isFirstActivity(null));
		Activity bottom = activity(), a = activity();
		((AppManager) app).currentSeller = new SellerPojo();
		// The login activity is built after a seller is set on the app.
		Activity login = Robolectric.buildActivity(BaseLoginActivity.class).setup().get();
		assertTrue(app.isFirstActivity(bottom));
		assertFalse(app.isFirstActivity(a));
		// a subclass does not match; the matched activity leaves the stack unfinished
		app.finishActivitiesUntilClass(BaseActivity.class);
		assertTrue(login.isFinishing());
		assertFalse(a.isFinishing());
		Activity b = activity(), c = activity();
		app.finishActivitiesUntil(b);
		assertTrue(c.isFinishing());
		// Activities finished through the stack helpers get the closing transition.
		assertEquals(R.anim.activity_close_enter, shadowOf(c).getPendingTransitionEnterAnimationResourceId());
		assertFalse(b.isFinishing());
		assertTrue(app.isFirstActivity(bottom));
		app.finishAllActivities();
		assertTrue(bottom.isFinishing());
		assertFalse(app.isFirstActivity(bottom));
		// with no activity of the class, all are finished
		Activity d = activity();
		app.finishActivitiesUntilClass(WelcomeActivity.class);
		assertTrue(d.isFinishing());

		Activity last = activity();
		SecurityManager old = System.getSecurityManager();
		// checkPermission is left empty so that installing and restoring the manager is allowed;
		// checkExit turns System.exit into an exception carrying its status.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// exitApp finishes every activity and then exits with status 0.
			app.exitApp();
			fail("exitApp did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertTrue(last.isFinishing());
		// The activity finished by exitApp does not get the closing transition.
		assertNotEquals(R.anim.activity_close_enter, shadowOf(last).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void copyToClipboard() {
		app.copyToClipboard("订单 123");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("订单 123", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void openUrlAddsTheScheme() {
		Activity a = activity();
		app.openUrl(a, "api.example/page");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://api.example/page", i.getDataString());
		app.openUrl(a, "https://api.example/x");
		assertEquals("https://api.example/x", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void dialAndCallDropDashes() {
		Activity a = activity();
		// Dashes are removed before the number goes into the tel: URI, for both dialling and
		// calling.
		app.dialPhone(a, "010-8888-1234");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:01088881234", i.getDataString());
		app.callPhone(a, "400-100");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:400100", i.getDataString());
	}

	@Test
	public void saveBitmapMakesFolders() throws Exception {
		File dir = Files.createTempDirectory("bmp").toFile();
		File f = new File(dir, "a/b/pic.jpg");
		assertTrue(BaseAppManager.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), f.getPath()));
		assertTrue(f.length() > 0);
		// a folder that cannot be made gives false
		assertFalse(BaseAppManager.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
				new File(f, "x/y.jpg").getPath()));
	}

	@Test
	public void dpToPxRounds() {
		RuntimeEnvironment.setQualifiers("hdpi");
		// At hdpi the density is 1.5, so 3 dp is 4.5 and rounds to 5, and 10 dp is exactly 15.
		assertEquals(5, app.dpToPx(3));
		assertEquals(15, app.dpToPx(10));
	}

	@Test
	public void networkStateFromMobileOrWifi() throws Exception {
		assertTrue(app.isNetworkAvailable());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info counts as offline unless Wi-Fi has an address.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(app.isNetworkAvailable());
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// A Wi-Fi connection with an assigned address is enough to count as online.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 1, 9 }));
		shadowOf(wm).setConnectionInfo(info);
		assertTrue(app.isNetworkAvailable());
		// Once Wi-Fi is disabled, its leftover connection info no longer counts.
		wm.setWifiEnabled(false);
		assertFalse(app.isNetworkAvailable());
	}

	/** The device's calendar provider: two calendars, events and reminders kept as inserted. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * Static so the test can read what the instance Robolectric created recorded; it is
		 * cleared before use.
		 */
		static List<Object[]> inserts = new ArrayList<Object[]>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the selection and returns the same two calendars, ids 3 and 7, for any query.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name" });
			c.addRow(new Object[] { "3", "Personal" });
			c.addRow(new Object[] { "7", "Work" });
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			inserts.add(new Object[] { uri.getLastPathSegment(), values });
			// Records the table name and values, then answers with id 40 plus the insert count, so
			// the first insert returns 41.
			return ContentUris.withAppendedId(uri, 40 + inserts.size());
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void calendarEventWithReminder() {
		Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
		end.add(Calendar.HOUR, 1);
		// no calendar provider on the device: false
		assertFalse(app.addCalendarEvent("t", "d", start, end));
		CalendarProvider.inserts.clear();
		// Registers the provider under the calendar authority; before this, addCalendarEvent
		// returned false.
		Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar");
		assertTrue(app.addCalendarEvent("送货", "十点前", start, end));
		assertEquals(2, CalendarProvider.inserts.size());
		ContentValues event = (ContentValues) CalendarProvider.inserts.get(0)[1];
		assertEquals("events", CalendarProvider.inserts.get(0)[0]);
		// The event goes to calendar 7, the second of the two rows the query returns.
		assertEquals("7", event.getAsString("calendar_id"));
		assertEquals("送货", event.getAsString("title"));
		assertEquals("十点前", event.getAsString("description"));
		assertEquals(start.getTimeInMillis(), (long) event.getAsLong("dtstart"));
		assertEquals(end.getTimeInMillis(), (long) event.getAsLong("dtend"));
		ContentValues reminder = (ContentValues) CalendarProvider.inserts.get(1)[1];
		assertEquals("reminders", CalendarProvider.inserts.get(1)[0]);
		// The reminder refers to the id the event insert returned, 40 + 1 = 41, and is set to 10
		// minutes.
		assertEquals(41L, (long) reminder.getAsLong("event_id"));
		assertEquals(10, (int) reminder.getAsInteger("minutes"));
	}

	@Test
	public void vibratePlaysThePatternOnce() {
		Vibrator v = app.vibrate();
		assertSame(app.getSystemService(Context.VIBRATOR_SERVICE), v);
		assertArrayEquals(new long[] { 100, 10, 100, 1000 }, shadowOf(v).getPattern());
		// A repeat index of −1 means the pattern plays once and does not loop.
		assertEquals(-1, shadowOf(v).getRepeat());
	}

	@Test
	public void notificationIdsPerKey() {
		// Ids are handed out per key in order of first use, and a key seen before keeps its id.
		int a = app.getNotificationId("order"), b = app.getNotificationId("job");
		assertEquals(a + 1, b);
		assertEquals(a, app.getNotificationId("order"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n1 = new Notification(), n2 = new Notification();
		app.sendNotification("order", n1);
		app.sendNotification("order", n2);
		app.sendNotification("job", n1);
		// A second notification with the same key replaces the first, so two remain: n2 under
		// "order" and n1 under "job".
		assertEquals(2, shadowOf(nm).size());
		assertSame(n2, shadowOf(nm).getNotification(a));
		assertSame(n1, shadowOf(nm).getNotification(b));
	}

	@Test
	public void playResourceAndFile() throws Exception {
		// Every data source is reported as 500 ms long, so playback completes after 500 ms of
		// looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		final AtomicInteger done = new AtomicInteger();
		MediaPlayer.OnCompletionListener l = mp -> done.incrementAndGet();
		Activity a = activity();
		// Any raw resource id serves here, since the shadow player does not read the media.
		MediaPlayer p = app.playResourceWithListener(R.anim.activity_open_enter, a, l);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isPlaying());
		// Advancing 600 ms passes the 500 ms duration, so the completion listener runs exactly
		// once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, done.get());

		File f = File.createTempFile("sound", ".aac");
		MediaPlayer q = app.playFileWithListener(f.getPath(), a, l);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(q.isPlaying());
		// a missing file toasts and keeps the current player, which is stopped
		assertSame(q, app.playFile(f.getPath() + ".none", a));
		// A path that does not exist shows a toast instead of playing, and the current player is
		// stopped and returned.
		assertEquals("没有音乐文件！", ShadowToast.getTextOfLatestToast());
		assertFalse(q.isPlaying());
	}

	@Test
	public void recordingEncodesMicrophonePcm() throws Exception {
		// A repeating byte pattern, so the last byte of the output can be matched against
		// pcm[2047].
		final byte[] pcm = new byte[2048];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (i * 7);
		}
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
				System.arraycopy(pcm, 0, data, off, size);
				try {
					// Each read takes 40 ms, so recording time advances in real time and the time
					// limit can be reached.
					Thread.sleep(40);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		File dir = Files.createTempDirectory("rec").toFile();
		final List<Boolean> results = new ArrayList<Boolean>();
		ResultCallback<Boolean> listener = new ResultCallback<Boolean>() {
			public void onResult(Boolean ok) {
				results.add(ok);
			}
		};
		// stops at the time limit
		File timed = new File(dir, "a.aac");
		// A 300 ms limit; the listener is told the result when recording ends.
		app.startRecordingTimed(timed.getPath(), app, 300, listener);
		waitFor(() -> results.size() == 1);
		assertTrue(app.getRecordTime() >= 300 && app.getRecordTime() < 3000);
		byte[] out = Files.readAllBytes(timed.toPath());
		// The output is made of whole 2048-byte reads and ends with the last byte of the final
		// read.
		assertTrue(out.length >= 2048 && out.length % 2048 == 0);
		assertEquals(pcm[2047], out[out.length - 1]);
		// stops on stopRecording, long before the default limit
		File stopped = new File(dir, "b.aac");
		app.startRecordingWithListener(stopped.getPath(), app, listener);
		// Records for about 200 ms before being stopped by hand.
		Thread.sleep(200);
		app.stopRecording();
		waitFor(() -> results.size() == 2);
		assertTrue(app.getRecordTime() < 3000);
		assertTrue(stopped.length() > 0);
		// a file that cannot be made toasts and answers at once
		app.startRecordingWithListener(new File(dir, "no/c.aac").getPath(), app, listener);
		// A file that cannot be created fails before any recording starts, so the listener runs
		// synchronously and the count is already 3.
		assertEquals(3, results.size());
		assertEquals("对不起,录音失败！", ShadowToast.getTextOfLatestToast());
		// a microphone that fails mid-recording answers false
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
				throw new IllegalStateException("microphone gone");
			}
		});
		app.startRecordingWithListener(new File(dir, "d.aac").getPath(), app, listener);
		waitFor(() -> results.size() == 4);
		// Results arrive in call order: two successful recordings, then the two failures.
		assertEquals(List.of(true, true, false, false), results);
	}

	@Test
	public void cityPickerLoadsTheShippedListOnce() throws Exception {
		app.showCityPicker();
		// showCityPicker loads the list in the background, so the test waits until provinces
		// appear.
		waitFor(() -> !CityPicker.provinces.isEmpty());
		CityPicker.loadData(app);
		int count = CityPicker.provinces.size();
		assertEquals("北京市", CityPicker.provinces.get(0));
		assertTrue(CityPicker.cities.get("广东省").contains("深圳市"));
		assertEquals(count, CityPicker.cities.size());
		// A repeated load leaves the lists as they were instead of appending a second copy.
		CityPicker.loadData(app);
		assertEquals(count, CityPicker.provinces.size());
	}
}
