/*
 * Gets a Google Cloud Messaging registration ID and caches it in the default shared preferences
 * together with the app's version code. registerIfRequired reads the cached ID through getGcmId.
 * When no valid ID is found, it starts registerInBackground, which registers on a new thread and
 * passes the result to saveGcmId. A stored ID counts only while its saved version code matches the
 * installed one, so an app update forces a new registration. Saving an ID also removes the
 * "SessionID" preference entry.
 */
package crystal.mobilewallet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import crystal.log.LogEntry;
import crystal.log.Logger;

import java.io.IOException;

public class GCMHelper {
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final int VERSION = 1;

	public static final String GCM_ID = "GcmId";

	private static final String PROPERTY_APP_VERSION = "AppVersion";
	private static final String GCM_TAG = "GCM";

	/**
	 * getRegistrationId returns "" rather than null, but both cases lead to registration. The
	 * application context is passed so the background thread holds that context and not the
	 * caller's.
	 */
	public static void registerIfRequired(Context context) {
		String gcmId = getGcmId(context);
		if (gcmId == null || gcmId.length() == 0) {
			registerInBackground(context.getApplicationContext());
		}
	}

	/**
	 * Each call starts its own thread. Two calls close together each register, and whichever save
	 * runs last is the one kept.
	 */
	public static void registerInBackground(final Context context) {
		Runnable r = new Runnable() {
			String msg = "";
			private String regid;
			private GoogleCloudMessaging gcm;

			@Override
			public void run() {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks on the network. On IOException nothing is saved, so the next
					// registerIfRequired call tries again.
					regid = gcm.register(SENDER_ID);

					Log.i(GCM_TAG, "GCM Registered");
					Logger.write(GCM_TAG, "GCM Registered", LogEntry.LogLevel.INFO);
					saveGcmId(context, regid);
				} catch (IOException ex) {
					Log.e(GCM_TAG, "Failed to register", ex);
					Logger.write(GCM_TAG, "Failed to register", LogEntry.LogLevel.ERROR, ex);
					msg = ex.getMessage();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * The version code is stored next to the ID so getRegistrationId can tell when the app has
	 * been updated since the ID was saved. commit writes synchronously before the method returns.
	 */
	public static void saveGcmId(Context context, String gcmId) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(GCM_TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GCM_ID, gcmId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();

		// Reset session
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences.edit().remove("SessionID").commit();
	}

	public static String getGcmId(Context context) {
		return getRegistrationId(context);
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId(Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String registrationId = prefs.getString(GCM_ID, "");
		if (registrationId.length() == 0) {
			Log.i(GCM_TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, ignore the stored registration ID.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(GCM_TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// The app always queries its own package, so NameNotFoundException is rethrown as an
		// unchecked exception and not passed to callers.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static final String TAG = "GCM";

	/**
	 * String constants that name message kinds. PermissionOnDutyApplied holds "PODApplied", not
	 * its own name.
	 */
	public static class Messages {
		public static final String LeaveApplied = "LeaveApplied";
		public static final String LeaveApprovedOrRejected = "LeaveApprovedOrRejected";
		public static final String PermissionOnDutyApplied = "PODApplied";
		public static final String PODApprovedOrRejected = "PODApprovedOrRejected";
		public static final String PunchAdded = "PunchAdded";
		public static final String DeviationRequestApplied = "DeviationRequestApplied";
		public static final String DeviationRequestApprovedOrRejected = "DeviationRequestApprovedOrRejected";
	}
}
