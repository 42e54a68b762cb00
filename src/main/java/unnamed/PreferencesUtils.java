/*
 * Static read and write helpers over one SharedPreferences file, opened with MODE_PRIVATE under
 * the name in preferencesName on every call. Each putter writes one key through its own editor,
 * commits synchronously and returns whether the write succeeded. Each getter has an overload that
 * supplies a fixed default. A value must be read back with the getter of the type it was stored
 * as.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    /**
     * Public and mutable: reassigning it sends all later calls to a different file, while values
     * already written stay in the old one.
     */
    public static String preferencesName = "PreferencesUtils";

    public static boolean putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit blocks the calling thread until the write finishes and returns its success,
        // whereas apply would return at once with no result.
        return editor.commit();
    }

    public static boolean putString(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context ctx, String key) {
        // A missing key gives null.
        return getString(ctx, key, null);
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static boolean putInt(Context ctx, String key, int value) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context ctx, String key) {
        // A missing key gives -1, the same as a stored -1; getLong and getFloat use -1 the same
        // way.
        return getInt(ctx, key, -1);
    }

    /**
     * Reading a key stored with another type throws ClassCastException instead of returning the
     * default.
     */
    public static int getInt(Context ctx, String key, int defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static boolean putLong(Context ctx, String key, long value) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context ctx, String key) {
        return getLong(ctx, key, -1L);
    }

    public static long getLong(Context ctx, String key, long defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static boolean putFloat(Context ctx, String key, float value) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context ctx, String key) {
        return getFloat(ctx, key, -1f);
    }

    public static float getFloat(Context ctx, String key, float defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    public static boolean getBoolean(Context ctx, String key) {
        // A missing key gives false.
        return getBoolean(ctx, key, false);
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

}
