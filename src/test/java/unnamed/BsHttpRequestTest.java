/*
 * Runs BsHttpRequest and WebResponseHandler end to end. Each request gets a Rec, which records the
 * result and its cache flag, errors, whether the ready hooks ran on a worker thread, and whether
 * the result and finish hooks ran on the main looper. A test sends a request, then done polls the
 * main looper until onFinish reports a finish not flagged as cache. Besides StandInServer, some
 * tests open a local HttpServer of their own to echo or inspect what was sent. tearDown resets the
 * static key, the cache switch and the held-request list, which live on BsHttpRequest.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lz.application.AppManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;
import stubs.TTServiceHandler;

/** The library's HTTP jobs against the stand-in server, under the app's AppManager. */
@RunWith(RobolectricTestRunner.class)
public class BsHttpRequestTest {
	private AppManager app;
	private String ttService;
	/**
	 * Shared by every Rec and the filter listeners and written from several threads, hence
	 * synchronized; its order shows which filter event preceded which result.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** Records the callbacks: whether the hooks ran on the main thread and the *Ready hooks on a worker. */
	class Rec extends WebResponseHandler {
		Object result;
		/**
		 * onMain starts true and is and-ed in every result and finish hook, so a single hook off
		 * the main thread leaves it false.
		 */
		boolean cache, error, finished, readyOnWorker, onMain = true;

		Rec(int type, boolean openCache) {
			super(app, type, openCache);
		}

		Rec(String path) {
			super(app, path, false);
		}

		private void ready() {
			// Set by whichever ready hook ran last for this request.
			readyOnWorker = Looper.myLooper() != Looper.getMainLooper();
		}

		private void got(Object r, boolean isCache) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			events.add("result");
			result = r;
			cache = isCache;
		}

