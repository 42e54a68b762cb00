/*
 * Acts as the Android Application object and is reachable through the static instance. It holds
 * device and version info, an ordered list of live activities, and helpers for the clipboard,
 * dialing, calendar events, vibration, notifications, audio playback and AAC recording. On
 * creation it reads device info, then scans the APK's dex to fill BaseDBHelper.entityClasses and
 * SocketReader's message tables before any activity runs. Activities add themselves in order
 * through addActivity, so index 0 is the oldest and the finish methods unwind from the end.
 * Callers share one MediaPlayer and one recording session, and playback is stopped before each new
 * play or recording.
 */
package com.belleno.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.format.Time;
import android.widget.Toast;

import com.belleno.client.ResultCallback;
import com.belleno.client.SocketReader;
import com.belleno.client.pojo.BaseMessage;
import com.belleno.view.city.CityPicker;
import com.sinaapp.bashell.VoAACEncoder;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.BaseDBHelper;
import unnamed.HttpRequestTask;
import unnamed.HttpLogger;
import unnamed.NetworkThreadPool;
import unnamed.MessageCode;
import unnamed.Table;

public class BaseAppManager extends Application{
	/**
	 * Set to this in onCreate, so it stays null until the Application has been created.
	 */
	public static BaseAppManager instance = null;
	/**
	 * findAnnotatedClasses loads dex class names that start with this prefix or with
	 * "com.belleno.".
	 */
	public static String classPrefix = "com.cdoom.";
 
	/**
	 * exitApp sets this before finishing activities, and the base activities check it to skip
	 * their close animation.
	 */
	public boolean exiting = false;
	
	/**
	 * Kept oldest first. The finish methods take entries off the end.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	private String imei = "";
	private String phoneNumber = "";
	private String deviceModel = "";
	private String osVersion = "";
	private String versionName = "";
	private int versionCode = 0;
	
	public EventBus helper = new EventBus();
	/**
	 * volatile because the recording thread polls it while stopRecording clears it from the timer
	 * thread or the caller.
	 */
	private volatile boolean recording;
	/**
	 * Sample rate in Hz, passed to both AudioRecord and the AAC encoder.
	 */
	private int sampleRate = 8000;
	private AudioRecord recorder;
	private FileOutputStream audioOutput = null;
	private MediaPlayer player = null;
	/**
	 * Holds the start time in ms while a recording runs. stopRecording turns it into the elapsed
	 * ms.
	 */
	private long recordTime = 0L;
	private final static long DEFAULT_RECORD_TIME = 20000L;
	private Vibrator vibrator = null;

