/*
 * Parses the asset into two shared static collections: provinces keeps the file's order, and
 * cities maps each province name to its cities. loadData fills both, and callers read them
 * directly.
 */
package com.belleno.view.city;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The province and city list shipped in the app's assets (cities.txt, one province a line:
 * "province:city,city,..."), read once by loadData.
 */
public class CityPicker {
	public static final ArrayList<String> provinces = new ArrayList<String>();
	public static final HashMap<String, ArrayList<String>> cities = new HashMap<String, ArrayList<String>>();

	/**
	 * Reads the list on the first call; later calls keep what was read. A failed read leaves the
	 * lists empty, so the next call tries again.
	 */
	public static synchronized void loadData(Context context) {
		// A non-empty provinces list is the only sign that an earlier load finished.
		if (!provinces.isEmpty()) {
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int i = line.indexOf(':');
				// Lines with no colon, or with one at the start, are skipped; "A:x,y" adds
				// province A with cities x and y.
				if (i > 0) {
					String province = line.substring(0, i);
					provinces.add(province);
					// A province named on two lines is added to provinces twice, and its map entry
					// keeps the later line.
					cities.put(province, new ArrayList<String>(Arrays.asList(line.substring(i + 1).split(","))));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			provinces.clear();
			cities.clear();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
