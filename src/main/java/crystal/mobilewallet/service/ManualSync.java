/*
 * Runs a list of sync tasks one at a time and reports the outcome on the UI thread. start queues
 * the tasks and calls nextSync, which takes one task off this instance's queue and hands it to a
 * single static SynchronizationThread; nextSync is also the ISyncCallBack hook, so the next task
 * is submitted only when it is called again. When the queue is empty, syncCompleted runs; stopSync
 * instead runs syncFailed. doFirstTimeSync builds the full task list with getAllSyncTask, which
 * picks tasks from the visible menu entries and the login's roles. It runs that list through the
 * private FirstTimeSync subclass, which reports progress and, on success, records a preference
 * flag and starts WalletSyncService.
 */
package crystal.mobilewallet.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WalletMenu;
import crystal.mobilewallet.eip.beans.Magazine;
import crystal.mobilewallet.eip.beans.Policy;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.olms.service.LeaveTypeService;
import crystal.mobilewallet.olms.service.OverTimeService;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.webservice.IRequestListener;
import crystal.webservice.SynchronizationThread;
import crystal.webservice.WebService;
import crystal.webservice.beans.Post;
import crystal.webservice.service.ISyncCallBack;
import crystal.webservice.service.SyncListener;
import crystal.webservice.service.SyncService;
import crystal.webservice.service.SyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses decide what the end of a run means through syncCompleted and syncFailed. The task
 * queue belongs to each instance, while the executor is shared by every instance.
 */
