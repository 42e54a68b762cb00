/*
 * Calls UserApi directly once the splash screen is up, and checks the JSON answers, the toasts
 * shown and the records TTServiceHandler keeps. Answers from every call collect in one list in
 * arrival order. Each call waits for the list to grow, and each assertion picks its answer by
 * index.
 */
package com.lz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.lz.activity.Screens;
import com.lz.activity.WelcomeActivity;
import com.lz.application.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.TTServiceHandler;
import unnamed.WebResponseHandler;

/** UserApi's calls through the BS framework service (the stand-in's /TTService) from the started app. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest extends Screens {
	private final List<JSONObject> answers = new ArrayList<JSONObject>();

	/**
	 * The list size taken before the call becomes the index of the new answer, returned once the
	 * list has grown past it.
	 */
	private JSONObject login(AppManager app, String mobile, String pwd) throws Exception {
		int n = answers.size();
		UserApi.login(mobile, pwd, 0, app, new WebResponseHandler(app) {
			@Override
			public void onJsonObjectResult(JSONObject response, boolean isCache) {
				answers.add(response);
			}
		});
		waitFor(() -> answers.size() > n);
		return answers.get(n);
	}

	@Test
	public void loginSubmitUserGameAndCheckAppUpdate() throws Exception {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The splash activity serves as the Activity argument of submitUserGame.
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();

		JSONObject ok = login(app, "13800000001", "abc123");
		assertEquals(0, ok.getInt("r"));
		String token = ok.getString("p");
		// Each failed login is checked as its r code and error text joined by a space.
		assertEquals("5 用户密码错误", login(app, "13800000001", "x").getInt("r") + " " + answers.get(answers.size() - 1).getString("error"));
		assertEquals("4 用户不存在", login(app, "13900000000", "abc123").getInt("r") + " " + answers.get(answers.size() - 1).getString("error"));

		int before = TTServiceHandler.userGames.size();
		UserApi.submitUserGame(token, "g9", "3", "4", activity, answers::add);
		// Three login answers came first, so the game submission is answer index 3.
		waitFor(() -> answers.size() == 4);
		assertEquals(0, answers.get(3).getInt("r"));
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// The server stored the game under seller 1001, the seller the token was issued for.
		assertEquals("{\"seller_id\":\"1001\",\"a\":\"g9\",\"gp\":\"3\",\"gu\":\"4\"}", TTServiceHandler.userGames.get(before).toJSONString());
		UserApi.submitUserGame("not-a-token", "g9", "3", "4", activity, answers::add);
		waitFor(() -> answers.size() == 5);
		// An invalid token gives a null answer and a toast asking to log in again.
		assertNull(answers.get(4));
		assertEquals("用户失效，请重新登录", ShadowToast.getTextOfLatestToast());

		// The same version posts nothing; a newer one posts EVENT_DOWNLOAD_APP with the path, and
		// a listener added afterwards still receives exactly that one event.
		UserApi.checkAppUpdate(app.getVersionName(), "/sdcard/same.apk", app);
		UserApi.checkAppUpdate("9.9", "/sdcard/new.apk", app);
		List<Object> paths = new ArrayList<Object>();
		app.helper.listen("EVENT_DOWNLOAD_APP", paths::add);
		assertEquals(List.of("/sdcard/new.apk"), paths);
	}
}
