package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Stand-in for the push SDK's agent (the push service can't be had here). Registering makes a
 * device token on a worker thread, as the service answers later; {@link #receive(UMessage)}
 * stands for the service sending this device a message, and {@link #click(UMessage)} for the
 * person tapping a pushed notification.
 */
public class PushAgent {
	private static PushAgent instance;
	private final Context context;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
	private IUmengRegisterCallback registerCallback;
	private IUmengUnregisterCallback unregisterCallback;
	private volatile String registrationId = "";
	private boolean debug;
	private int nextNotificationId = 1;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
		this.debug = debug;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.clickHandler = handler;
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
		this.registerCallback = callback;
	}

	public void setUnregisterCallback(IUmengUnregisterCallback callback) {
		this.unregisterCallback = callback;
	}

	public void onAppStart() {
		// Only logs when debug is on; the SDK's onAppStart also reports the launch to its service.
		if (debug) {
			Log.d("PushAgent", "app started");
		}
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void enable(final IUmengRegisterCallback callback) {
		final IUmengRegisterCallback target = callback != null ? callback : registerCallback;
		new Thread(new Runnable() {
			public void run() {
				// The token is random and made on the device with no push service call, unlike the
				// SDK, whose token comes from its servers.
				registrationId = UUID.randomUUID().toString().replace("-", "")
						+ Long.toHexString(System.nanoTime());
				if (target != null) {
					target.onRegistered(registrationId);
				}
			}
		}).start();
	}

	public void disable(final IUmengUnregisterCallback callback) {
		final IUmengUnregisterCallback target = callback != null ? callback : unregisterCallback;
		new Thread(new Runnable() {
			public void run() {
				// Clears the token locally only; the SDK unregisters the device with its service.
				String old = registrationId;
				registrationId = "";
				if (target != null) {
					target.onUnregistered(old);
				}
			}
		}).start();
	}

	/** The push service delivering a message to this device. */
	public void receive(UMessage msg) {
		if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
			messageHandler.dealWithCustomMessage(context, msg);
			return;
		}
		Notification notification = messageHandler.getNotification(context, msg);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(nextNotificationId++, notification);
	}

	/** The person tapping a pushed notification. */
	public void click(UMessage msg) {
		UTrack.getInstance(context).trackMsgClick(msg);
		if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) {
			clickHandler.dealWithCustomAction(context, msg);
		}
	}
}
