/*
 * Each getter and setter fetches the default SharedPreferences afresh through getPreferences, so
 * all of them read and write one shared file with no state kept here.
 */
package crystal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values of the app's default SharedPreferences, the same file that
 * logoff clears.
 */
public class PreferenceHelper {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * defValue comes back when the key is absent; a key stored under another type makes the typed
	 * getter throw ClassCastException.
	 */
	public static int getPreferenceInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static long getPreferenceLong(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	/**
	 * commit writes synchronously before returning, so the value is stored when the call ends; its
	 * success result is ignored.
	 */
	public static void setPreference(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void setPreference(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static void setPreference(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
