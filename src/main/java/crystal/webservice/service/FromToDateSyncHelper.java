/*
 * Sync helper whose requests carry a FromDate and a ToDate, both in dd/MM/yyyy form. Each date is
 * stored in default shared preferences under the sync ID plus "_FromDate" or "_ToDate". When a key
 * is absent, the date comes from a static getDefaultFromDate or getDefaultToDate method on the
 * synced object class. Failing that, it is the first day of the previous month or of the next
 * month. Resetting the preferences removes both keys after the base class's own reset.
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

public class FromToDateSyncHelper<T> extends SyncHelper<T> {

	public FromToDateSyncHelper(Context context, Class<? extends AbstractWebService> serviceClass, String methodName,
			Class<T> objectClass) {
		super(context, serviceClass, methodName, objectClass);
	}

	@Override
	public SyncRequestBean createRequest() {
		return new FromDateSyncRequestBean();
	}

	/**
	 * Holds both dates despite its name; both are formatted once, when the bean is created for a
	 * request.
	 */
	public class FromDateSyncRequestBean extends SyncRequestBean {
		public String FromDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(getFromDate());
		public String ToDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(getToDate());

		public FromDateSyncRequestBean() {
			super(FromToDateSyncHelper.this);
		}
	}

	public Date getFromDate() {
		String keyReference = getSyncID() + "_FromDate";
		long defaultFromDate = getDefaultFromDate().getTime();
		// The fallback date is computed on each call, even when a stored value exists.
		long fromDate = PreferenceManager.getDefaultSharedPreferences(context).getLong(keyReference, defaultFromDate);

		return new Date(fromDate);
	}

	public void setFromDate(Date date) {
		String keyReference = getSyncID() + "_FromDate";
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(keyReference, date.getTime()).commit();
	}

	public Date getToDate() {
		String keyReference = getSyncID() + "_ToDate";
		long defaultToDate = getDefaultToDate().getTime();
		// Same lookup as getFromDate, with its own key and default.
		long toDate = PreferenceManager.getDefaultSharedPreferences(context).getLong(keyReference, defaultToDate);

		return new Date(toDate);
	}

	public void setToDate(Date date) {
		String keyReference = getSyncID() + "_ToDate";
		// Stored as epoch milliseconds and committed synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(keyReference, date.getTime()).commit();
	}

	@Override
	protected void resetSharedPreference(SharedPreferences.Editor editor) {
		super.resetSharedPreference(editor);

		String keyReference = getSyncID() + "_FromDate";
		editor.remove(keyReference);

		keyReference = getSyncID() + "_ToDate";
		editor.remove(keyReference);
	}

	protected Date getDefaultFromDate() {
		try {
			Class<T> objectClass = getObjectClass();
			Method dateMethod = objectClass.getMethod("getDefaultFromDate");
			// Needs a public static no-argument method returning Date; a missing method, a wrong
			// result type or any thrown exception selects the calendar default.
			return (Date) dateMethod.invoke(null);
		} catch (Exception e) {
			Calendar date = Calendar.getInstance();
			DateTimeHelper.getDatePart(date);
			date.add(Calendar.MONTH, -1);
			date.set(Calendar.DATE, 1);
			return date.getTime();
		}
	}

	protected Date getDefaultToDate() {
		try {
			Class<T> objectClass = getObjectClass();
			Method dateMethod = objectClass.getMethod("getDefaultToDate");
			// Same contract as getDefaultFromDate, for the end of the range.
			return (Date) dateMethod.invoke(null);
		} catch (Exception e) {
			Calendar date = Calendar.getInstance();
			DateTimeHelper.getDatePart(date);
			// Moving forward one month before setting day 1 gives the first of the next month: the
			// 31st of month M clamps into M+1, then becomes the 1st of M+1.
			date.add(Calendar.MONTH, 1);
			date.set(Calendar.DATE, 1);
			return date.getTime();
		}
	}
}
