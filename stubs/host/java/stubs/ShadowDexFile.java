package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dalvik.system.DexFile;

/**
 * The host's side of the app's class scan: Robolectric can't open an APK's dex, so this shadow
 * lists the app's classes from the build's classes folder (system property app.classes.dir).
 */
@Implements(DexFile.class)
public class ShadowDexFile {
	private String name;

	@Implementation
	protected void __constructor__(String fileName) {
		name = fileName;
	}

	/**
	 * Unlike DexFile, which lists its dex's classes, this ignores the file and names each .class
	 * under app.classes.dir (default target/classes): a/b/C.class gives a.b.C.
	 */
	@Implementation
	protected Enumeration<String> entries() {
		List<String> names = new ArrayList<String>();
		String dir = System.getProperty("app.classes.dir", "target/classes");
		collect(new File(dir), "", names);
		return Collections.enumeration(names);
	}

	@Implementation
	protected String getName() {
		return name;
	}

	@Implementation
	protected void close() {
	}

	private static void collect(File dir, String pkg, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, pkg + f.getName() + ".", names);
			} else if (f.getName().endsWith(".class")) {
				names.add(pkg + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}
}