		@Override public void onBytesResultReady(byte[] r, boolean c) { ready(); }
		@Override public void onStringResultReady(String r, boolean c) { ready(); }
		@Override public void onJsonObjectResultReady(JSONObject r, boolean c) { ready(); }
		@Override public void onJsonArrayResultReady(JSONArray r, boolean c) { ready(); }
		@Override public void onFileSavedReady(boolean c) { ready(); }
		@Override public void onBytesResult(byte[] r, boolean c) { got(r, c); }
		@Override public void onStringResult(String r, boolean c) { got(r, c); }
		@Override public void onJsonObjectResult(JSONObject r, boolean c) { got(r, c); }
		@Override public void onJsonArrayResult(JSONArray r, boolean c) { got(r, c); }
		/**
		 * A file download reports its save path as the result.
		 */
		@Override public void onFileSaved(boolean c) { got(getSaveFilePath(), c); }
		@Override public void onErrorResult(boolean c) { error = true; }
		@Override public void onFinish(boolean c) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			// Only a finish with isCache false marks the request done; a finish flagged as cache
			// leaves done still waiting.
			finished |= !c;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = (AppManager) RuntimeEnvironment.getApplication();
		ttService = BsHttpRequest.baseUrl + "/TTService";
	}

	@After
	public void tearDown() {
		BsHttpRequest.encryptKey = "";
		BsHttpRequest.cacheEnabled = false;
		// These statics outlive the test instance; left set, one test's key or held requests would
		// change the next test's traffic.
		BsHttpRequest.cachedRequests.clear();
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Fifteen seconds at most; the sleep sits in the update clause, so the first check follows
		// the first idle with no delay.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	private Rec done(Rec rec) throws InterruptedException {
		waitFor(() -> rec.finished);
		return rec;
	}

	private Rec get(String url, HashMap<String, Object> params, Rec rec) throws InterruptedException {
		BsHttpRequest.getWithParams(url, params, rec);
		return done(rec);
	}

	/**
	 * Pairs alternating key/value arguments; an odd count throws ArrayIndexOutOfBoundsException at
	 * the last key.
	 */
	private static HashMap<String, Object> params(Object... kv) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], kv[i + 1]);
		}
		return p;
	}

	/** A server of the test's own on this machine; the handler answers with answer(). */
	private static HttpServer serve(HttpHandler handler) throws Exception {
		// Port 0 takes any free port, read back later through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	private static void answer(HttpExchange ex, byte[] answer) throws IOException {
		// An empty answer goes out with status 500 and anything else with 200, so a handler
		// signals failure by answering nothing.
		ex.sendResponseHeaders(answer.length > 0 ? 200 : 500, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	private HashMap<String, Object> login(String mobile) {
		// Login in the framework's form: a page commit of URLLogin with the phone as u and the
		// password as k.
		return params("curPageOperID", "curCommit", "curBSID", "URLFRAME", "opname", "URLLogin", "u", mobile, "k", "abc123");
	}

	@Test
	public void requestsOfEachMethodAndResultTypeWithProgressGzipAndFilterEvents() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		String text = "[1,\"二\"]";
		byte[] content = text.getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), content);
		long[] up = new long[2];
		long[] down = new long[2];
		Rec posted = new Rec(WebResponseHandler.RESULT_STRING, false);
		// The first progress callback receives download progress and the second upload progress,
		// each as bytes so far and total.
		BsHttpRequest.postWithBsidProgress("FILE", "upload", params("name", "x", "f", file),
				(t, total) -> { down[0] = t; down[1] = total; }, (t, total) -> { up[0] = t; up[1] = total; }, posted);
		done(posted);
		FileJSONPojo stored = JSON.parseObject((String) posted.result, FileJSONPojo.class);
		// The upload answer names a key, and its URL is the TTService file path for that key; on
		// failure the raw answer is the assertion message.
		assertEquals((String) posted.result, BsHttpRequest.baseUrl + "/TTService/file/" + stored.getK(), stored.getU());
		assertEquals("", stored.getF());
		// The upload total exceeds the file size because the body carries more than the file
		// bytes, and all of it is reported sent.
		assertTrue(up[1] > content.length && up[0] == up[1]);
		assertEquals(((String) posted.result).length(), down[0]);

		for (String event : new String[] {"BYTE", "STRING", "JSONOBJECT", "JSONARRAY", "FILE"}) {
			// One listener per result type, so the event list shows which filter event fired just
			// before each result.
			app.helper.listen("EVENT_HTTP_FILTER_" + event, v -> events.add(event));
		}
		events.clear();
		Rec bytes = get(stored.getU(), params("v", "1"), new Rec(WebResponseHandler.RESULT_BYTES, false));
		// GET params are appended as a query string, and getUrl reports the full URL.
		assertEquals(stored.getU() + "?v=1", bytes.getUrl());
		assertArrayEquals(content, (byte[]) bytes.result);
		Rec string = new Rec(WebResponseHandler.RESULT_STRING, false);
		BsHttpRequest.sendJson(stored.getU(), params("a", "1"), string);
		assertEquals(text, done(string).result);
		Rec array = new Rec(WebResponseHandler.RESULT_JSON_ARRAY, false);
		// Only a download progress callback is given; its last count equals the file's byte
		// length.
		BsHttpRequest.sendPlainWithProgress(stored.getU(), (t, total) -> down[0] = t, null, array);
		assertEquals("二", ((JSONArray) done(array).result).getString(1));
		assertEquals(content.length, down[0]);
		// A handler built with a path saves the body there and reports that path.
		File saved = new File(app.getCacheDir(), "dl/f.txt");
		Rec toFile = new Rec(saved.getPath());
		BsHttpRequest.getWithProgress(stored.getU(), null, null, toFile);
		assertEquals(saved.getPath(), done(toFile).result);
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
		// The stored file holds a JSON array, so an object result fails: error set, no result, and
		// no JSONOBJECT filter event in the list.
		Rec object = get(stored.getU(), params(), new Rec(WebResponseHandler.RESULT_JSON_OBJECT, false));
		assertTrue(object.error);
		assertNull(object.result);
		assertEquals(List.of("BYTE", "result", "STRING", "result", "JSONARRAY", "result", "FILE", "result"), events);
		for (Rec rec : new Rec[] {posted, bytes, string, array, toFile}) {
			// Every request that succeeded ran its ready hooks on a worker and its result and
			// finish hooks on main, none of them from cache.
			assertTrue(rec.readyOnWorker && rec.onMain && !rec.cache && !rec.error);
		}
		// the params arrive: a PUT's as a JSON object in its body, a DELETE's in its query string
		HttpServer echo = serve(ex -> answer(ex, (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
		try {
			String at = "http://127.0.0.1:" + echo.getAddress().getPort() + "/x";
			Rec put = new Rec(WebResponseHandler.RESULT_STRING, false);
			BsHttpRequest.sendJson(at, params("a", "1"), put);
			assertEquals("PUT null {\"a\":\"1\"}", done(put).result);
			Rec delete = new Rec(WebResponseHandler.RESULT_STRING, false);
			BsHttpRequest.sendPlain(at, params("a", "x y"), delete);
			// In the query a space is form-encoded as a plus sign, and the body is empty;
			// BsHttpRequestAlt.sendPlain encodes the same way.
			assertEquals("DELETE a=x+y ", done(delete).result);
			Rec altDelete = new Rec(WebResponseHandler.RESULT_STRING, false);
			BsHttpRequestAlt.sendPlain(at, params("a", "x y"), altDelete);
			assertEquals("DELETE a=x+y ", done(altDelete).result);
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges.
			echo.stop(0);
		}
	}

	@Test
	public void offlineTheCachedResponseAnswers() throws Exception {
		// With the handler's cache switched on, the online answer is stored and reported as not
		// from cache.
		Rec online = get(ttService, login("13800000001"), new Rec(WebResponseHandler.RESULT_JSON_OBJECT, true));
		String token = ((JSONObject) online.result).getString("p");
		assertFalse(online.cache);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network and Wi-Fi switched off together make the requests below run
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The same parameters offline return the stored answer, flagged as cache and holding the
		// same token.
		Rec kept = get(ttService, login("13800000001"), new Rec(WebResponseHandler.RESULT_JSON_OBJECT, true));
		assertTrue(kept.cache);
		assertEquals(token, ((JSONObject) kept.result).getString("p"));
		// Different parameters have no stored answer, so the request ends with neither a result
		// nor an error.
		Rec none = get(ttService, login("13800000002"), new Rec(WebResponseHandler.RESULT_JSON_OBJECT, true));
		assertNull(none.result);
		assertFalse(none.error);
		// with the handler's cache off the request is of type 3 and goes to the network anyway
		Rec fresh = get(ttService, login("13800000001"), new Rec(WebResponseHandler.RESULT_JSON_OBJECT, false));
		assertFalse(fresh.cache);
		// Every login issues a new token, so a different token shows this answer came from the
		// server.
		assertNotEquals(token, ((JSONObject) fresh.result).getString("p"));
	}

	@Test
	public void preLoginRequestsAreHeldThenResentWithTheToken() throws Exception {
		// With cacheEnabled, a framework request whose token p is empty is held instead of sent.
		BsHttpRequest.cacheEnabled = true;
		int before = TTServiceHandler.userGames.size();
		Rec held = new Rec(WebResponseHandler.RESULT_JSON_OBJECT, false);
		// A held request returns null when its handler's cache is off; with the cache on it
		// returns a value and finishes with no result.
		assertNull(BsHttpRequest.postWithBsid("URLACT", "setOneActivityUserGame", params("p", "", "a", "q1", "gp", "1", "gu", "2"), held));
		Rec cacheOnly = new Rec(WebResponseHandler.RESULT_JSON_OBJECT, true);
		assertNotNull(BsHttpRequest.postWithBsid("URLACT", "setOneActivityUserGame", params("p", "", "a", "q2", "gp", "1", "gu", "2"), cacheOnly));
		done(cacheOnly);
		assertNull(cacheOnly.result);
		Rec login = new Rec(WebResponseHandler.RESULT_JSON_OBJECT, false);
		BsHttpRequest.postWithBsid("URLFRAME", "URLLogin", params("u", "13800000002", "k", "pass888"), login);
		String token = ((JSONObject) done(login).result).getString("p");
		// Neither held request reached the server, and the first never finished.
		assertEquals(before, TTServiceHandler.userGames.size());
		assertFalse(held.finished);

		// resendCached sends every held request with the token: both answer success, the server
		// stores two games under the logged-in seller, and the held list empties.
		BsHttpRequest.resendCached(token);
		waitFor(() -> held.result != null && cacheOnly.result != null);
		assertEquals(0, ((JSONObject) held.result).getInt("r"));
		assertEquals(0, ((JSONObject) cacheOnly.result).getInt("r"));
		assertEquals(before + 2, TTServiceHandler.userGames.size());
		assertEquals("1002", TTServiceHandler.userGames.get(before).getString("seller_id"));
		assertTrue(BsHttpRequest.cachedRequests.isEmpty());
	}

	@Test
	public void waitForClientsCallsBackOnceAllHaveFinished() throws Exception {
		Rec one = new Rec(WebResponseHandler.RESULT_JSON_OBJECT, false);
		Rec two = new Rec(WebResponseHandler.RESULT_JSON_OBJECT, false);
		List<Boolean> calls = new ArrayList<Boolean>();
		// The callback must run exactly once, and only after both clients have finished.
		BsHttpRequest.waitForClients(ok -> calls.add(one.finished && two.finished),
				BsHttpRequest.getWithParams(ttService, login("13800000001"), one),
				BsHttpRequest.getWithParams(ttService, login("13800000002"), two), null);
		waitFor(() -> one.finished && two.finished);
		assertEquals(List.of(true), calls);
	}

	@Test
	public void withAKeyParamsGoEncryptedAsSAndTheAnswerIsDecrypted() throws Exception {
		String key = "k3y-of-the-test";
		Map<String, String> seen = new ConcurrentHashMap<String, String>();
		HttpServer server = serve(ex -> {
			byte[] answer;
			try {
				// Splits the form body into fields and URL-decodes each value.
				for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					String[] kv = pair.split("=", 2);
					seen.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
				// Decrypts s with the shared key and keeps its JSON as plain; any failure answers
				// an empty body, which answer() turns into a 500.
				com.alibaba.fastjson.JSONObject in = JSON.parseObject(CryptoUtil.decrypt(seen.get("s"), key, "utf-8"));
				seen.put("plain", in.toJSONString());
				// The reply is itself encrypted and wrapped as the r field, which the library must
				// decrypt before parsing.
				String r = CryptoUtil.encrypt("{\"echo\":\"" + in.getString("a") + in.getString("p") + "\"}", key, "utf-8");
				answer = ("{\"r\":\"" + r + "\"}").getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				answer = new byte[0];
			}
			answer(ex, answer);
		});
		try {
			BsHttpRequest.encryptKey = key;
			Rec rec = new Rec(WebResponseHandler.RESULT_JSON_OBJECT, false);
			BsHttpRequest.post("http://127.0.0.1:" + server.getAddress().getPort() + "/x", params("a", "值", "p", "tok"), rec);
			assertEquals("值tok", ((JSONObject) done(rec).result).getString("echo"));
			// The form carries only TTDT and s (plain is added by the handler), so a and p travel
			// only inside s.
			assertEquals(List.of("TTDT", "plain", "s"), new ArrayList<String>(new java.util.TreeSet<String>(seen.keySet())));
			assertEquals("json", seen.get("TTDT"));
			// The token never appears in clear text in s.
			assertFalse(seen.get("s").contains("tok"));
			// The decrypted payload also contains the string "x", which the test put only in the
			// URL path.
			assertTrue(seen.get("plain").contains("\"x\""));
		} finally {
			server.stop(0);
		}
		// an answer without its "r" field ends in the error callback, not in an empty string
		HttpServer bare = serve(ex -> answer(ex, "{}".getBytes()));
		try {
			Rec lacking = new Rec(WebResponseHandler.RESULT_STRING, false);
			BsHttpRequest.post("http://127.0.0.1:" + bare.getAddress().getPort() + "/x", params("a", "1"), lacking);
			assertTrue(done(lacking).error);
			assertNull(lacking.result);
		} finally {
			bare.stop(0);
		}
	}

	@Test
	public void failuresEndInTheErrorCallbackAndAMissingFileIsLeftOut() throws Exception {
		int port;
		// Binding and then closing a socket leaves a port with no listener, so the connection is
		// refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		Rec refused = get("http://127.0.0.1:" + port + "/x", params(), new Rec(WebResponseHandler.RESULT_JSON_OBJECT, false));
		assertTrue(refused.error);
		assertNull(refused.result);
		// A file key the server does not have ends the same way: error set, no result.
		Rec notFound = get(ttService + "/file/0000", params(), new Rec(WebResponseHandler.RESULT_BYTES, false));
		assertTrue(notFound.error);
		assertNull(notFound.result);

		Rec missing = new Rec(WebResponseHandler.RESULT_JSON_OBJECT, false);
		// A file that does not exist is left out of the upload and the request still goes out; the
		// server answers r 1 and no error callback runs.
		BsHttpRequest.postWithBsid("FILE", "upload", params("name", "y", "f", new File(app.getCacheDir(), "none.png")), missing);
		assertFalse(done(missing).error);
		assertEquals(1, ((JSONObject) missing.result).getInt("r"));
	}
}
