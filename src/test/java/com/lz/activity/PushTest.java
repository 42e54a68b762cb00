/*
 * Feeds Umeng push messages through PushAgent and checks the notifications posted, the clicks
 * recorded by UTrack, and where a tapped notification leads. message builds a UMessage from an id,
 * display type, builder id and custom payload, and derives its title and text from the id. Each
 * test launches a screen before pushing. Posted notifications are read back from the shadow
 * NotificationManager.
 */
package com.lz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lz.application.AppManager;
import com.lz.lzseller.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Push registration, notifications from push messages and opening the job tab from one. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends Screens {

	private UMessage message(String id, String displayType, int builderId, String custom) {
		UMessage msg = new UMessage();
		msg.msg_id = id;
		msg.display_type = displayType;
		msg.builder_id = builderId;
		msg.title = "title " + id;
		msg.text = "text " + id;
		msg.custom = custom;
		return msg;
	}

	private List<Notification> shown() {
		// Every notification posted so far, as the shadow manager holds them.
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void registrationGivesDeviceToken() {
		launch(MyLoginActivity.class);
		// Registration completes asynchronously, so the test waits for the app's registrationId to
		// be filled before comparing it with the agent's.
		waitFor(() -> !app.registrationId.isEmpty());
		assertEquals(PushAgent.getInstance(app).getRegistrationId(), app.registrationId);
		boolean broadcast = false;
		// At least one broadcast carries the callback-receiver action.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			broadcast |= AppManager.CALLBACK_RECEIVER_ACTION.equals(i.getAction());
		}
		assertTrue(broadcast);
	}

	@Test
	public void customMessageNotifiesAndTapOpensJobTab() {
		saveSeller();
		IndexActivity index = launch(IndexActivity.class);
		PushAgent push = PushAgent.getInstance(app);
		// A custom message without an infotitle field posts nothing.
		push.receive(message("m0", UMessage.DISPLAY_TYPE_CUSTOM, 0, "{\"other\":1}"));
		idle();
		assertTrue(shown().isEmpty());

		String json = "{\"infotitle\":\"您有新的订单\"}";
		// With infotitle, one notification is posted, titled with the app name and with infotitle
		// as its text, and the message is recorded as clicked.
		push.receive(message("m1", UMessage.DISPLAY_TYPE_CUSTOM, 0, json));
		idle();
		assertEquals(1, shown().size());
		Notification n = shown().get(0);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("您有新的订单", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(UTrack.getInstance(app).getClickedMessages().contains("m1"));

		// The tap intent reopens IndexActivity with the raw JSON under jsonStr; sent as a new
		// intent to the running activity, it selects the job tab and loads the seller index page.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IndexActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(json, tapped.getStringExtra("jsonStr"));
		controller.newIntent(tapped);
		idle();
		assertTrue(((RadioButton) index.findViewById(R.id.lz_job_rb)).isChecked());
		assertEquals(app.getString(R.string.huisheng), ((TextView) index.findViewById(R.id.center_title_tv)).getText().toString());
		WebView job = (WebView) index.findViewById(R.id.lz_job_webview);
		assertEquals(View.VISIBLE, job.getVisibility());
		assertEquals("http://203.0.113.10/seller/index.html", shadowOf(job).getLastLoadedUrl());
	}

	@Test
	public void builderOneGetsCustomLayout() {
		launch(MyLoginActivity.class);
		PushAgent push = PushAgent.getInstance(app);
		// Builder id 1 uses the umeng_notification_view layout; applying it gives views filled
		// with the message's title and text.
		push.receive(message("m2", UMessage.DISPLAY_TYPE_NOTIFICATION, 1, null));
		Notification custom = shown().get(0);
		assertEquals(R.layout.umeng_notification_view, custom.contentView.getLayoutId());
		View view = custom.contentView.apply(app, null);
		assertEquals("title m2", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
		assertEquals("text m2", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());

		// Cleared so that get(0) below is the next notification.
		app.getSystemService(NotificationManager.class).cancelAll();
		push.receive(message("m3", UMessage.DISPLAY_TYPE_NOTIFICATION, 0, null));
		Notification plain = shown().get(0);
		assertEquals("title m3", plain.extras.getString(Notification.EXTRA_TITLE));
		// Any other builder id gets either no custom view or one with another layout.
		assertFalse(plain.contentView != null
				&& plain.contentView.getLayoutId() == R.layout.umeng_notification_view);
	}

	@Test
	public void customActionClickIsLoggedAndTracked() {
		launch(MyLoginActivity.class);
		UMessage msg = message("m4", UMessage.DISPLAY_TYPE_NOTIFICATION, 0, "{\"go\":\"orders\"}");
		// With a custom after-open action, a click is recorded by UTrack and the payload is logged
		// under the Umeng tag with the prefix messgaeB:.
		msg.after_open = UMessage.NOTIFICATION_GO_CUSTOM;
		PushAgent.getInstance(app).click(msg);
		assertTrue(UTrack.getInstance(app).getClickedMessages().contains("m4"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Umeng")) {
			logged |= item.msg.equals("messgaeB:{\"go\":\"orders\"}");
		}
		assertTrue(logged);
	}
}
