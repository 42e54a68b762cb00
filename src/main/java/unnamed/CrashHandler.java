/*
 * A process-wide singleton that becomes the default uncaught-exception handler once init has run.
 * When a thread dies, it writes a crash log under BaseActivityT.appDir. It then passes the same
 * thread and throwable to the handler it replaced, so that handler's usual behaviour still
 * follows. init must run before any crash, since uncaughtException reads the context that init
 * stores.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.belleno.base.BaseActivityT;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's uncaught-exception handler: writes the crash (time, device, stack) to a file under
 * the app's folder (BaseActivityT.appDir) and hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler previousHandler = null;
	private Context context = null;

	private CrashHandler() {
	}

	/**
	 * Synchronized so two threads calling at once still share a single instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler as the default one; the handler found there before is kept once.
	 */
	public void init(Context context) {
		// Keeps the application context, so a handler that lives as long as the process holds no
		// activity.
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a second init: without it, the handler would record itself as the
		// previous one and call itself without end.
		if (current != this) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The name is crash-, then the current time as yyyyMMddHHmmss, then .log, all taken
			// from a second Date read after the one written inside the log.
			File file = new File(BaseActivityT.appDir, "crash-"
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".log");
			// The result of mkdirs is not checked; if the folder cannot be made, the FileWriter
			// below throws and the catch takes over.
			file.getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(file));
			out.println("time: " + time);
			out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
					+ Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
			out.println("app: " + info.versionName + " (" + info.versionCode + ")");
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no earlier handler, the method just returns after writing the log.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