	private NotificationManager notificationManager = null;
	/**
	 * Next id for getNotificationId to hand out. Each new key takes it and then increments it.
	 */
	private int nextNotificationId = 10000;
	/**
	 * Maps a caller key to a fixed id, so repeated sends with the same key update a single
	 * notification.
	 */
	private HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		this.initDeviceInfo();
		// Runs once at startup on the calling thread. The dex scan it triggers fills the static
		// class lists in BaseDBHelper and SocketReader.
		this.registerSocketPojos();
		 
	}

	private void initDeviceInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.imei = telephonyManager.getDeviceId();
		this.phoneNumber = telephonyManager.getLine1Number();
		// A missing number becomes "", and a leading "+86" is dropped, so "+8612345" is stored as
		// "12345".
		if (this.phoneNumber == null) {
			this.phoneNumber = "";
		} else if (this.phoneNumber.startsWith("+86")) {
			this.phoneNumber = this.phoneNumber.substring(3);
		}
		this.deviceModel = Build.MODEL;
		this.osVersion = Build.VERSION.RELEASE;
		// If the package lookup fails, versionName stays "" and versionCode stays 0.
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			this.versionName = packInfo.versionName;
			this.versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills two parallel lists for SocketReader. Entry i of messageTypeGroups holds the MessageCode
	 * types of entry i of messageClasses, so both lists must keep the same order.
	 */
	private void registerSocketPojos() {
		ArrayList<Class<?>> classlist = this.findAnnotatedClasses(this,
				BaseMessage.class);
		ArrayList<String[]> typelist = new ArrayList<String[]>();
		for (int i = 0; i < classlist.size(); i++) {
			// getAnnotation cannot return null here, because findAnnotatedClasses returns only
			// classes that carry MessageCode.
			MessageCode messageCode = classlist
					.get(i).getAnnotation(MessageCode.class);
			typelist.add(messageCode.codes());
		}
		SocketReader.messageClasses = classlist;
		SocketReader.messageTypeGroups = typelist;
	}
	/**
	 * Walks every class name in the APK's dex that starts with classPrefix or "com.belleno."
	 * and loads it. Table classes go to BaseDBHelper.entityClasses, and MessageCode classes are
	 * returned. A class carrying both annotations counts only as a Table entity.
	 */
	private ArrayList<Class<?>> findAnnotatedClasses(

	Context context, Class<?> pojoClass) {

		ArrayList<Class<?>> list = new ArrayList<Class<?>>();
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo applicationInfo = manager.getApplicationInfo(context
					.getPackageName(), 0);
			// The dex lists every class in the APK. Each prefix match is loaded with
			// Class.forName, which also runs its static initializer.
			DexFile dexfile = new DexFile(applicationInfo.sourceDir);
			Enumeration<String> entries = dexfile.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement();
				if (name.startsWith(BaseAppManager.classPrefix)
						|| name.startsWith("com.belleno.")) {
					try {
						Class<?> clazz = Class.forName(name);
						if (clazz.isAnnotationPresent(Table.class)) {
							BaseDBHelper.entityClasses.add(clazz);
							continue;
						}
						if (clazz.isAnnotationPresent(MessageCode.class)) {
							list.add(clazz);
							continue;
						}
					} catch (Exception | LinkageError e) {
						HttpLogger.error("class_name_error", name);
						e.printStackTrace();
						continue;
					}
				}
			}
			dexfile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		this.releaseConnections();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		this.releaseConnections();
	}
	
	/**
	 * Shuts down the shared client's connection manager and leaves
	 * HttpRequestTask.sharedHttpClient null. It is called on low memory, on terminate and from
	 * exitApp.
	 */
	private void releaseConnections() {
		if (HttpRequestTask.sharedHttpClient != null
				&& HttpRequestTask.sharedHttpClient.getConnectionManager() != null) {
			HttpRequestTask.sharedHttpClient.getConnectionManager().shutdown();
			HttpRequestTask.sharedHttpClient = null;
		}
	}

	
	
	/**
	 * True only when the list is non-empty and activity is the very object at index 0, the oldest
	 * registered.
	 */
	public boolean isFirstActivity(Activity activity) {
		boolean isFirst = false;
		if (this.activities.size() > 0) {
			if (this.activities.get(0) == activity) {
				isFirst = true;
			} else {
				isFirst = false;
			}
		}
		return isFirst;
	}
	/**
	 * Duplicates are not checked, so adding the same activity twice lists it twice.
	 */
	public void addActivity(Activity activity) {

		this.activities.add(activity);
	}

	/**
	 * Removes and finishes activities from the newest down until it reaches one of exactly this
	 * class. That one is removed from the list but not finished. Subclasses do not match. With
	 * none of that class, every activity is finished.
	 */
	public void finishActivitiesUntilClass(Class<?> activityClass) {
		while (!this.activities.isEmpty()) {
			int i = this.activities.size() - 1;
			Activity activity = this.activities.get(i);
			this.activities.remove(i);
			if (activity.getClass() == activityClass) {
				break;
			}
			activity.finish();
		}
	}

	/**
	 * Unwinds from the newest entry like finishActivitiesUntilClass, but matches by identity. The
	 * matched activity is removed without being finished, and with no match every activity is
	 * finished.
	 */
	public void finishActivitiesUntil(Activity activity) {
		while (!this.activities.isEmpty()) {
			int i = this.activities.size() - 1;
			Activity current = this.activities.get(i);
			this.activities.remove(i);
			if (current == activity) {
				break;
			}
			current.finish();
		}
	}

	/**
	 * Finishes in registration order, oldest first, skipping null entries, then empties the list.
	 */
	public void finishAllActivities() {
		for (Activity act : this.activities) {
			if (act != null)
				act.finish();
		}
		this.activities.clear();
	}

	public void exitApp() {
		// exiting is set first so that base activities finished below skip their close animation.
		// System.exit ends the process, so nothing after exitApp runs.
		this.exiting = true;
		this.finishAllActivities();
		this.releaseConnections();
		System.exit(0);
	}

	/***
	 * Copy到剪切板
	 * 
	 * @param message
	 */
	public void copyToClipboard(String message) {
		ClipboardManager cmb = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(message);
	}

	public void openUrl(Activity context, String url) {
		try {
			Uri uri = Uri
					.parse(url.startsWith("http://") || url.startsWith("https://") ? url
							: "http://" + url);
			Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(downloadIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 拨打电话
	 * 
	 * @param context
	 * @param phone
	 */
	public void dialPhone(Activity context, String phone) {
		// Dashes are removed, so "010-1234" becomes "tel:0101234". ACTION_DIAL only opens the
		// dialer with the number filled in.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phone.replaceAll("-", "")));
		context.startActivity(intent);
	}

	public void callPhone(Activity context, String phone) {

		// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone.replaceAll("-", "")));
		context.startActivity(intent);
	}

  

	/**
	 * Writes a JPEG at quality 100 after creating the parent directories. Any exception, including
	 * a filename with no parent, returns false.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String filename) {
		boolean issave = false;
		OutputStream stream = null;
		File file = new File(filename);
		try {
			file.getParentFile().mkdirs();
			stream = new FileOutputStream(file);
			issave = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		} catch (Exception e) {

		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return issave;
	}

	public int dpToPx(int dp) {
		float scale = this.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
		return (int) (dp * scale + 0.5f);
	}

	public boolean isNetworkAvailable() {
		return isNetworkConnected(this);
	}

	public static boolean isNetworkConnected(Context context) {
		// Wifi is checked first, and the connectivity service is queried only when wifi reports no
		// address.
		return isWifiConnected(context) || isMobileConnected(context);
	}

	private static boolean isWifiConnected(Context context) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		// Wifi counts only when it is enabled and has a non-zero IP address.
		return mWifiManager.isWifiEnabled() && ipAddress != 0;
	}

	private static boolean isMobileConnected(Context context) {
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Any active network that reports available counts here, whatever its type.
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				result = true;
			}
		}
		return result;
	}

	public boolean addCalendarEvent(String title, String description, Calendar start, Calendar end) {
		boolean ret = false;    
		try {
			String calanderURL;
			String calanderEventURL;
			String calanderRemiderURL;
			 
			// Chooses the calendar provider authority by SDK level: FROYO and above use
			// com.android.calendar.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
				calanderURL = "content://com.android.calendar/calendars";
				calanderEventURL = "content://com.android.calendar/events";
				calanderRemiderURL = "content://com.android.calendar/reminders";

			} else {
				calanderURL = "content://calendar/calendars";
				calanderEventURL = "content://calendar/events";
				calanderRemiderURL = "content://calendar/reminders";

			}
			String calId="";
			ContentResolver contentResolver = this.getContentResolver();
			Cursor userCursor = contentResolver.query(Uri.parse(calanderURL), null,
					null, null, null);
			// Takes the _ID of the last calendar row. With no calendars, calId stays "" and is
			// still written into the event.
			if (userCursor.getCount() > 0) {
				userCursor.moveToLast();
				calId = userCursor.getString(userCursor
						.getColumnIndex(Calendars._ID));
			} 
			userCursor.close();
			// 创建事件 
			 
			ContentValues event = new ContentValues();
			event.put("title", title);
			event.put("description", description);
			// 插入账户ID
			event.put("calendar_id", calId);
			 
			// Start and end are stored as epoch milliseconds.
			event.put(Events.DTSTART, start.getTime().getTime());
			event.put(Events.DTEND, end.getTime().getTime());
			event.put(Events.HAS_ALARM, 1);
			event.put(Events.EVENT_TIMEZONE, Time.getCurrentTimezone());//这个是时区，必须有
			Uri newEvent = contentResolver.insert(Uri.parse(calanderEventURL),
					event);
			// 事件提醒的设定 
			long id = Long.parseLong(newEvent.getLastPathSegment());
			ContentValues values = new ContentValues();
			values.put(Reminders.EVENT_ID, id);
			// 提前10分钟有提醒
			values.put(Reminders.MINUTES, 10);
			contentResolver.insert(Uri.parse(calanderRemiderURL),
					values);
			// True only when both inserts ran without throwing. Any exception, such as a null
			// cursor or a null URI, makes the method return false.
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
	}

	public String getImei() {
		return this.imei;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public int getVersionCode() {
		return this.versionCode;
	}

	public String getDeviceModel() {
		return this.deviceModel;
	}

	public String getOsVersion() {
		return this.osVersion;
	}

	public Vibrator vibrate() {
		// Vibrator patterns start with a pause: wait 100 ms, buzz 10, wait 100, buzz 1000. A
		// repeat of -1 plays the pattern once.
		return this.vibrate(new long[] { 100, 10, 100, 1000 }, -1);
	};

	public Vibrator vibrate(long[] pattern, int repeat) {
		// The Vibrator service is fetched on first use and cached.
		if (this.vibrator == null) {
			this.vibrator = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		try {
			this.vibrator.vibrate(pattern, repeat);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.vibrator;
	}

	public int getNotificationId(String key) {
		// The first call with a key takes the counter, so keys get 10000, 10001 and so on in order
		// of first use.
		if (!this.notificationIds.containsKey(key)) {
			this.notificationIds.put(key, nextNotificationId++);
		}
		return this.notificationIds.get(key);
	}

	public void sendNotification(String key, Notification notification) {
		// The NotificationManager is fetched on first use and cached.
		if (this.notificationManager == null) {
			this.notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		this.notificationManager.notify(this.getNotificationId(key),
				notification);
	}

	public MediaPlayer playResource(int resid, Context context) {
		return this.playResourceWithListener(resid, context, null);
	}

	public MediaPlayer playResourceWithListener(int resid, Context context,
			OnCompletionListener listener) {
		// Only one player field exists. Any current playback is stopped and released before a new
		// player is created.
		this.stopPlayback();
		if (this.player != null) {
			this.player.release();
		}
		this.player = MediaPlayer.create(context, resid);
		this.player.setLooping(false);
		this.player.setOnCompletionListener(listener);
		// start is posted through a Handler bound to the calling thread's Looper, so playback
		// begins after the current message returns. The caller needs a Looper, as the main thread
		// has.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					BaseAppManager.this.player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.sendEmptyMessage(0);
		return this.player;
	}

	public MediaPlayer playFile(String path, Context context) {
		return this.playFileWithListener(path, context,
				null);
	}

	public MediaPlayer playFileWithListener(String path, Context context,
			OnCompletionListener listener) {
		this.stopPlayback();
		File file = new File(path);
		// If path is not an existing file, a toast is shown and the current player field is
		// returned unchanged, already stopped by stopPlayback.
		if (file.exists() && file.isFile()) {
			try {
				if (this.player != null) {
					this.player.release();
				}
				this.player = MediaPlayer.create(context, Uri.parse(path));
				this.player.setLooping(false);
				this.player.setOnCompletionListener(listener);
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						BaseAppManager.this.player.start();
					}
				}.sendEmptyMessage(0);
			} catch (Exception e) {
				// If creation fails, the field is cleared and null is returned.
				this.player = null;
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "没有音乐文件！", Toast.LENGTH_SHORT).show();
		}
		return this.player;
	}

	/**
	 * Stops the player without releasing it. The next play call releases it before creating a new
	 * one.
	 */
	public void stopPlayback() {
		if (this.player != null) {
			this.player.stop();
		}
	}

	public void startRecording(String path, Context context) {
		this.startRecordingWithListener(path, context, null);
	}

	public void startRecordingWithListener(final String path,
			final Context context, final ResultCallback<Boolean> listener) {
		// Uses DEFAULT_RECORD_TIME, 20000 ms, as the time limit.
		this.startRecordingTimed(path, context,
				BaseAppManager.DEFAULT_RECORD_TIME, listener);
	}

	/**
	 * Records mono 16-bit PCM from the microphone at sampleRate and AAC-encodes 2048-byte blocks
	 * into path. It stops after time ms or on stopRecording(), whichever comes first. The listener
	 * then hears true, or false after an error, through a Handler on the calling thread.
	 */
	public void startRecordingTimed(final String path, final Context context,
			final long time, final ResultCallback<Boolean> listener) {
		this.stopPlayback();
		try {
			// The file is opened before the recording flag is set. On failure stopRecording finds
			// the flag false and changes nothing, and the listener hears false directly.
			this.audioOutput = new FileOutputStream(new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "对不起,录音失败！", Toast.LENGTH_LONG).show();
			this.stopRecording();
			if (listener != null) {
				listener.onResult(false);
			}
			return;
		}
		this.recording = true;
		// recordTime holds the start instant until stopRecording turns it into a duration.
		this.recordTime = new Date().getTime();
		// Bound to the calling thread's Looper, so the result is delivered on that thread. The
		// caller needs a Looper, as the main thread has.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				listener.onResult(msg.what == 1);
			}
		};
		new Thread(new Runnable() {
			public void run() {
				Timer timer = new Timer();
				// Calls stopRecording after time ms. The finally block cancels the timer if the
				// loop ended sooner.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BaseAppManager.this.stopRecording();
					}
				}, time);
				boolean recorded = false;
				try {
					VoAACEncoder vo = new VoAACEncoder();
					vo.Init(BaseAppManager.this.sampleRate, 16000, (short) 1,
							(short) 1);
					int bufferSize = AudioRecord.getMinBufferSize(
							BaseAppManager.this.sampleRate,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					// The AudioRecord buffer is kept at 2048 bytes or more so that one full read
					// block fits in it.
					if (bufferSize < 2048) {
						bufferSize = 2048;
					}
					byte[] tempBuffer = new byte[2048];
					BaseAppManager.this.recorder = new AudioRecord(
							MediaRecorder.AudioSource.MIC,
							BaseAppManager.this.sampleRate,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize);
					BaseAppManager.this.recorder.startRecording();
					while (BaseAppManager.this.recording) {
						int bufferRead = BaseAppManager.this.recorder.read(
								tempBuffer, 0, 2048);
						byte[] ret = vo.Enc(tempBuffer);
						// Every block is encoded, but output is written only when the read
						// returned bytes.
						if (bufferRead > 0) {
							try {
								BaseAppManager.this.audioOutput.write(ret);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Reached when stopRecording clears the flag. The recorder is stopped,
					// released and the field cleared before recorded is set.
					BaseAppManager.this.recorder.stop();
					BaseAppManager.this.recorder.release();
					BaseAppManager.this.recorder = null;
					vo.Uninit();
					recorded = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// On success and failure alike, the file is closed, the timer cancelled
						// and 1 or 0 posted to the handler.
						BaseAppManager.this.audioOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					timer.cancel();
					if (listener != null) {
						handler.sendEmptyMessage(recorded ? 1 : 0);
					}
				}
			}
		}).start();
	}

	/**
	 * Called from the timer thread or the caller. A start at 1000 and a stop at 21000 gives
	 * recordTime 20000. A stop while not recording leaves recordTime as it is.
	 */
	public void stopRecording() {
		if (this.recording) {
			this.recording = false;
			this.recordTime = new Date().getTime() - this.recordTime;
		}
	}

	public long getRecordTime() {
		return this.recordTime;
	}

	public void setRecordTime(long recordTime) {
		// Overwrites what getRecordTime reports. During a recording it also changes the start
		// instant that stopRecording subtracts from.
		this.recordTime = recordTime;
	}
	
	public void showCityPicker(){
		// Passes CityPicker.loadData, with the application context, to NetworkThreadPool.execute
		// instead of running it on the calling thread.
		NetworkThreadPool.execute(new Runnable(){
			public void run(){
				CityPicker.loadData(BaseAppManager.this.getApplicationContext());
			};
		});
	}
}
