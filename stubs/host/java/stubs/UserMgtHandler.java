package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the seller service's /ZHSHInt/usermgt.do (which can't be had here), doing its work
 * on the sellers of sellers.json: act=userlogin, getCaptcha, isCaptcha, fogetpwd and resetpwd.
 * A captcha is printed on this server's output, as the SMS gateway would send it to the phone.
 * Its params come in the query string and in a form or JSON body.
 */
public class UserMgtHandler implements HttpHandler {
	/** The last captcha sent to each mobile: the SMS the person reads. */
	public static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	/** The push device token each seller last logged in with. */
	public static final Map<String, String> deviceTokens = new ConcurrentHashMap<String, String>();
	/** The query string of the last request, as the service's access log shows it. */
	public static volatile String lastQuery;
	private final Sellers sellers;
	private final SecureRandom random = new SecureRandom();

	public UserMgtHandler(Sellers sellers) {
		this.sellers = sellers;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		lastQuery = ex.getRequestURI().getRawQuery();
		parse(lastQuery, p);
		String sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (sent.startsWith("{")) {
			JSONObject.parseObject(sent).forEach((k, v) -> p.put(k, String.valueOf(v)));
		} else {
			parse(sent, p);
		}
		byte[] body = answer(p).toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(Map<String, String> p) {
		String act = String.valueOf(p.get("act"));
		String mobile = p.get("mobile");
		JSONObject seller = mobile == null ? null : sellers.find(mobile);
		switch (act) {
		case "userlogin":
			if (seller == null || !seller.getString("password").equals(p.get("password"))) {
				return fail("手机号或密码错误");
			}
			deviceTokens.put(mobile, String.valueOf(p.get("device_token")));
			JSONObject ok = state(1);
			ok.put("data", new JSONArray().fluentAdd(sellers.publicFields(seller)));
			return ok;
		case "getCaptcha":
			if (seller == null) {
				return fail("该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(mobile, code);
			System.out.println("SMS to " + mobile + ": captcha " + code);
			return state(1);
		case "isCaptcha":
			return captchaMatches(p) ? state(1) : fail("验证码错误");
		case "fogetpwd":
			if (seller == null || !captchaMatches(p)) {
				return fail("验证码错误");
			}
			sellers.setPassword(seller, p.get("password"));
			captchas.remove(mobile);
			return state(1);
		case "resetpwd":
			seller = sellers.findById(p.get("seller_id"));
			if (seller == null || !seller.getString("password").equals(p.get("oldpassword"))) {
				return fail("原密码错误");
			}
			sellers.setPassword(seller, p.get("password"));
			return state(1);
		default:
			return fail("unknown act: " + act);
		}
	}

	private static boolean captchaMatches(Map<String, String> p) {
		String code = p.get("mobile") == null ? null : captchas.get(p.get("mobile"));
		return code != null && code.equals(p.get("captcha"));
	}

	private static JSONObject state(int state) {
		JSONObject o = new JSONObject(true);
		o.put("state", state);
		return o;
	}

	private static JSONObject fail(String message) {
		JSONObject o = state(0);
		o.put("message", message);
		return o;
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}
}