public abstract class ManualSync extends ContextWrapper implements
		ISyncCallBack {

	protected static final String TAG = "ManualSync";
	private static final String FIRST_TIME_SYNC = "FirstTimeSync";
	/**
	 * Connected once, when the class is loaded, and used by every ManualSync and subclass to run
	 * submitted tasks.
	 */
	protected static SynchronizationThread syncExecutor = SynchronizationThread
			.connect();
	/**
	 * Tasks are polled from the head in nextSync, so they are submitted in the order they were
	 * added.
	 */
	protected LinkedList<SyncTask> syncQueue = new LinkedList<SyncTask>();

	public ManualSync(Context base) {
		super(base);
	}
	
	/**
	 * Appends to any tasks already queued, then submits the first one. With an empty list,
	 * nextSync finds nothing to run and syncCompleted is posted straight away.
	 */
	public void start(List<SyncTask> syncTasks) {
		for (SyncTask syncTask : syncTasks) {
			syncQueue.add(syncTask);
		}
		nextSync();
	}

	/**
	 * Ends the run by posting syncFailed to the UI thread. Any tasks still queued are left in
	 * syncQueue and are not submitted.
	 */
	@Override
	public void stopSync() {
		WebService.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				syncFailed();
			}
		});

	}

	protected abstract void syncCompleted();

	protected abstract void syncFailed();

	@Override
	public void nextSync() {
		if (syncQueue.size() > 0) {
			SyncTask task = syncQueue.poll();
			Log.v(TAG,
					"SyncTask " + task.getClass().toString()
							+ " submiited to ThreadPool");
			ManualSync.syncExecutor.submit(task);
		} else {
			WebService.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					syncCompleted();
				}
			});
		}
	}

	@Override
	public void addAllTask(List<SyncTask> newTasks) {
		syncQueue.addAll(newTasks);
	}

	/**
	 * Returns false only when the first sync has already been recorded. It returns true both when
	 * a run is already in progress, in which case the new listener replaces the old one, and when
	 * a new run is started. That includes the case with no Login, where getAllSyncTask returns
	 * null and stopSync posts the failure asynchronously.
	 */
	public static boolean doFirstTimeSync(Context context,
			ManualSyncListener listener) {
		boolean success = true;
		if (firstSyncDone(context)) {
			success = false;
		} else if (FirstTimeSync.singleton != null) {
			FirstTimeSync.singleton.setListener(listener);
		} else {
			List<SyncTask> taskList = new ArrayList<SyncTask>();
			ManualSync firstTimeSync = new FirstTimeSync(context, listener);
			List<SyncTask> allTasks = getAllSyncTask(context, firstTimeSync, true);
			if (allTasks == null) {
				firstTimeSync.stopSync();
			} else {
				taskList.addAll(allTasks);
				firstTimeSync.start(taskList);
			}
		}
		return success;
	}

	/**
	 * Returns null when there is no Login singleton. Otherwise the list is built in this order:
	 * Post tasks, personal OLMS tasks per visible menu group, deviation-request tasks chosen by
	 * the login's request status, subordinate tasks for managers, EIP tasks, and finally the
	 * delete helper task, which is always added. checkExpiry is passed unchanged to every task.
	 */
	public static List<SyncTask> getAllSyncTask(Context context,
			ISyncCallBack sync, boolean checkExpiry) {
		List<SyncTask> taskList = new ArrayList<SyncTask>();
		Login login = Login.getSingleton();
		if (login == null) {
			taskList = null;
		} else {
			// A single instance serves both the personal aggregate task and the subordinate
			// aggregate task further down.
			AggregateDataService aggregateDataService = new AggregateDataService(
					context);
			taskList.addAll(Post.getSyncTasks(context, sync));
			// Any one of these seven personal attendance menus is enough to add the single
			// aggregate task.
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_DEVIATION)
					|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_SHIFT)
					|| WalletMenu
							.isMenuVisible(WalletMenu.OLMS_MY_EFFECTIVE_HOUR)
					|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EXCESS_STAY)
					|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_ATTENDANCE)
					|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LATE)
					|| WalletMenu
							.isMenuVisible(WalletMenu.OLMS_MY_EARLY_GOING)) {

				taskList.add(aggregateDataService.getMySyncHelper()
						.getSyncTask(context, sync, checkExpiry));

			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_BALANCE_LEAVE)) {
				LeaveTypeService myLeaveTypeService = new LeaveTypeService(
						context);
				taskList.add(myLeaveTypeService.getSyncHelper().getSyncTask(
						context, sync, checkExpiry));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LEAVE)) {
				LeaveRequestService myLeaveRequestService = new LeaveRequestService(
						context);
				taskList.add(myLeaveRequestService.getMyLeaveSyncHelper()
						.getSyncTask(context, sync, checkExpiry));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_ON_DUTY)
					|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_PERMISSION)) {
				PermissionOnDutyService myPODService = new PermissionOnDutyService(
						context);
				taskList.add(myPODService.getMyPODSyncHelper().getSyncTask(
						context, sync, checkExpiry));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_TIME_LOG)) {
				TimeLogService myTimeLogService = new TimeLogService(context);
				taskList.add(myTimeLogService.getSyncHelper().getSyncTask(
						context, sync, checkExpiry));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_OVER_TIME)) {
				OverTimeService overTimeService = new OverTimeService(context);
				taskList.add(overTimeService.getSyncHelper().getSyncTask(
						context, sync, checkExpiry));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_PROFILE)) {
				EmployeeService empService = new EmployeeService(context);
				taskList.add(empService.getMyProfileSyncHelper().getSyncTask(
						context, sync, checkExpiry));
			}

			// Not gated by any menu entry. Every request status other than NO adds the personal
			// deviation-request task.
			if (login.getdRequestStatus() != DRequestTypeEnum.NO) {
				DeviationService devService = new DeviationService(context);
				taskList.add(devService.getMyDeviationRequestSyncHelper()
						.getSyncTask(context, sync, checkExpiry));
			}

			// Subordinate tasks need both the manager flag and either the approval menu or the
			// team-report menu. Once both hold, the subordinate employee task is always added,
			// whatever the other manager menus show.
			if (login.isManager()) {
				if ((WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_APPROVAL) || WalletMenu
						.isMenuVisible(WalletMenu.OLMS_MANAGER_TEAM_REPORT))) {
					if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_LEAVE)) {
						LeaveRequestService subordinateLRSvc = new LeaveRequestService(
								context);
						taskList.add(subordinateLRSvc
								.getSubordinateLeaveSyncHelper().getSyncTask(
										context, sync, checkExpiry));
					}
					if (WalletMenu
							.isMenuVisible(WalletMenu.OLMS_MANAGER_PERMISSION)
							|| WalletMenu
									.isMenuVisible(WalletMenu.OLMS_MANAGER_ONDUTY)) {
						PermissionOnDutyService subordinatePODService = new PermissionOnDutyService(
								context);
						taskList.add(subordinatePODService
								.getSubordinatePODSyncHelper().getSyncTask(
										context, sync, checkExpiry));
					}
					EmployeeService empService = new EmployeeService(context);
					taskList.add(empService.getSubordinateSyncHelper()
							.getSyncTask(context, sync, checkExpiry));

					if (WalletMenu
							.isMenuVisible(WalletMenu.OLMS_MANAGER_ATTENDANCE)
							|| WalletMenu
									.isMenuVisible(WalletMenu.OLMS_MANAGER_EFFECTIVE_HOUR)
							|| WalletMenu
									.isMenuVisible(WalletMenu.OLMS_MANAGER_SHIFT)
							|| WalletMenu
									.isMenuVisible(WalletMenu.OLMS_MANAGER_LATE)
							|| WalletMenu
									.isMenuVisible(WalletMenu.OLMS_MANAGER_EXCESS_STAY)
							|| WalletMenu
									.isMenuVisible(WalletMenu.OLMS_MANAGER_EARLY_GOING)) {
						taskList.add(aggregateDataService
								.getSubAggregateSyncHelper(-1).getSyncTask(
										context, sync, checkExpiry));
					}
					if (Login.getSingleton().getdRequestStatus() != DRequestTypeEnum.NO) {
						DeviationService subDeviationService = new DeviationService(
								context);
						taskList.add(subDeviationService
								.getSubDeviationRequestSyncHelper().getSyncTask(
										context, sync, checkExpiry));
					}
				}
			}
			EIPService eipService = new EIPService(context);
			// EIP_HOME alone gates these seven content tasks.
			if (WalletMenu.isMenuVisible(WalletMenu.EIP_HOME)) {
				taskList.add(eipService.getAnnouncementSyncHelper()
						.getSyncTask(context, sync, checkExpiry));
				taskList.add(eipService.getBuySellSyncHelper().getSyncTask(
						context, sync, checkExpiry));
				taskList.add(eipService.getEventSyncHelper().getSyncTask(
						context, sync, checkExpiry));
				taskList.add(eipService.getJobOpeningSyncHelper().getSyncTask(
						context, sync, checkExpiry));
				taskList.add(eipService.getPollingSyncHelper().getSyncTask(
						context, sync, checkExpiry));
				taskList.add(eipService.getThoughtSyncHelper().getSyncTask(
						context, sync, checkExpiry));
				taskList.add(eipService.getAllAnniversariesSyncHelper()
						.getSyncTask(context, sync, checkExpiry));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.EIP_PAYSLIP_TAX_SHEET)
					|| WalletMenu.isMenuVisible(WalletMenu.EIP_PF_DETAILS)) {
				taskList.add(eipService.getPaySlipAndPfSyncHelper()
						.getSyncTask(context, sync, checkExpiry));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.EIP_POLICIES)) {
				taskList.add(new PoliciesSyncTask(context, sync, checkExpiry));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.EIP_MAGAZINES)) {
				taskList.add(new MagazineSyncTask(context, sync, checkExpiry));
			}
			// Added last and unconditionally, so it is submitted after every other task in the
			// list.
			SyncDeleteHelper deleteEntryService = new SyncDeleteHelper(context);
			taskList.add(deleteEntryService.getSyncTask(context, sync,
					checkExpiry));
		}
		return taskList;
	}

	/**
	 * The singleton marks a run in progress, so doFirstTimeSync can attach to it instead of
	 * starting a second one. The listener is held weakly: if it is collected, the run continues,
	 * but progress and result callbacks are skipped.
	 */
	private static class FirstTimeSync extends ManualSync {

		private static FirstTimeSync singleton = null;
		WeakReference<ManualSyncListener> listener;
		/**
		 * -1 means not yet counted. The first nextSync sets it to the queue size at that moment.
		 */
		int count = -1;

		public FirstTimeSync(Context base, ManualSyncListener listener) {
			super(base.getApplicationContext());
			setListener(listener);
		}

		private void setListener(ManualSyncListener listener) {
			this.listener = new WeakReference<ManualSyncListener>(listener);
		}

		@Override
		public void nextSync() {
			if (this.listener.get() != null) {
				if (count == -1) {
					count = syncQueue.size();
				}
				SynchronizationThread.runOnUIThread(new Runnable() {

					@Override
					public void run() {
						ManualSyncListener listener = FirstTimeSync.this.listener
								.get();
						if (listener != null) {
							listener.updateProgress(count - syncQueue.size(),
									count);
						}
					}
				});
			}
			super.nextSync();
		}

		@Override
		public void addAllTask(List<SyncTask> newTasks) {
			super.addAllTask(newTasks);
			count = count + newTasks.size();
		}

		@Override
		protected void syncFailed() {
			singleton = null;
			if (listener.get() != null) {
				listener.get().onSyncFailed(0, "");
			}
		}

		@Override
		public void start(List<SyncTask> syncTasks) {
			singleton = this;
			super.start(syncTasks);
		}
		
		@Override
		protected void syncCompleted() {
			singleton = null;
			SyncService.setPreference(this, FIRST_TIME_SYNC,
					Boolean.valueOf(true));
			startService(new Intent(this, WalletSyncService.class));
			if (listener.get() != null) {
				listener.get().onSyncCompleted();
			}
		}
	}

	/**
	 * Fetches all policies through EIPService with itself as the listener. Both the success and
	 * failure callbacks end with taskCompleted, so a failed fetch does not halt the queue.
	 */
	public static class PoliciesSyncTask extends SyncTask implements
			IRequestListener<List<Policy>> {

		public PoliciesSyncTask(Context context, ISyncCallBack callback,
				boolean checkExpiry) {
			super(context, callback, checkExpiry);
		}

		@Override
		public boolean doSync() {
			EIPService eipService = new EIPService(getContext());
			eipService.getAllPolicies(true, this);
			return true;
		}

		@Override
		public long getSyncAgainIn() {
			// 5 × 60 × 1000 = 300,000 ms, which is five minutes.
			return 5 * 60 * 1000;
		}

		@Override
		public String getSyncID() {
			return "Policies";
		}

		@Override
		protected void setExpiryDate(Date date) {
		}

		@Override
		public Date getExpiryDate() {
			return new Date(0);
		}

		@Override
		public void onRequestCompleted(List<Policy> data) {
			taskCompleted();
		}

		@Override
		public void onRequestFailed(String message) {
			taskCompleted();
		}

	}

	/**
	 * Works the same way as PoliciesSyncTask but for magazines, including the five-minute
	 * interval, the epoch expiry and the completion on failure.
	 */
	public static class MagazineSyncTask extends SyncTask implements
			IRequestListener<List<Magazine>> {

		public MagazineSyncTask(Context context, ISyncCallBack callback,
				boolean checkExpiry) {
			super(context, callback, checkExpiry);
		}

		@Override
		public boolean doSync() {
			EIPService eipService = new EIPService(getContext());
			eipService.getAllMagazines(true, this);
			return true;
		}

		@Override
		public long getSyncAgainIn() {
			return 5 * 60 * 1000;
		}

		@Override
		public String getSyncID() {
			return "Magazines";
		}

		@Override
		protected void setExpiryDate(Date date) {
		}

		@Override
		public Date getExpiryDate() {
			return new Date(0);
		}

		@Override
		public void onRequestCompleted(List<Magazine> data) {
			taskCompleted();
		}

		@Override
		public void onRequestFailed(String message) {
			taskCompleted();
		}

	}

	/**
	 * Reads the flag that only FirstTimeSync.syncCompleted sets.
	 */
	public static boolean firstSyncDone(Context context) {
		return SyncService.getPreferenceBoolean(context, FIRST_TIME_SYNC);
	}

	/**
	 * The listener receives the number of finished tasks and the current total while the
	 * first-time sync runs.
	 */
	public interface ManualSyncListener extends SyncListener {
		public void updateProgress(int completed, int total);
	}
}
