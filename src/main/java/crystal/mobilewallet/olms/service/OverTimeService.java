/*
 * Serves overtime records for a date range, either from a web service or from a local SQLite table
 * that caches the user's own records. getDataInRange picks the path: a positive employee id
 * fetches straight from the server without caching, and a start earlier than the sync helper's
 * stored from-date fetches the user's own data and may cache it. Otherwise the table is read,
 * after old rows are trimmed once the stored clear-data date has passed. The clear-data date lives
 * in default shared preferences and is renewed through resetClearDataDate. Results and failures
 * reach the caller only through the listener.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.IOverTime;
import crystal.mobilewallet.olms.beans.MyOverTime;
import crystal.mobilewallet.service.web.CommonService;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.service.FromDateSyncHelper;
import crystal.webservice.service.ServiceHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class OverTimeService {
	private Context context;

	public OverTimeService(Context context) {
		super();
		this.context = context;
	}

	public CommonService getWebService() {
		return new CommonService(context);
	}

	public Date getLastSync() {
		return getSyncHelper().getLastSync();
	}

	public Date getClearDataDate() {
		String key = "SyncMyOverTime_ClearDataDate";
		// Returns epoch zero when the key was never written, which getDataInRange treats as unset.
		return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0));
	}

	public void setClearDataDate(Date date) {
		String key = "SyncMyOverTime_ClearDataDate";
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, date.getTime())
				.commit();

	}


	public TableHelper<MyOverTime> getDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class, MyOverTime.class);
	}

	public FromDateSyncHelper<MyOverTime> getSyncHelper() {
		return new FromDateSyncHelper<MyOverTime>(context, CommonService.class, "SyncMyOverTime", MyOverTime.class);
	}

	public boolean getMyDataInRange(Date fromDate, Date toDate, IRequestListener<List<IOverTime>> listener) {

		// Passing -1 selects the cached own-data path, since only a positive id bypasses the
		// cache.
		return getDataInRange(-1, fromDate, toDate, listener);
	}

	/**
	 * Returns true when the answer will arrive later from the server, and false when the listener
	 * has already been called with cached rows.
	 */
	public boolean getDataInRange(int EmployeeId, Date fromDate, Date toDate, IRequestListener<List<IOverTime>> listener) {
		boolean result = false;
		FromDateSyncHelper<MyOverTime> syncHelper = getSyncHelper();
		TableHelper<MyOverTime> table = getDatabase();

		// Initialising here keeps an unset epoch-zero date from counting as passed and trimming
		// rows on the first call.
		if (getClearDataDate().getTime() == 0) {
			resetClearDataDate();
		}
		if (EmployeeId > 0) {
			getOverTimeDataFromServer(EmployeeId, fromDate, toDate, listener);
			result = true;
		} else if (fromDate.before(syncHelper.getFromDate())) {
			getDataFromServer(fromDate, toDate, listener, syncHelper, table);
			result = true;
		} else {
			Date clearData = getClearDataDate();
			// When newFromDate is before the requested start, rows older than it are deleted and
			// the sync from-date moves up to it; otherwise only the clear date is renewed.
			if (clearData.before(DateTimeHelper.getTodayDate())) {
				Date newFromDate = MyOverTime.getDefaultFromDate();
				if (newFromDate.before(fromDate)) {
					table.delete(null, "entryDate < ?", new String[]{Long.toString(newFromDate.getTime())});
					getSyncHelper().setFromDate(newFromDate);
				} else {
					resetClearDataDate();
				}
			}
			// Bounds are epoch-millisecond strings, and both ends are inclusive.
			List<MyOverTime> data = table.getList("entryDate >= ? AND entryDate <= ?",
					new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime())}, null, null);
			listener.onRequestCompleted((List<IOverTime>) (List<?>) data);
		}

		return result;
	}

	public void resetClearDataDate() {
		setClearDataDate(DateTimeHelper.getTodayDate(7));
	}

	public void getDataFromServer(final Date fromDate, final Date toDate,
								  final IRequestListener<List<IOverTime>> listener,
								  final FromDateSyncHelper<MyOverTime> syncHelper,
								  final TableHelper<MyOverTime> table){
		getWebService().GetMyOverTime(fromDate, toDate, new RequestCompletedListener() {
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
				final String Message = ServiceHelper.getMessage(StatusCode, Headers);

				if (StatusCode == 200 && Data != null) {
					List<MyOverTime> array = (List) Data;
					// Example: if toDate is one day before the stored from-date, then toDate plus
					// one day equals it and is not before it, so the rows are cached. A larger gap
					// skips caching, so the cached span stays contiguous.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(toDate);
					calendar.add(Calendar.DATE, 1);
					// Only cache the result when it connects to the already synced range
					if (!calendar.getTime().before(syncHelper.getFromDate()) ){
						SQLiteDatabase db = null;
						try{
							db = table.getWritableDatabase();
							for (MyOverTime overTime : array) {
								table.insertOrUpdate(db, overTime);
							}
							// The from-date moves back only after every row is written; an
							// exception skips this line, so the cached range is not widened.
							syncHelper.setFromDate(fromDate);
						}catch (Exception ex){
							Log.e("OverTime", "Error saving", ex);
						}finally{
							if (db != null) {
								db.close();
							}
						}
					}
					// Runs whether or not the rows were cached, and the caller still receives the
					// data.
					resetClearDataDate();
					listener.onRequestCompleted((List) array);
				}
				else{
					listener.onRequestFailed(Message);
				}
			}
		});
	}

	public void getOverTimeDataFromServer(int EmployeeId, Date fromDate, Date toDate, final IRequestListener<List<IOverTime>> listener) {
		getWebService().GetOverTime(EmployeeId,fromDate, toDate, new RequestCompletedListener() {
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
				final String Message = ServiceHelper.getMessage(StatusCode, Headers);

				if (StatusCode == 200 && Data != null) {
					// Other employees' records are passed through without being stored.
					List<IOverTime> array = (List) Data;
					listener.onRequestCompleted(array);
				} else {
					listener.onRequestFailed(Message);
				}
			}
		});
	}

}
