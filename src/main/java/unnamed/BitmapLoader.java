/*
 * display checks the memory cache and otherwise queues load on a three-thread pool. load waits
 * while paused, then reads the disk cache file, downloads, or decodes a local path, puts the
 * bitmap in memory and posts the result to the main thread. viewUris holds the latest uri asked
 * for each view, so a result for a view since given another uri is dropped. download posts
 * progress to the callback and writes the cache file only after a successful decode.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps into views on its own threads, from http(s) urls or local file paths. Bitmaps are
 * kept in memory (an LruCache keyed by uri); downloads are also kept in the cache folder, in the
 * file named by the FileNameGenerator plus ".0". Callbacks run on the main thread, and only while
 * the view still wants that uri. While paused, loads from disk or network wait for resume.
 */
public class BitmapLoader {

	private final Context context;
	private final File cacheDir;
	private final DisplayConfig config = new DisplayConfig();
	private boolean diskCacheEnabled = true;
	private FileNameGenerator fileNameGenerator = new CacheKeyGenerator();
	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * At most three loads run at once; the rest wait in order.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let views be collected; each value is the last uri asked for that view, removed
	 * once its result is delivered.
	 */
	private final Map<View, String> viewUris = new WeakHashMap<View, String>();
	private final Object pauseLock = new Object();
	/**
	 * Guarded by pauseLock; load threads wait on that lock while this is true.
	 */
	private boolean paused = false;

	public BitmapLoader(Context context) {
		this(context, new File(context.getCacheDir(), "bitmaps").getPath());
	}

	public BitmapLoader(Context context, String cacheDir) {
		this.context = context;
		this.cacheDir = new File(cacheDir);
		// The budget is an eighth of the heap, measured in bytes: 64 MB of max memory gives 8 MB,
		// and each entry weighs its bitmap's byte count.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void setLoadingImage(int resId) {
		config.loadingImage = resId;
	}

	public void setFailedImage(int resId) {
		config.failedImage = resId;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		config.bitmapConfig = bitmapConfig;
	}

	public void setDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void setFileNameGenerator(FileNameGenerator generator) {
		fileNameGenerator = generator;
	}

	/**
	 * Shows the bitmap at once when it is in memory, else the loading image, and loads it in the
	 * background. A null callback takes the default LoadCallback.
	 */
	public <T extends View> void display(final T view, final String uri, LoadCallback<T> callback) {
		final LoadCallback<T> cb = callback != null ? callback : new LoadCallback<T>();
		// Recorded first, so even a memory hit replaces a pending uri for this view, and the older
		// load's result is dropped.
		viewUris.put(view, uri);
		Bitmap bitmap = memoryCache.get(uri);
		if (bitmap != null) {
			cb.onLoadCompleted(view, uri, bitmap, config, LoadSource.MEMORY);
			return;
		}
		// A loadingImage of 0 passes a null drawable.
		LoadCallback.setDrawable(view, drawable(config.loadingImage));
		executor.execute(new Runnable() {
			@Override
			public void run() {
				load(view, uri, cb);
			}
		});
	}

	private <T extends View> void load(final T view, final String uri, final LoadCallback<T> cb) {
		synchronized (pauseLock) {
			// The while loop checks again after each wake-up; an interrupt, such as the one
			// release sends, ends the load with no callback.
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		Bitmap bitmap = null;
		// DISK also covers a local file path; only a download changes this to NETWORK.
		LoadSource from = LoadSource.DISK;
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				File file = cacheFile(uri);
				// With the disk cache off, the url is always downloaded, even when a file exists.
				if (diskCacheEnabled && file.exists()) {
					bitmap = BitmapFactory.decodeFile(file.getPath(), options());
				} else {
					from = LoadSource.NETWORK;
					bitmap = download(view, uri, cb, file);
				}
			} else {
				bitmap = BitmapFactory.decodeFile(uri, options());
			}
		} catch (IOException e) {
			bitmap = null;
		}
		if (bitmap != null) {
			// Cached even if the view no longer wants this uri, so a later display finds it in
			// memory.
			memoryCache.put(uri, bitmap);
		}
		final Bitmap result = bitmap;
		final LoadSource source = from;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Delivers only while the view's latest uri is still this one; a view since given
				// another uri, or already served, gets nothing.
				if (!uri.equals(viewUris.get(view))) {
					return;
				}
				viewUris.remove(view);
				if (result != null) {
					cb.onLoadCompleted(view, uri, result, config, source);
				} else {
					cb.onLoadFailed(view, uri, drawable(config.failedImage));
				}
			}
		});
	}

	/**
	 * Downloads uri, telling the callback the bytes read so far, and writes the bytes to file when
	 * they decode and the disk cache is on.
	 */
	private <T extends View> Bitmap download(final T view, final String uri, final LoadCallback<T> cb, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// getContentLength gives -1 when the length is unknown, and that -1 is passed on as
			// total.
			final long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				// The running byte count after each chunk of up to 8192 bytes.
				final long current = out.size();
				// One post per chunk; each checks viewUris when it runs, so progress stops
				// reaching a view given another uri.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(viewUris.get(view))) {
							cb.onLoading(view, uri, config, total, current);
						}
					}
				});
			}
			in.close();
		} finally {
			conn.disconnect();
		}
		byte[] data = out.toByteArray();
		// Decoding waits for the whole body to be in memory, and bytes that do not decode are
		// never written to disk.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options());
		if (bitmap != null && diskCacheEnabled) {
			// mkdirs creates the folder on the first write; cacheFile chose the file's name.
			cacheDir.mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		}
		return bitmap;
	}

	private BitmapFactory.Options options() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config.bitmapConfig;
		return options;
	}

	private Drawable drawable(int resId) {
		// 0 means no image, so callers get a null drawable.
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}

	private File cacheFile(String uri) {
		// A generator that returns abc names the file abc.0 inside cacheDir.
		return new File(cacheDir, fileNameGenerator.generate(uri) + ".0");
	}

	/**
	 * Holds back loads from disk and network until resume.
	 */
	public void pause() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			// notifyAll wakes every waiting load thread, since several may be paused at once.
			pauseLock.notifyAll();
		}
	}

	/**
	 * Empties the memory cache and deletes every file in the cache folder.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		// listFiles gives null when the folder does not exist yet, and then nothing is deleted.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Drops uri from memory and from the cache folder.
	 */
	public void clearCache(String uri) {
		memoryCache.remove(uri);
		cacheFile(uri).delete();
	}

	/**
	 * Stops the loader's threads (waiting loads end) and empties the memory cache.
	 */
	public void release() {
		// shutdownNow drops queued loads and interrupts running ones; a thread waiting on
		// pauseLock then returns from load.
		executor.shutdownNow();
		memoryCache.evictAll();
	}
}
