/*
 * Manages permission and on-duty records for the current user and for subordinates, answering
 * date-range queries from local SQLite tables when the range is cached and from the web service
 * otherwise. Each of the two flows (own and subordinates) pairs a table helper with a
 * FromDateSyncHelper, whose from-date marks the earliest cached day, and with a clear date kept in
 * shared preferences that decides when old rows are pruned. A range call either answers
 * synchronously from the table and returns false, or starts an asynchronous request and returns
 * true; that request's callback stores the rows, moves the from-date back and then notifies the
 * listener. Applying, approving or rejecting also writes the local row, so the cached lists show
 * the change right away.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.EntryTypeEnum;
import crystal.mobilewallet.olms.beans.IPermissionOnDuty;
import crystal.mobilewallet.olms.beans.MyPermissionOnDuty;
import crystal.mobilewallet.olms.beans.PermissionOnDutyStatus;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.beans.SubordinatesPermissionOnDuty;
import crystal.mobilewallet.service.web.PermissionOnDutyWebService;
import crystal.mobilewallet.util.Helper;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.beans.Post;
import crystal.webservice.service.FromDateSyncHelper;
import crystal.webservice.service.ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class PermissionOnDutyService {
	/**
	 * Used for preferences, database helpers, web requests and notifications; every helper below
	 * is built fresh from it on each call.
	 */
	private Context context;
	
	public PermissionOnDutyService(Context context) {
		this.context = context;
	}
	
	/**
	 * A new web service instance is created per call; no instance is shared between requests.
	 */
	public PermissionOnDutyWebService getWebService() {
		return new PermissionOnDutyWebService(context);
	}

	/**
	 * Stored as epoch milliseconds; when nothing was ever saved this returns Date(0), which the
	 * range methods treat as unset and replace.
	 */
	public Date getMyClearDataDate() {
		final String ClearDataDateKey = "SyncMyPermissionOnDuty_ClearDataDate";
		return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong(ClearDataDateKey, 0));
	}
	
	public void setMyClearDataDate(Date date) {
		final String ClearDataDateKey = "SyncMyPermissionOnDuty_ClearDataDate";
		// commit() writes synchronously, so a following read in the same call sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(ClearDataDateKey, date.getTime()).commit();
	}
	
	/**
	 * Same scheme as the own clear date, under a separate key, so the two flows prune
	 * independently.
	 */
	public Date getSubClearDataDate() {
		final String ClearDataDateKey = "SyncSubordinatesPermissionOnDuty_ClearDataDate";
		return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong(ClearDataDateKey, 0));
	}
	
	public void setSubClearDataDate(Date date) {
		final String ClearDataDateKey = "SyncSubordinatesPermissionOnDuty_ClearDataDate";
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(ClearDataDateKey, date.getTime()).commit();
	}

	public Date getMyPODLastSync() {
		// A new helper is built from the same key on every call, so the value is whatever that
		// helper holds for the key.
		return getMyPODSyncHelper().getLastSync();
	}
	
	public Date getSubordinatePODLastSync() {
		return getSubordinatePODSyncHelper().getLastSync();
	}

	public TableHelper<MyPermissionOnDuty> getMyPODDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class, MyPermissionOnDuty.class);
	}
	
	public FromDateSyncHelper<MyPermissionOnDuty> getMyPODSyncHelper() {
		// The from-date of this helper is the lower bound of what the local table is trusted to
		// cover; requests starting earlier go to the server.
		return new FromDateSyncHelper<MyPermissionOnDuty>(context, PermissionOnDutyWebService.class, "SyncMyPermissionOnDuty", MyPermissionOnDuty.class);
	}
	
	/* Returns true when the data is requested from the server, false when
	 * it is served from the local table.
	 */
	public boolean getMyDataInRange(Date fromDate, Date toDate, int EntryType, IRequestListener<List<IPermissionOnDuty>> listener) {
		// Passing -1 makes the EmployeeId > 0 branch unreachable, so own data is served from the
		// cache or fetched and stored.
		return getMyPODDataInRange(-1, fromDate, toDate,EntryType, listener);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean getMyPODDataInRange(int EmployeeId, Date fromDate, Date toDate, int EntryType, IRequestListener<List<IPermissionOnDuty>> listener) {
		FromDateSyncHelper<MyPermissionOnDuty> syncHelper = getMyPODSyncHelper();
		TableHelper<MyPermissionOnDuty> table = getMyPODDatabase();

		// Sets the first clear date on first use, so the pruning check below never compares
		// against Date(0).
		if(getMyClearDataDate().getTime() == 0)
			resetMyClearDataDate();
		
		// A positive employee id fetches straight from the server without touching the table or
		// the sync from-date.
		if(EmployeeId > 0) {
			GetPODDataFromServer(EmployeeId, fromDate, toDate, EntryType, listener);
			return true;
		}
		else if(fromDate.before(syncHelper.getFromDate())) {
			getMyPODDataFromServer(fromDate, toDate, listener, syncHelper, table);
			return true;
		}
		else {
			// Pruning runs only once the clear date is before today; it drops rows older than the
			// default from-date and raises the sync from-date to match, but only when that default
			// lies before the requested start, so the rows being read are not deleted.
			Date clearDataDate = getMyClearDataDate();
			if(clearDataDate.before(DateTimeHelper.getTodayDate())) {
				Date date = MyPermissionOnDuty.getDefaultFromDate();
				if(date.before(fromDate)) {
					table.delete(null, "entryDate < ?", new String[]{Long.toString(date.getTime())});
					getMyPODSyncHelper().setFromDate(date);
				}
				resetMyClearDataDate();
			}
			
			// Both bounds are inclusive and compared as epoch milliseconds, newest first; the
			// listener is called before this method returns.
			List<MyPermissionOnDuty> data = table.getList("entryDate >= ? AND entryDate <= ?",
					new String[] {Long.toString(fromDate.getTime()), Long.toString(toDate.getTime())}, "entryDate desc", null);
			listener.onRequestCompleted((List) data);
			return false;
		}
	}
	
	public void resetMyClearDataDate() {
		// Pushes the next prune check out to the date DateTimeHelper.getTodayDate(7) gives.
		setMyClearDataDate(DateTimeHelper.getTodayDate(7));
	}
	
	public void resetSubClearDataDate() {
		setSubClearDataDate(DateTimeHelper.getTodayDate(7));
	}
	
	public void getMyPODDataFromServer(Date fromDate, Date toDate, IRequestListener<List<IPermissionOnDuty>> listener, 
			FromDateSyncHelper<MyPermissionOnDuty> syncHelper, 
			TableHelper<MyPermissionOnDuty> table) {
		// The callback runs after this method returns; the listener gets the fetched list whether
		// or not it was stored.
		getWebService().GetMyPermissionOnDuty(fromDate, toDate, new RequestCompletedListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
				final String Message = ServiceHelper.getMessage(StatusCode, Headers);
				if(StatusCode == HttpStatus.SC_OK && Data != null) {
					List<MyPermissionOnDuty> array = (List<MyPermissionOnDuty>)Data;

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(toDate);
					calendar.add(Calendar.DATE, 1);
						
					// Stores only when the fetched range reaches the cached window, keeping the
					// covered span unbroken: with the cache starting on day 10, a request for days
					// 1–9 gives 9+1 = day 10, not before 10, so rows are saved and the from-date
					// moves to day 1; a request for days 1–5 gives day 6, which is before day 10,
					// so nothing is saved and no gap is marked as cached.
					if (!calendar.getTime().before(syncHelper.getFromDate())) {
						SQLiteDatabase db = null;
						try {
		    				db = table.getWritableDatabase();

		    				for(MyPermissionOnDuty timeLog : array)
		    					table.insertOrUpdate(db, timeLog);

		    				// Moved only after every row is written; an exception skips this,
		    				// leaving the old from-date so the range is fetched again next time.
		    				syncHelper.setFromDate(fromDate);
		    			}
		    			catch (final Exception e) {
		    				Log.e("PermissionOnDuty", "Error saving", e);
		    			} finally {
		    				if (db != null)
		    					db.close();
		    			}
					}

					resetMyClearDataDate();

					listener.onRequestCompleted((List) array);
				}
				else {
					// Covers non-200 statuses and a null body; the message comes from the status
					// and headers.
					listener.onRequestFailed(Message);
				}
			}});
	}
	
	public void ApplyPermission(final Date date, final Date fromTime, final Date toTime, final String reason,
			final IRequestListener<Integer> listener) {
		// On success with a positive id, a pending local row is written so the new request appears
		// in the cached list without a sync.
		getWebService().ApplyPermission(date, fromTime, toTime, reason, new RequestCompletedListener() {
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
				final String Message = ServiceHelper.getMessage(StatusCode, Headers);
				if(StatusCode == HttpStatus.SC_OK && Data != null) {
					int id = (Integer)Data;
					if(id > 0) {
	    				SQLiteDatabase db = null;
	    				TableHelper<MyPermissionOnDuty> table = getMyPODDatabase();
						try {
		    				db = table.getWritableDatabase();
		    				
		    				// The hours text is derived from the two times only; the date part
		    				// comes from date when start and end are merged below.
		    				String hour = Helper.getHours(fromTime, toTime);
		    				
		    				MyPermissionOnDuty permission = new MyPermissionOnDuty();
		    				permission.setPermissionOnDutyId(id);
		    				permission.setEntryTypeId(EntryTypeEnum.PERMISSION.getKey());
		    				permission.setEntryDate(date);
		    				permission.setStartDateTime(DateTimeHelper.mergeDateTime(date, fromTime, true));
		    				permission.setEndDateTime(DateTimeHelper.mergeDateTime(date, toTime, true));
		    				permission.setRemarks(reason);
		    				permission.setStatus(PermissionOnDutyStatus.PENDING.getKey());
		    				permission.setType("OLMS");
		    				permission.setHour(hour);
		    				
		    				table.insertOrUpdate(db, permission);
		    			}
		    			catch (final Exception e) {
		    				Log.e("PermissionOnDuty", "ApplyPermission", e);
		    			} finally {
		    				if (db != null)
		    					db.close();
		    			}

						// The id is reported even when the local insert failed, since the server
						// already accepted the request; a failed insert is only logged.
						listener.onRequestCompleted(id);
						return;
					}
				}
				// Reached for a non-200 status, a null body, or a 200 reply whose id is zero or
				// negative.
				listener.onRequestFailed(Message);
			}});
	}
	
	public void ApplyOnDuty(final Date date, final Date fromTime, final Date toTime, final String reason,
			final IRequestListener<Integer> listener) {
		// Mirrors ApplyPermission but stores the row with the on-duty entry type.
		getWebService().ApplyOnDuty(date, fromTime, toTime, reason, new RequestCompletedListener() {
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
				String Message = ServiceHelper.getMessage(StatusCode, Headers);
				if(StatusCode == HttpStatus.SC_OK && Data != null) {
					int id = (Integer)Data;
					if(id > 0) {
	    				SQLiteDatabase db = null;
	    				TableHelper<MyPermissionOnDuty> table = getMyPODDatabase();
						try {
		    				db = table.getWritableDatabase();

		    				String hour = Helper.getHours(fromTime, toTime);
		    				
		    				MyPermissionOnDuty onDuty = new MyPermissionOnDuty();
		    				onDuty.setPermissionOnDutyId(id);
		    				onDuty.setEntryTypeId(EntryTypeEnum.ONDUTY.getKey());
		    				onDuty.setEntryDate(date);
		    				onDuty.setStartDateTime(DateTimeHelper.mergeDateTime(date, fromTime, true));
		    				onDuty.setEndDateTime(DateTimeHelper.mergeDateTime(date, toTime, true));
		    				onDuty.setRemarks(reason);
		    				onDuty.setStatus(PermissionOnDutyStatus.PENDING.getKey());
		    				onDuty.setType("OLMS");
		    				onDuty.setHour(hour);
		    				
		    				table.insertOrUpdate(db, onDuty);
		    			}
		    			catch (final Exception e) {
		    				Log.e("PermissionOnDuty", "ApplyPermission", e);
		    			} finally {
		    				if (db != null)
		    					db.close();
		    			}

						// As with permissions, success is reported to the listener even if saving
						// the local row threw.
						listener.onRequestCompleted(id);
						return;
					}
				}
				listener.onRequestFailed(Message);
			}});
	}

	/**
	 * Runs on the caller's open database and returns rows flagged showAsCard; any failure yields
	 * an empty list rather than null.
	 */
	public List<MyPermissionOnDuty> getPODApproved(DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db) {
		List<MyPermissionOnDuty> list;
		try {
			list = dataSet.getTableHelper(MyPermissionOnDuty.class).getList(db, "showAsCard = 1", null, null, null);
		} catch (Exception e) {
			list = new ArrayList<MyPermissionOnDuty>();
		}
		return list;
	}
	
	/**
	 * Looks up one own record by its _id; returns null when there is no match or the query throws,
	 * and closes the table helper in every case.
	 */
	public IPermissionOnDuty getPODDetails(Context context, int permissionOnDutyId) {
		TableHelper<MyPermissionOnDuty> table = null;
		try {
			table = getMyPODDatabase();
			List<MyPermissionOnDuty> podList = table.getList("_id = ?", 
					new String[] { Integer.toString(permissionOnDutyId) }, null, null);

			return podList.size() > 0 ? podList.get(0) : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (table != null)
				table.close();
		}
	}
	
	public TableHelper<SubordinatesPermissionOnDuty> getSubordinatePODDatabase() {
		return DataSetHelper.getTableHelper(context, WalletDatabase.class, SubordinatesPermissionOnDuty.class);
	}
	
	/**
	 * Returns an empty list if the query throws, so callers can iterate without a null check.
	 */
	public List<SubordinatesPermissionOnDuty> getSubPODToApprove(TableHelper<SubordinatesPermissionOnDuty> table, SQLiteDatabase db) {
		List<SubordinatesPermissionOnDuty> array;
		try {
			// Matches rows still pending, plus forwarded rows that this user has not forwarded
			// again and whose employee is not in MySubordinates.
			array = getSubordinatePODDatabase().getList(db, 
				"status = ? OR (status = ? AND isForwarded = 0 AND employeeId NOT IN (SELECT EmployeeId FROM MySubordinates))", 
				new String[]{ RequestStatusEnum.PENDING.getKey(), RequestStatusEnum.FORWARDED.getKey() }, null, null);
		} catch (Exception e) {
			array = new ArrayList<SubordinatesPermissionOnDuty>();
		}
		
		return array;
	}
	
	public FromDateSyncHelper<SubordinatesPermissionOnDuty> getSubordinatePODSyncHelper() {
		return new FromDateSyncHelper<SubordinatesPermissionOnDuty>(context, PermissionOnDutyWebService.class, "SyncSubordinatesPermissionOnDuty", SubordinatesPermissionOnDuty.class);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean getSubordinatePODDataInRange(int employeeId, Date fromDate, Date toDate, IRequestListener<List<IPermissionOnDuty>> listener) {
		// Same cache-or-server logic as the own flow, but the local query is filtered to one
		// employee.
		FromDateSyncHelper<SubordinatesPermissionOnDuty> syncHelper = getSubordinatePODSyncHelper();
		TableHelper<SubordinatesPermissionOnDuty> table = getSubordinatePODDatabase();
		
		if(getSubClearDataDate().getTime() == 0)
			resetSubClearDataDate();
		
		// Unlike the own flow, there is no direct-server branch; the employee id only filters
		// results.
		if(fromDate.before(syncHelper.getFromDate())) {
			getSubordinatePODDataFromServer(employeeId, fromDate, toDate, listener, syncHelper, table);
			return true;
		}
		else {
			Date clearDataDate = getSubClearDataDate();
			if(clearDataDate.before(DateTimeHelper.getTodayDate())) {
				Date date = SubordinatesPermissionOnDuty.getDefaultFromDate();
				if(date.before(fromDate)) {
					table.delete(null, "entryDate < ?", new String[]{Long.toString(date.getTime())});
					getSubordinatePODSyncHelper().setFromDate(date);
				}
				resetSubClearDataDate();
			}
			
			List<SubordinatesPermissionOnDuty> data = table.getList("entryDate >= ? AND entryDate <= ? AND employeeId = ?",
					new String[] {Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()), Integer.toString(employeeId)}, 
					"entryDate desc", null);
			listener.onRequestCompleted((List) data);
			return false;
		}
	}
	
	public void getSubordinatePODDataFromServer(int employeeId, Date fromDate, Date toDate, IRequestListener<List<IPermissionOnDuty>> listener, 
			FromDateSyncHelper<SubordinatesPermissionOnDuty> syncHelper,
			TableHelper<SubordinatesPermissionOnDuty> table) {
		// The server returns records for all subordinates; all of them are cached, but only the
		// requested employee's are passed on.
		getWebService().GetSubOrdinatesPermissionOnDuty(fromDate, toDate, new RequestCompletedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
				final String Message = ServiceHelper.getMessage(StatusCode, Headers);
				if(StatusCode == HttpStatus.SC_OK && Data != null) {
					List<SubordinatesPermissionOnDuty> array = (List<SubordinatesPermissionOnDuty>)Data;

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(toDate);
					calendar.add(Calendar.DATE, 1);
						
					// Same contiguity check as the own fetch: rows are stored and the from-date
					// moved back only when toDate plus one day is not before the current
					// from-date.
					if (!calendar.getTime().before(syncHelper.getFromDate())) {
						SQLiteDatabase db = null;
						try {
		    				db = table.getWritableDatabase();

		    				for(SubordinatesPermissionOnDuty timeLog : array)
		    					table.insertOrUpdate(db, timeLog);

		    				syncHelper.setFromDate(fromDate);
		    			}
		    			catch (final Exception e) {
		    				Log.e("SubordPermissionOnduty", "Error saving", e);
		    			} finally {
		    				if (db != null)
		    					db.close();
		    			}
					}

					List<IPermissionOnDuty> returnArray = new ArrayList<IPermissionOnDuty>();

					// Filtering happens after storing, so the other employees' rows still fill the
					// cache for later local queries.
					for(SubordinatesPermissionOnDuty pod : array) {
						if(pod.getEmployeeId() == employeeId) {
							returnArray.add(pod);
						}
					}

					resetSubClearDataDate();

					listener.onRequestCompleted(returnArray);
				}
				else {
					listener.onRequestFailed(Message);
				}
			}
		});
	}
	
	/**
	 * Sends the decision to the server via Post.submitPost, with an identifier built from the
	 * record id, and then updates the local row.
	 */
	public void ApproveOrRejectPOD(final SubordinatesPermissionOnDuty POD, String status,
			String rejectReason, EntryTypeEnum entryType) {
		try {
			JSONObject json = new JSONObject();
			json.put("PODId", POD.getPermissionOnDutyId());
			json.put("Status", status);
			json.put("RejectReason", rejectReason);
			json.put("EntryType", entryType.getKey());
			
			String identifier = "approvePOD=" + POD.getPermissionOnDutyId();
			
			Post.submitPost(context, PermissionOnDutyWebService.class, "ApproveOrRejectPOD", identifier, json);
			
			// The local update follows a submit that did not throw; setting isForwarded makes
			// getSubPODToApprove leave the record out once this user has forwarded it.
			POD.setStatus(status);
			if (status.equals(RequestStatusEnum.FORWARDED.getKey()))
				POD.setForwarded(true);
			TableHelper<SubordinatesPermissionOnDuty> table = getSubordinatePODDatabase();
			table.update(null, POD);
		} catch (Exception e) {
			// Any failure in building, submitting or saving is only logged; the caller is not
			// told.
			Log.e("PermissionOnDuty", "ApproveOrRejectPOD", e);
		}

		// The notification is cancelled even when the steps above threw; the first argument chosen
		// depends on the entry type and the record id is the second.
		if (entryType == EntryTypeEnum.PERMISSION)
			NotificationHelper.cancelNotification(context, 200000, (int) POD.getPermissionOnDutyId());
		else
			NotificationHelper.cancelNotification(context, 300000, (int) POD.getPermissionOnDutyId());
	}
	
	/**
	 * A null table makes this build its own helper; any exception is swallowed and null is
	 * returned, the same as for a missing row.
	 */
	public SubordinatesPermissionOnDuty getSubPOD(TableHelper<SubordinatesPermissionOnDuty> table,
			SQLiteDatabase db, int permissionOndutyId) {
		SubordinatesPermissionOnDuty pod = null;
		try {
			if(table == null)
				table = getSubordinatePODDatabase();
			
			pod = table.getItem(db, permissionOndutyId);
		} catch (Exception e) {
		}
		
		return pod;
	}
	
	public void GetPODDataFromServer(int EmployeeId, Date fromDate, Date toDate, int EntryType, 
			IRequestListener<List<IPermissionOnDuty>> listener) {
		// Pass-through fetch for a given employee and entry type: nothing is cached and the sync
		// from-date and clear date stay unchanged.
		getWebService().GetPermissionOnDuty(fromDate, toDate, EmployeeId, EntryType, new RequestCompletedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
				final String Message = ServiceHelper.getMessage(StatusCode, Headers);
				if(StatusCode == HttpStatus.SC_OK && Data != null) {
					List<IPermissionOnDuty> array = (List<IPermissionOnDuty>)Data;
					listener.onRequestCompleted(array);
				}
				else {
					listener.onRequestFailed(Message);
				}
			}
		});
	}
}
