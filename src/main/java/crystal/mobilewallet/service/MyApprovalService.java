/*
 * Gathers subordinates' pending leave, permission/on-duty and deviation requests from the local
 * database into MyApproval items and delivers the list on the UI thread. loadApprovals runs
 * loadApprovalsInternal on a new thread. That method first maps subordinates by employee id, then
 * loads each request kind according to the LoadType and id, merging comp-off leaves that share a
 * group id into one item. The database is closed in a finally block, and the listener is called
 * with whatever list was built, even after an exception.
 */
package crystal.mobilewallet.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import crystal.mobilewallet.MyApproval;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.SubordinatesDeviationRequest;
import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.olms.beans.SubordinatesPermissionOnDuty;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.SynchronizationThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyApprovalService {

	private Context context;
	public enum LoadType{
		ALL, LEAVE, PERMISSION_ONDUTY, DEVIATION_REQUEST
	}
	public MyApprovalService(Context context) {
		this.context = context;
	}

	/**
	 * Always returns false; the result arrives only through the listener. An id of -1 loads every
	 * pending request of the given type; any other id loads that single record. With ALL, the id
	 * is ignored.
	 */
	public boolean loadApprovals(final IRequestListener<List<MyApproval>> listener, final LoadType type, final int id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadApprovalsInternal(listener, type, id);
			}
		}).start();
		return false;
	}

	private void loadApprovalsInternal(
			final IRequestListener<List<MyApproval>> listener,
			final LoadType type, final int id) {
		LeaveRequestService leaveRequestService = new LeaveRequestService(context);
		PermissionOnDutyService permissionOnDutyService = new PermissionOnDutyService(context);
		DeviationService subDeviationRequestService = new DeviationService(context);
		
		final ArrayList<MyApproval> approvals = new ArrayList<MyApproval>();
		SparseArray<MySubordinates> subordinates = new SparseArray<MySubordinates>();
		DataSetHelper<WalletDatabase> dataSet = DataSetHelper.createDataSet(
				context, WalletDatabase.class);
		SQLiteDatabase db = null;
		try {
			db = dataSet.getReadableDatabase();
			TableHelper<MySubordinates> subordinateTable = dataSet
					.getTableHelper(MySubordinates.class);
			TableHelper<SubordinatesLeaveRequest> subLeavesTable = dataSet
					.getTableHelper(SubordinatesLeaveRequest.class);
			TableHelper<SubordinatesPermissionOnDuty> subPODsTable = dataSet
					.getTableHelper(SubordinatesPermissionOnDuty.class);
			TableHelper<SubordinatesDeviationRequest> subDReqTable = dataSet
					.getTableHelper(SubordinatesDeviationRequest.class);
			// Lookup table for the request loops below. A request whose employee id has no
			// subordinate row gets a null subordinate in its MyApproval.
			for (MySubordinates subordinate : subordinateTable.getList(db,
					null, null, null, null)) {
				subordinates.append(subordinate.getEmployeeId(), subordinate);
			}

			/**
			 * Populating Leave Requests
			 */
			TreeMap<String, List<SubordinatesLeaveRequest>> CompoffLeaveRequests = new TreeMap<String, List<SubordinatesLeaveRequest>>();
			// Comp-off requests are collected in the TreeMap by group id, so merged groups come
			// out in group-id order.
			List<SubordinatesLeaveRequest> leaves = new ArrayList<SubordinatesLeaveRequest>();
			// When the single requested leave belongs to a comp-off group, the whole group is
			// fetched into the map and leaves stays empty.
			if(type == LoadType.LEAVE && id != -1) {
				SubordinatesLeaveRequest req = leaveRequestService.getSubLeave(subLeavesTable, db, id);
				if(req.getCompOffGroupId() != null){
					CompoffLeaveRequests.put(req.getCompOffGroupId(), leaveRequestService.getSubCompOffLeave(subLeavesTable, db, req.getCompOffGroupId()));
				} else {
					leaves.add(req);
				}
			} else if(type == LoadType.ALL || type == LoadType.LEAVE) {
				leaves = leaveRequestService.getSubLeaveToApprove(subLeavesTable,
						db);
			}
			// Ordinary leaves become one approval each, while comp-off leaves are gathered per
			// group for merging below.
			for (SubordinatesLeaveRequest leaveRequest : leaves) {
				if (leaveRequest.getCompOffGroupId() == null) {
					int employeeId = leaveRequest.getEmployeeId();
					MySubordinates subordinate = subordinates.get(employeeId);
					approvals.add(new MyApproval(subordinate, leaveRequest));
				} else {
					List<SubordinatesLeaveRequest> leaveRequests = CompoffLeaveRequests
							.get(leaveRequest.getCompOffGroupId());
					if (leaveRequests == null) {
						leaveRequests = new ArrayList<SubordinatesLeaveRequest>();
						CompoffLeaveRequests.put(
								leaveRequest.getCompOffGroupId(), leaveRequests);
					}
					leaveRequests.add(leaveRequest);
				}
				
			}
			// Each group is merged into its earliest-starting request: after sorting by from date,
			// the first element takes the last element's to date and to-date type, and the sum of
			// all leave days. For example, requests of 1.0, 0.5 and 1.0 days yield one item of 2.5
			// days. The first request object is changed in place.
			for (Map.Entry<String, List<SubordinatesLeaveRequest>> entry : CompoffLeaveRequests
					.entrySet()) {
				List<SubordinatesLeaveRequest> compoffLeaves = entry.getValue();
				Collections.sort(compoffLeaves,
						new Comparator<SubordinatesLeaveRequest>() {
							@Override
							public int compare(
									SubordinatesLeaveRequest lhs,
									SubordinatesLeaveRequest rhs) {
								return lhs.getFromDate().compareTo(
										rhs.getFromDate());
							}
						});
				SubordinatesLeaveRequest leaveRequest = compoffLeaves.get(0);
				int employeeId = leaveRequest.getEmployeeId();
				leaveRequest.setToDate(compoffLeaves
						.get(compoffLeaves.size() - 1).getToDate());
				leaveRequest.setToDateType(compoffLeaves
						.get(compoffLeaves.size() - 1).getToDateType());
				double noOfDays = 0;
				for (SubordinatesLeaveRequest subordinatesLeaveRequest : compoffLeaves) {
					noOfDays += subordinatesLeaveRequest.getLeaveDays();
				}
				leaveRequest.setLeaveDays(noOfDays);
				MySubordinates subordinate = subordinates.get(employeeId);
				approvals.add(new MyApproval(subordinate, leaveRequest));
			}

			/**
			 * Populating Permission On Duty Requests
			 */
			{
				List<SubordinatesPermissionOnDuty> permissionOnDutys = new ArrayList<SubordinatesPermissionOnDuty>();
				// Same selection rule as for leaves: a single record by id, or all pending
				// requests for ALL or PERMISSION_ONDUTY.
				if(type == LoadType.PERMISSION_ONDUTY && id != -1) {
					permissionOnDutys.add(permissionOnDutyService.getSubPOD(subPODsTable, db, id));
				} else if(type == LoadType.ALL || type == LoadType.PERMISSION_ONDUTY) {
					permissionOnDutys = permissionOnDutyService.getSubPODToApprove(
							subPODsTable, db);
				}
				for (SubordinatesPermissionOnDuty pod : permissionOnDutys) {
					int employeeId = pod.getEmployeeId();
					MySubordinates subordinate = subordinates.get(employeeId);
					approvals.add(new MyApproval(subordinate, pod));
				}
			}
			
			/**
			 * Populating Deviation Requests
			 */
			{
				List<SubordinatesDeviationRequest> dev = new ArrayList<SubordinatesDeviationRequest>();
				// Same selection rule again, this time for deviation requests.
				if(type == LoadType.DEVIATION_REQUEST && id != -1) {
					dev.add(subDeviationRequestService.getSubDRequest(subDReqTable, db, id));
				} else if(type == LoadType.ALL || type == LoadType.DEVIATION_REQUEST) {
					dev = subDeviationRequestService.getSubDeviationRequestToApprove(subDReqTable, db);
				}
				for (SubordinatesDeviationRequest subordinatesDeviationRequest : dev) {
					int employeeId = subordinatesDeviationRequest.getEmployeeId();
					MySubordinates subordinate = subordinates.get(employeeId);
					approvals.add(new MyApproval(subordinate, subordinatesDeviationRequest));
				}
			}

		} catch (Exception e) {
			// on failure, whatever approvals were gathered are still delivered
		} finally {
			// The database is opened inside the try, so it may still be null here if opening
			// failed.
			if (db != null) {
				db.close();
			}
		}
		// Runs on both the success and failure paths, handing the listener a partial or empty list
		// if an exception cut the loading short.
		SynchronizationThread.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				listener.onRequestCompleted(approvals);
			}
		});
	}

}
