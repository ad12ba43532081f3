/*
 * Sends leave queries and applications to the "Leave" service. Each method copies its arguments
 * into a JsonWebObject and passes it, with one of the METHOD_ names, to the inherited callMethod,
 * whose reply reaches the caller's RequestCompletedListener. Dates go out as text from
 * Constants.DATE_FORMAT. An exception while filling the body is caught and dropped, so the call is
 * still made with whatever fields were put before it.
 */
package crystal.mobilewallet.service.web;

import android.content.Context;

import crystal.util.Constants;
import crystal.webservice.JsonWebObject;
import crystal.webservice.RequestCompletedListener;

import java.util.Date;

public class LeaveService extends WalletWebService {
	public static final String METHOD_GET_LEAVE = "GetLeaveRequests";
	public static final String METHOD_GET_LEAVE_REQUESTS = "GetMyLeaveRequests";
	public static final String METHOD_GET_COMP_OFF = "GetCompOffDays";
	public static final String METHOD_GET_SUB_ORD_LEAVEREQ = "GetSubordinatesLeaveRequest";
	public static final String METHOD_SYNC_LEAVE_REQUEST = "SyncMyLeaveRequests";
	public static final String METHOD_SYNC_LEAVE_TYPE = "SyncLeaveTypes";
	public static final String METHOD_APPROVE_OR_REJECT_LEAVE = "ApproveOrRejectLeave";
	public static final String METHOD_APPLY_LEAVE = "ApplyLeave";
	public static final String METHOD_APPLY_LEAVE_HR = "ApplyLeaveHR";
	public static final String METHOD_FORWARD_LEAVE = "ForwardLeave";
	public static final String METHOD_SYNC_SUB_ORD_LEAVEREQ =  "SyncSubordinatesLeaveRequest";
	private static final String SERVICE_NAME = "Leave";

	public LeaveService(Context context) {
		super(context);
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}
	
	/**
	 * Only the date range is sent, with no employee id, unlike GetleaveRequest.
	 */
	public void GetMyLeaveRequest(  Date FromDate, Date ToDate, RequestCompletedListener listener){
		JsonWebObject json = new JsonWebObject();		
		try {
			json.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
			json.put("ToDate",Constants.DATE_FORMAT.format(ToDate));
		} catch (Exception e) {
		}
		callMethod(METHOD_GET_LEAVE_REQUESTS, 0, json, true, listener);
	}
	
	public void GetleaveRequest (Date FromDate, Date ToDate, int EmployeeId,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
			json.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
			// The employee id goes as a decimal string, so 42 becomes "42", while ForwardLeave and
			// GetCompOffDays put their ids as int values.
			json.put("EmployeeId", Integer.toString(EmployeeId));
			
		} catch (Exception e) {
		}

		callMethod(METHOD_GET_LEAVE, 0, json, true, listener);
	}
	
	/**
	 * This builds the same date-range body as GetMyLeaveRequest and sends it under the
	 * subordinates method name.
	 */
	public void GetSubordinatesLeaveRequest (Date FromDate, Date ToDate,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
			json.put("ToDate", Constants.DATE_FORMAT.format(ToDate));	
			
		} catch (Exception e) {
		}

		callMethod(METHOD_GET_SUB_ORD_LEAVEREQ, 0, json, true, listener);
	}
	
	public void ForwardLeave(int LeaveId , int ManagerId , RequestCompletedListener listener){
		JsonWebObject json = new JsonWebObject();
		try {
			// Both ids are put as int values, not strings.
			json.put("LeaveId", LeaveId);
			json.put("ManagerId", ManagerId);	
			
		} catch (Exception e) {
		}

		callMethod(LeaveService.METHOD_FORWARD_LEAVE, 0, json, true, listener);
	}
	
	/**
	 * The employee id is sent with a start date only, and this query has no end date.
	 */
	public void GetCompOffDays(int employeeId, Date FromDate, RequestCompletedListener listener){
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("EmployeeId",employeeId);
			json.put("FromDate",Constants.DATE_FORMAT.format(FromDate));
		} catch (Exception e) {
		}
		callMethod(LeaveService.METHOD_GET_COMP_OFF, 0, json, true, listener);
	}

	/**
	 * The day-type strings pass through unchanged. LeaveTypeId and CompOffId are converted to
	 * strings, so 5 becomes "5", while ApplyLeaveHR puts the same two fields as int values.
	 */
	public void ApplyLeave(Date fromDate, String fromDateType, Date toDate,
			String toDateType, int leaveTypeId, String remarks, int compOffId,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("FromDate", Constants.DATE_FORMAT.format(fromDate));
			json.put("FromDayType", fromDateType);
			json.put("ToDate", Constants.DATE_FORMAT.format(toDate));
			json.put("ToDayType", toDateType);
			json.put("LeaveTypeId", String.valueOf(leaveTypeId));
			json.put("Remarks", remarks);
			json.put("CompOffId", String.valueOf(compOffId));
		} catch (Exception e) {
		}
		callMethod(LeaveService.METHOD_APPLY_LEAVE, 0, json, true, listener);
	}
	
	/**
	 * Takes the same fields as ApplyLeave plus EmployeeId and sends them under ApplyLeaveHR, with
	 * all three ids kept as int values.
	 */
	public void ApplyLeaveHR(int EmployeeId, Date fromDate, String fromDateType, Date toDate,
			String toDateType, int leaveTypeId, String remarks, int compOffId,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("EmployeeId", EmployeeId);
			json.put("FromDate", Constants.DATE_FORMAT.format(fromDate));
			json.put("FromDayType", fromDateType);
			json.put("ToDate", Constants.DATE_FORMAT.format(toDate));
			json.put("ToDayType", toDateType);
			json.put("LeaveTypeId",leaveTypeId);
			json.put("Remarks", remarks);
			json.put("CompOffId", compOffId);
		} catch (Exception e) {
		}
		callMethod(METHOD_APPLY_LEAVE_HR, 0, json, true, listener);
	}
}
