/*
 * Reads and writes time-log punches. Range reads are served either from a locally cached table or
 * from the server. Wi-Fi and geo punches are stored locally and submitted as posts to
 * CommonService. The cache covers dates from the sync helper's from-date onward: getDataInRange
 * goes to the server when a request reaches earlier, and getDataFromServer extends the cache when
 * the fetched range joins it. A clear-data date kept in preferences decides when rows older than
 * MyTimeLog's default from-date are pruned.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.ITimeLog;
import crystal.mobilewallet.olms.beans.MyTimeLog;
import crystal.mobilewallet.service.web.CommonService;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.beans.Post;
import crystal.webservice.service.FromDateSyncHelper;
import crystal.webservice.service.ServiceHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLogService {
	private Context context;

	public TimeLogService(Context context) {
		this.context = context;
	}

	public CommonService getWebService() {
		return new CommonService(context);
	}

	public Date getClearDataDate() {
		// Stored in default preferences under SyncMyTimeLog_ClearDataDate; an unset value reads as
		// 0, which getDataInRange treats as never set.
		String key = "SyncMyTimeLog" + "_ClearDataDate";
		return new Date(PreferenceManager.getDefaultSharedPreferences(context)
				.getLong(key, 0));
	}

	public void setClearDataDate(Date date) {
		String key = "SyncMyTimeLog" + "_ClearDataDate";
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, date.getTime()).commit();
	}

	public Date getLastSync() {
		return getSyncHelper().getLastSync();
	}

	public TableHelper<MyTimeLog> getDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class,
				MyTimeLog.class);
	}

	public FromDateSyncHelper<MyTimeLog> getSyncHelper() {
		return new FromDateSyncHelper<MyTimeLog>(context, CommonService.class,
				"SyncMyTimeLog", MyTimeLog.class);
	}

	public boolean getMyDataInRange(Date fromDate, Date toDate,
			IRequestListener<List<ITimeLog>> listener) {
		// -1 is not a positive id, so this always takes one of the own-data paths.
		return getDataInRange(-1, fromDate, toDate, listener);
	}
	
	// Returns true when the data is requested from the server asynchronously.
	public boolean getDataInRange(int EmployeeId, Date fromDate, Date toDate,
			IRequestListener<List<ITimeLog>> listener) {
		FromDateSyncHelper<MyTimeLog> syncHelper = getSyncHelper();
		TableHelper<MyTimeLog> table = getDatabase();

		// A stored 0 means the clear-data date was never set, so it is initialised before any
		// range check.
		if (getClearDataDate().getTime() == 0)
			resetClearDataDate();

		boolean fromServer = false;
			// Another employee's logs are always fetched from the server and never cached locally.
			if (EmployeeId > 0) {
				getTimeLogDataFromServer(EmployeeId, fromDate, toDate, listener);
				fromServer = true;
			} else if (fromDate.before(syncHelper.getFromDate())) {
				getDataFromServer(fromDate, toDate, listener, syncHelper, table);
				fromServer = true;
			} else {
				Date clearDataDate = getClearDataDate();
				// Once the clear-data date has passed, rows older than the default from-date are
				// deleted and the cache start moves there. This happens only if that start is
				// before the requested fromDate, so the requested rows are kept; otherwise the
				// clear-data date is just reset.
				if (clearDataDate.before(DateTimeHelper.getTodayDate())) {
					Date newFromDate = MyTimeLog.getDefaultFromDate();
					if (newFromDate.before(fromDate)) {
						table.delete(null, "dateTime < ?",
								new String[] { Long.toString(newFromDate
										.getTime()) });
						getSyncHelper().setFromDate(newFromDate);
					} else {
						resetClearDataDate();
					}
				}
				// Both bounds are inclusive and compared as epoch milliseconds; the listener runs
				// before this method returns false.
				List<MyTimeLog> data = table.getList(
						"dateTime >= ? AND dateTime <= ?", new String[] {
								Long.toString(fromDate.getTime()),
								Long.toString(toDate.getTime()) }, null, null);
				listener.onRequestCompleted((List) data);
			}
		
		return fromServer;
	}

	public void resetClearDataDate() {
		setClearDataDate(DateTimeHelper.getTodayDate(7));
	}

	public void getDataFromServer(final Date fromDate, final Date toDate,
			final IRequestListener<List<ITimeLog>> listener,
			final FromDateSyncHelper<MyTimeLog> syncHelper,
			final TableHelper<MyTimeLog> table) {
		getWebService().GetMyTimeLog(fromDate, toDate,
				new RequestCompletedListener() {

					@Override
					public void onRequestCompleted(int RequestCode,
							int StatusCode, String StatusLine, Object Data,
							Header[] Headers) {
						String Message = ServiceHelper.getMessage(StatusCode,
								Headers);
						if (StatusCode == HttpStatus.SC_OK && Data != null) {
							@SuppressWarnings("unchecked")
							List<MyTimeLog> array = (List<MyTimeLog>) Data;
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(toDate);
							calendar.add(Calendar.DATE, 1);
							// Results are cached only if the fetched range reaches the cached one.
							// With the cache starting on day 10, a request for days 1 to 9 gives
							// day 10, which is not before it, so the rows are saved and the start
							// moves to day 1. Days 1 to 5 give day 6, which would leave a gap, so
							// nothing is saved.
							if ( !calendar.getTime().before(syncHelper.getFromDate()) ) {
								
								SQLiteDatabase db = null;
								try {
									db = table.getWritableDatabase();
									for (MyTimeLog myTimeLog : array) {
										table.insertOrUpdate(db, myTimeLog);
									}
									// Reached only after every row is inserted; an exception skips
									// it, so the cache start never moves past rows that failed to
									// save.
									syncHelper.setFromDate(fromDate);
								} catch (Exception e) {
									Log.e("TimeLog", "Error saving", e);
								} finally {
									if (db != null)
										db.close();
								}
							}
							// The listener gets the server rows whether or not they were cached.
							resetClearDataDate();
							listener.onRequestCompleted((List) array);
						} else {
							listener.onRequestFailed(Message);
						}
					}
				});
	}

	public void getTimeLogDataFromServer(int EmployeeId, final Date fromDate, final Date toDate,
			final IRequestListener<List<ITimeLog>> listener) {
		getWebService().GetTimeLog(EmployeeId, fromDate, toDate,
				new RequestCompletedListener() {

					@Override
					public void onRequestCompleted(int RequestCode,
							int StatusCode, String StatusLine, Object Data,
							Header[] Headers) {
						String Message = ServiceHelper.getMessage(StatusCode,
								Headers);
						if (StatusCode == HttpStatus.SC_OK && Data != null) {
							@SuppressWarnings("unchecked")
							List<ITimeLog> array = (List<ITimeLog>) Data;
							listener.onRequestCompleted(array);
						} else {
							listener.onRequestFailed(Message);
						}
					}
				});
	}

	/**
	 * Opens and closes its own database, unlike insertGeoPunch, which writes through the caller's
	 * table and db and leaves closing to the caller.
	 */
	public void insertWifiPunch(MyTimeLog timeLog) {
		SQLiteDatabase db = null;
		try {
			TableHelper<MyTimeLog> table = getDatabase();
			db = table.getWritableDatabase();
			table.insert(db, timeLog);
		} catch (Exception e) {
			Log.e("TimeLog", "Error saving", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Insert errors are logged and swallowed, so the caller gets no signal of failure.
	 */
	public void insertGeoPunch(TableHelper<MyTimeLog> table, SQLiteDatabase db,
			MyTimeLog timeLog) {
		try {
			table.insert(db, timeLog);
		} catch (Exception e) {
			Log.e("TimeLog", "Error saving", e);
		}
	}

	public void submitWifiPunch(Date inOutDateTime, String ssid, String inOut) {
		try {
			JSONObject request = new JSONObject();
			request.put("InOutDateTime",
					Constants.FULL_DATE_TIME_FORMAT.format(inOutDateTime));
			request.put("InOut", inOut);
			request.put("SSID", ssid);
			// The key is wifiPunch_ followed by the punch time in milliseconds, so distinct punch
			// instants get distinct keys.
			Post.submitPost(context, CommonService.class, "InsertWifiPunch",
					"wifiPunch_" + inOutDateTime.getTime(), request);
		} catch (JSONException e) {
			Log.e("submitWifiPunch", "error", e);
		}
	}

	public String submitGeoPunch(Date inOutDateTime, String inOut,
			double latitude, double longitude, double accuracy,
			String address, String provider, String entryMethod,
			String SubLocality, String Locality, String SubAdminArea,
			String AdminArea, String PostalCode, String Country, String Route,
			String Remarks) {
		String requestId = null;
		try {
			JSONObject request = new JSONObject();
			request.put("InOutDateTime",
					Constants.FULL_DATE_TIME_FORMAT.format(inOutDateTime));
			request.put("InOut", inOut);
			request.put("Latitude", latitude);
			request.put("Longitude", longitude);
			request.put("Accuracy", accuracy);
			request.put("Address", address);
			request.put("Provider", provider);
			request.put("EntryMethod", entryMethod);
			request.put("SubLocality", SubLocality);
			request.put("Locality", Locality);
			request.put("SubAdminArea", SubAdminArea);
			request.put("AdminArea", AdminArea);
			request.put("PostalCode", PostalCode);
			request.put("Country", Country);
			request.put("Route", Route);
			request.put("Remarks", Remarks);
			// The id combines entry method and punch time: entry method Manual at 1000 ms gives
			// geoPunch_Manual_1000. It is sent in the body and also used as the post key.
			requestId = "geoPunch_" + entryMethod + "_"
					+ inOutDateTime.getTime();
			request.put("RequestId", requestId);
			Post.submitPost(context, CommonService.class, "InsertGeoPunch",
					requestId, request);

		} catch (JSONException e) {
			Log.e("submitWifiPunch", "error", e);
			// On a JSON error, null is returned instead of an id.
			requestId = null;
		}
		return requestId;
	}
}
