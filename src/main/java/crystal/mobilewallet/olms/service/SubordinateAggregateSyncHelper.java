/*
 * Syncs daily attendance aggregates for a manager's subordinates and raises punch and late
 * notifications. An instance built with employee id -1 acts as a dispatcher. Its getSyncTask
 * overloads return a SubordinateAggregateSyncTask, which fetches the subordinate list and creates
 * one helper per employee. Any other id uses the base from/to-date sync, with that id in both the
 * request and the sync ID. While each record is saved, ServiceHelper.onBeforeSave compares it with
 * the stored row and records a new punch or a first lateness in the helper's LastPunch and
 * LastLate fields, which onSync then turns into notifications.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.service.web.CommonService;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.service.FromToDateSyncHelper;
import crystal.webservice.service.ISyncCallBack;
import crystal.webservice.service.ISyncServiceHelper;
import crystal.webservice.service.SyncHelper;
import crystal.webservice.service.SyncService;
import crystal.webservice.service.SyncServiceHelper;

import java.util.Map;

import org.apache.http.Header;

public class SubordinateAggregateSyncHelper extends
		FromToDateSyncHelper<SubordinatesAggregateData> {
	/**
	 * Subordinate whose data this instance syncs; -1 switches the getSyncTask overloads to the
	 * dispatcher task.
	 */
	private int employeeId;
	private Context context;

	public SubordinateAggregateSyncHelper(Context context, int employeeId) {
		super(context, CommonService.class, "SyncSubordinatesAggregateData",
				SubordinatesAggregateData.class);
		this.context = context;
		this.employeeId = employeeId;
	}

	/**
	 * Handed to each SubordinateAggregateSyncTask this helper creates, which passes it on to the
	 * per-employee helpers it builds.
	 */
	private boolean gcm = false;
	public SubordinateAggregateSyncHelper(Context context, int employeeId,
			boolean gcm) {
		this(context, employeeId);
		this.gcm = gcm;
	}

	public void setGcm(boolean gcm) {
		this.gcm = gcm;
	}

	@Override
	public String getSyncID() {
		// Appending the employee id keeps each subordinate's sync state apart: base id X with
		// employee 42 gives X_42. reset relies on this shared prefix.
		return superSyncID() + "_" + employeeId;
	}

	/**
	 * Gives the base id without the employee suffix, which the override hides; reset uses it as a
	 * key prefix.
	 */
	private String superSyncID() {
		return super.getSyncID();
	}

	@Override
	public SyncHelper.SyncRequestBean createRequest() {
		return new RequestJson();
	}

	@Override
	public SyncHelper.SyncTask<SubordinatesAggregateData> getSyncTask(Context context,
			ISyncCallBack callback) {
		// -1 means no single employee, so the returned task lists subordinates and queues one task
		// each, with expiry checking on.
		if (employeeId == -1) {
			return new SubordinateAggregateSyncTask(context, callback, true,
					this, gcm);
		} else {
			return super.getSyncTask(context, callback);
		}
	}

	@Override
	public SyncHelper.SyncTask<SubordinatesAggregateData> getSyncTask(Context context,
			ISyncCallBack callback, boolean checkExpiry) {
		if (employeeId == -1) {
			return new SubordinateAggregateSyncTask(context, callback,
					checkExpiry, this, gcm);
		} else {
			return super.getSyncTask(context, callback, checkExpiry);
		}
	}

	@Override
	public SyncHelper.SyncTask<SubordinatesAggregateData> getSyncTask(SyncService context) {
		if (employeeId == -1) {
			// The SyncService serves as both the context and the callback here.
			return new SubordinateAggregateSyncTask(context, context, true,
					this, gcm);
		} else {
			return super.getSyncTask(context);
		}
	}

	@Override
	public void reset() {
		// Clears the table, then removes every preference whose key starts with the base sync ID,
		// so the stored state of all per-employee instances is dropped, not only this one's.
		resetDB();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Map<String, ?> map = prefs.getAll();
		SharedPreferences.Editor editor = prefs.edit();
		String key = superSyncID();
		for (Map.Entry<String, ?> entrySet : map.entrySet()) {
			if (entrySet.getKey().startsWith(key)) {
				editor.remove(entrySet.getKey());
			}
		}
		// The base preference cleanup writes into the same editor, so both sets of changes land in
		// the single commit below.
		resetSharedPreference(editor);
		editor.commit();
	}

	@Override
	public ISyncServiceHelper<SubordinatesAggregateData> getServiceHelper() {
		return new ServiceHelper(this);
	}

	public static class ServiceHelper extends
			SyncServiceHelper<SubordinatesAggregateData> {
		private SubordinateAggregateSyncHelper syncHelper;

		public ServiceHelper(SubordinateAggregateSyncHelper syncHelper) {
			super(syncHelper);
			this.syncHelper = syncHelper;
		}

		@Override
		protected void onBeforeSave(Context context,
				IDatabaseHelper<SubordinatesAggregateData> database,
				SQLiteDatabase db, SubordinatesAggregateData newData) {
			// Loads the stored row with the same id; when none exists, the new data is saved as is
			// and nothing is set up for notification.
			SubordinatesAggregateData oldData = database.getItem(db,
					(int) newData.get_id());
			if (oldData != null) {
				// Copying the stored flags forward keeps the once-only checks below working across
				// syncs, since those checks read the stored row's flags.
				newData.setLateNotify(oldData.isLateNotify());
				newData.setFHLateNotify(oldData.isFHLateNotify());
				newData.setSHLateNotify(oldData.isSHLateNotify());
				newData.setLastNotifyPunch(oldData.getLastNotifyPunch());

				// A punch counts as new only when it differs from the stored one, the stored row
				// is for today, and it is not already the last notified punch; it is then
				// remembered in LastNotifyPunch and handed to onSync through LastPunch.
				if ((oldData != null)
						&& (newData.getLastPunch() != null)
						&& !newData.getLastPunch().equals(oldData.getLastPunch())
						&& (oldData.getDate().equals(
								DateTimeHelper.getTodayDate()))) {
					if (!newData.getLastPunch().equals(
							newData.getLastNotifyPunch())) {
						newData.setLastNotifyPunch(newData.getLastPunch());
						syncHelper.LastPunch = newData;
					}
				}

				// Single-shift rows announce lateness once a day via LateNotify. Dual-shift rows
				// use separate first- and second-half flags, and the first half wins within one
				// save, so when both are new at once the second half is flagged on a later sync.
				if (!oldData.isDualShift()) {
					if ((oldData != null)
							&& !oldData.isLateNotify()
							&& (newData.getLate() != null)
							&& (oldData.getDate().equals(DateTimeHelper
									.getTodayDate()))) {
						newData.setLateNotify(true);
						syncHelper.LastLate = newData;
					}
				} else {
					if ((oldData != null)
							&& !oldData.isFHLateNotify()
							&& (newData.getFHLate() != null)
							&& (oldData.getDate().equals(DateTimeHelper
									.getTodayDate()))) {
						newData.setFHLateNotify(true);
						syncHelper.LastLate = newData;
					} else if ((oldData != null)
							&& !oldData.isSHLateNotify()
							&& (newData.getSHLate() != null)
							&& (oldData.getDate().equals(DateTimeHelper
									.getTodayDate()))) {
						newData.setSHLateNotify(true);
						syncHelper.LastLate = newData;
					}
				}
			}
		}
	}

	public class RequestJson extends FromDateSyncRequestBean {
		/**
		 * Captured from the outer instance when the request object is built, so the request
		 * carries this helper's employee id.
		 */
		public int EmployeeId = employeeId;

		public RequestJson() {
		}
	}

	/**
	 * Set by ServiceHelper.onBeforeSave during saving and read by onSync; null means there is
	 * nothing to notify.
	 */
	private SubordinatesAggregateData LastPunch = null;
	private SubordinatesAggregateData LastLate = null;

	@Override
	public void onSync(
			IDatabaseHelper<SubordinatesAggregateData> database,
			SQLiteDatabase db, Object Data, Header[] Headers) {
		// Runs the base sync first, so LastPunch and LastLate are read only after it returns.
		super.onSync(database, db, Data, Headers);

		Context context = getContext();

		boolean managerNotify = SettingsActivity.isManagerNotifyOn(context);
		boolean punchNotifyOn = SettingsActivity.isSubPunchNotifyOn(context);
		boolean lateNotifyOn = SettingsActivity.isSubLateNotify(context);

		// Notifications are held back until ManualSync reports the first sync as done.
		if (ManualSync.firstSyncDone(context)) {
			if (LastPunch != null) {
				@SuppressWarnings("unchecked")
				TableHelper<SubordinatesAggregateData> _database = (TableHelper<SubordinatesAggregateData>) database;
				TableHelper<MySubordinates> subordinateTable = _database
						.getDataSet().getTableHelper(MySubordinates.class);
				if (managerNotify && punchNotifyOn) {
					// Looks up the employee by this helper's employeeId in the MySubordinates
					// table of the same data set; with no match, no notification is shown.
					MySubordinates employee = new EmployeeService(context)
							.getSubordinatesEmployee(subordinateTable, db,
									employeeId);
					if (employee != null) {

						String punch = "Punch at "
								+ Constants.HH_MM_12_HOURS.format(LastPunch
										.getLastPunch());
						// The notification id is derived from the employee id: employee 7 gets
						// 7000 for punches and 14000 for the late notifications below.
						NotificationHelper.showNotification(context,
								LastPunch.getEmployeeId() * 1000, "punch",
								"crystal.mobilewallet.action.SUBORDINATE_PUNCH",
								employee.getEmployeeName(),
								punch,
								employee.getEmployeeName() + " has "
										+ punch);

					}
				}
			}

			if (LastLate != null) {
				@SuppressWarnings("unchecked")
				TableHelper<SubordinatesAggregateData> _database = (TableHelper<SubordinatesAggregateData>) database;
				TableHelper<MySubordinates> subordinateTable = _database
						.getDataSet().getTableHelper(MySubordinates.class);
				if (managerNotify && lateNotifyOn) {
					MySubordinates employee = new EmployeeService(context)
							.getSubordinatesEmployee(subordinateTable, db,
									employeeId);
					if (employee != null) {
						String late;
						// Single-shift lateness comes from getLate, formatted as 24-hour HH:MM.
						if (!LastLate.isDualShift()) {
							late = "Late by "
									+ Constants.HH_MM_24_HOURS.format(LastLate
											.getLate());
							NotificationHelper.showNotification(context,
									LastLate.getEmployeeId() * 2000,
									"late notify", "crystal.mobilewallet.action.SUB_LATE_PUNCH",
									employee.getEmployeeName(), late,
									employee.getEmployeeName() + " was " + late);
						} else {
							// For dual shifts only one late notification is shown per sync, and a
							// first-half lateness takes precedence unless the second half is
							// flagged.
							if ((LastLate.getFHLate() != null)
									&& !LastLate.isSHLateNotify()) {
								late = "Late by "
										+ Constants.HH_MM_24_HOURS
												.format(LastLate.getFHLate());
								NotificationHelper.showNotification(context,
										LastLate.getEmployeeId() * 2000,
										"FH late notify",
										"crystal.mobilewallet.action.SUB_LATE_PUNCH",
										employee.getEmployeeName(), late,
										employee.getEmployeeName() + " was "
												+ late);
							} else if (LastLate.getSHLate() != null) {
								late = "Late by "
										+ Constants.HH_MM_24_HOURS
												.format(LastLate.getSHLate());
								NotificationHelper.showNotification(context,
										LastLate.getEmployeeId() * 2000,
										"SH late notify",
										"crystal.mobilewallet.action.SUB_LATE_PUNCH",
										employee.getEmployeeName(), late,
										employee.getEmployeeName() + " was "
												+ late);
							}
						}
					}
				}
			}
		}
	}
}
