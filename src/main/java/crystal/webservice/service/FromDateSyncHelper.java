/*
 * Sync helper whose requests carry a FromDate string in dd/MM/yyyy form. The date is read from
 * default shared preferences under the sync ID plus "_FromDate". When that key is absent, it comes
 * from a static getDefaultFromDate method on the synced object class, or else is the first day of
 * the previous month. Resetting the preferences also removes that key.
 */
package crystal.webservice.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import crystal.util.DateTimeHelper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FromDateSyncHelper<T> extends SyncHelper<T> {

	public FromDateSyncHelper(Context context, Class<? extends AbstractWebService> serviceClass, String methodName,
			Class<T> objectClass) {
		super(context, serviceClass, methodName, objectClass);
	}

	@Override
	public SyncRequestBean createRequest() {
		return new FromDateSyncRequestBean();
	}

	public class FromDateSyncRequestBean extends SyncRequestBean {
		/**
		 * Formatted when the bean is created, so each request captures the date stored at that
		 * moment.
		 */
		public String FromDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(getFromDate());

		public FromDateSyncRequestBean() {
			super(FromDateSyncHelper.this);
		}
	}

	public Date getFromDate() {
		String keyReference = getSyncID() + "_FromDate";
		long defaultFromDate = getDefaultFromDate().getTime();
		// The default is computed on every call, even when a stored value exists.
		long fromDate = PreferenceManager.getDefaultSharedPreferences(context).getLong(keyReference, defaultFromDate);

		return new Date(fromDate);
	}

	public void setFromDate(Date date) {
		String keyReference = getSyncID() + "_FromDate";
		// commit writes synchronously before returning.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(keyReference, date.getTime()).commit();
	}

	@Override
	protected void resetSharedPreference(SharedPreferences.Editor editor) {
		super.resetSharedPreference(editor);
		String keyReference = getSyncID() + "_FromDate";
		editor.remove(keyReference);
	}

	protected Date getDefaultFromDate() {
		try {
			Class<T> objectClass = getObjectClass();
			Method dateMethod = objectClass.getMethod("getDefaultFromDate");
			// Invoked with a null target, so it must be a public static no-argument method
			// returning Date; any failure falls through to the calendar default.
			return (Date) dateMethod.invoke(null);
		} catch (Exception e) {
			Calendar date = Calendar.getInstance();
			DateTimeHelper.getDatePart(date);
			// Going back one month before setting day 1 gives the first of the previous month: the
			// 31st of month M clamps to the last day of M-1, then becomes the 1st of M-1.
			date.add(Calendar.MONTH, -1);
			date.set(Calendar.DATE, 1);
			return date.getTime();
		}
	}
}
