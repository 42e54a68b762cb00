/*
 * Tests ImageLoader against a local HTTP server that records every request path and serves the
 * same 600×400 PNG for any path except /missing, which answers 404. Each test starts the app from
 * its launch intent so the app folder is set, then loads pictures into fresh image views and polls
 * with await until callbacks arrive. Together the tests cover placeholder and failed images, the
 * cache file names taken from the pojo's k, h and f values, the memory cache, resizing from the
 * picture's aspect ratio, cache clearing, and pausing while a list flings.
 */
package com.belleno.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lz.activity.WelcomeActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FileJSONPojo;

/** ImageLoader through the app: pictures served by a small HTTP server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	/**
	 * Built once per class; its byte length is also the expected download size.
	 */
	private static final byte[] PNG = png(600, 400);
	/**
	 * Synchronized because the server handler runs on its own threads while the test thread reads
	 * the list.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private String base;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually assigned.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requests.add(ex.getRequestURI().toString());
			if (ex.getRequestURI().getPath().equals("/missing")) {
				// −1 sends the 404 with no body.
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, PNG.length);
				ex.getResponseBody().write(PNG);
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// the app starts from the launcher; its first screen sets the app folder
		Application app = RuntimeEnvironment.getApplication();
		// Starting through the launch intent reproduces a normal app start, which sets the folder
		// the cache paths are built under.
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
	}

	@After
	public void tearDown() {
		// Stops at once so the next test can start its own server.
		server.stop(0);
	}

	@Test
	public void loadImage_showsPlaceholderThenDownloadsCachesAndCallsBack() throws Exception {
		ImageView view = view();
		long[] progress = new long[2];
		Bitmap[] got = new Bitmap[1];
		String path = ImageLoader.loadImage(pojo(base + "/pic?id=1", "ab", "12", ""), view, ImageLoader.TYPE_AD, false,
				(current, total) -> { progress[0] = current; progress[1] = total; }, bm -> got[0] = bm);

		// The cache path is the type folder plus k and h joined, with a ".0" suffix.
		assertEquals(ImageLoader.getTypeDirectory(ImageLoader.TYPE_AD) + "ab12.0", path);
		assertEquals(android.R.drawable.alert_dark_frame, shadowOf(view.getDrawable()).getCreatedFromResId());
		await(() -> got[0] != null);
		// The loader appends "__k=" with k and h joined to the request URL.
		assertEquals("/pic?id=1&__k=ab12", requests.get(0));
		assertEquals(600, got[0].getWidth());
		assertEquals(400, got[0].getHeight());
		assertSame(got[0], ((BitmapDrawable) view.getDrawable()).getBitmap());
		assertArrayEquals(PNG, Files.readAllBytes(new File(path).toPath()));
		// The progress callback last reports current and total both equal to the full PNG size.
		assertArrayEquals(new long[] {PNG.length, PNG.length}, progress);
	}

	@Test
	public void loadImage_cacheNamesMemoryRefetchSizingAndClear() throws Exception {
		String dir = ImageLoader.getTypeDirectory(ImageLoader.TYPE_GAME);
		FileJSONPojo p = pojo(base + "/pic", "x", "1", "");
		ImageView sized = view();
		Bitmap[] got = new Bitmap[1];
		ImageLoader.loadImageSized(null, p, sized, ImageLoader.TYPE_GAME, 300, bm -> got[0] = bm);
		await(() -> got[0] != null);
		assertEquals(300, sized.getLayoutParams().width);
		// With a 300 px width, the 600×400 picture gives 300 × 400 / 600 = 200 for the height.
		assertEquals(200, sized.getLayoutParams().height);
		assertTrue(new File(dir + "x1.0").isFile());

		// the same picture again comes from memory at once, without a request
		got[0] = null;
		ImageLoader.loadImage(p, view(), ImageLoader.TYPE_GAME, bm -> got[0] = bm);
		assertNotNull(got[0]);
		// A memory hit calls back synchronously and sends no request.
		assertEquals(1, requests.size());
		// width 0 on a match_parent view: its laid-out width sets the height
		ImageView wide = view();
		wide.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		wide.layout(0, 0, 450, 10);
		ImageLoader.loadImageSized(null, p, wide, ImageLoader.TYPE_GAME, 0);
		// With width 0, the view's laid-out width of 450 is used, giving 450 × 400 / 600 = 300.
		assertEquals(300, wide.getLayoutParams().height);

		// useDownloadUrl drops the cached copy, so it is fetched again
		got[0] = null;
		ImageLoader.loadImage(p, view(), ImageLoader.TYPE_GAME, true, bm -> got[0] = bm);
		await(() -> got[0] != null);
		// Passing true drops the cached copy, so a second request is made.
		assertEquals(2, requests.size());

		// f replaces the url; the name after __k= is used only when it is a plain file name
		String named = base + "/pic?__k=named.png";
		String escaping = base + "/pic?__k=../escape";
		for (String f : new String[] {named, escaping}) {
			got[0] = null;
			ImageLoader.loadImage(pojo(base + "/other", "y", "2", f), view(), ImageLoader.TYPE_GAME, bm -> got[0] = bm);
			await(() -> got[0] != null);
		}
		assertEquals(Arrays.asList("/pic?__k=named.png", "/pic?__k=../escape"), requests.subList(2, 4));
		assertTrue(new File(dir + "named.png.0").isFile());
		// A name after __k= that is not a plain file name is replaced by the uppercase 32-digit
		// hex MD5 of the whole URL.
		String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(escaping.getBytes("UTF-8"))));
		assertTrue(new File(dir + md5 + ".0").isFile());
		// The "../" name is not used as a path, so nothing lands outside the type folder.
		assertFalse(new File(dir + "../escape.0").exists());

		ImageLoader.clearCache();
		// clearCache empties the type folder.
		assertEquals(0, new File(dir).list().length);
	}

	@Test
	public void loadImage_showsFailedImageAndPausesWhileAListFlings() throws Exception {
		ImageView view = view();
		Bitmap[] got = new Bitmap[1];
		ImageLoader.loadImage(pojo(base + "/missing", "m", "1", ""), view, ImageLoader.TYPE_QRCODE, bm -> got[0] = bm);
		Drawable loading = view.getDrawable();
		// The loading drawable is replaced on failure, so waiting for a change shows the request
		// finished.
		await(() -> view.getDrawable() != loading);
		assertEquals(android.R.drawable.alert_dark_frame, shadowOf(view.getDrawable()).getCreatedFromResId());
		assertNull(got[0]);
		// A failed download calls no callback and leaves no cache file.
		assertFalse(new File(ImageLoader.getTypeDirectory(ImageLoader.TYPE_QRCODE) + "m1.0").exists());

		ListView list = new ListView(activity);
		list.setOnScrollListener(ImageLoader.getScrollListener());
		AbsListView.OnScrollListener scroll = ImageLoader.getScrollListener();
		try {
			// a touch scroll does not pause (pauseOnScroll false), a fling does
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			ImageLoader.loadImage(pojo(base + "/pic", "t", "1", ""), view(), ImageLoader.TYPE_QRCODE, bm -> got[0] = bm);
			await(() -> got[0] != null);
			got[0] = null;
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			ImageLoader.loadImage(pojo(base + "/pic", "f", "1", ""), view(), ImageLoader.TYPE_QRCODE, bm -> got[0] = bm);
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(got[0]);
			// While the fling lasts, the third request is not sent: the count covers only /missing
			// and the touch-scroll load.
			assertEquals(2, requests.size());
		} finally {
			// Resetting to idle in finally ends the pause even if an assertion fails, and it also
			// lets the held load go ahead.
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		await(() -> got[0] != null);
		// After the fling ends, the held load is sent and completes.
		assertEquals(3, requests.size());
	}

	private ImageView view() {
		ImageView view = new ImageView(activity);
		// Zero-size layout params let loadImageSized write its own width and height, and let a
		// zero width mean that the laid-out width is used.
		view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		return view;
	}

	private static FileJSONPojo pojo(String u, String k, String h, String f) {
		FileJSONPojo p = new FileJSONPojo();
		p.setU(u);
		p.setK(k);
		p.setH(h);
		p.setF(f);
		return p;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Same polling as BaseServicesTest.waitFor: up to 10 seconds, idling the main looper
		// between checks.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static byte[] png(int width, int height) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// An all-black RGB image encoded as PNG; its content does not matter, only its size.
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
