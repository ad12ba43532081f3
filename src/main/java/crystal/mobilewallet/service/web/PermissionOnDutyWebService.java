/*
 * Sends permission and on-duty queries and applications to the "PermissionOnDuty" service. Each
 * method fills a JsonWebObject and passes it, with a method name, to the inherited callMethod,
 * whose reply reaches the caller's listener. Dates use Constants.DATE_FORMAT and clock times use
 * Constants.HH_MM_12_HOURS. An exception while filling the body is caught and dropped, and the
 * call still goes out.
 */
package crystal.mobilewallet.service.web;

import android.content.Context;

import crystal.util.Constants;
import crystal.webservice.JsonWebObject;
import crystal.webservice.RequestCompletedListener;

import java.util.Date;

public class PermissionOnDutyWebService extends WalletWebService{

	private static final String SERVICE_NAME = "PermissionOnDuty";
	public static final String METHOD_GET_SUBORD_PERMISSION_ONDUTY = "GetSubordinatesPermissionOnDuty";
	public static final String METHOD_GET_PERM_ONDUTY = "GetPermissionOnDuty";
	public static final String METHOD_GET_PERMISSION_ONDUTY = "GetMyPermissionOnDuty";
	public static final String METHOD_APPROVE_OR_REJECT_POD = "ApproveOrRejectPOD";
	public static final String METHOD_SYNC_PERMISSION_ONDUTY = "SyncMyPermissionOnDuty";
	public static final String METHOD_SYNC_SUBORD_PERMISSION_ONDUTY = "SyncSubordinatesPermissionOnDuty";
	public static final String APPLY_PERMISSION = "ApplyPermission";
	public static final String APPLY_ONDUTY = "ApplyOnDuty";

	public PermissionOnDutyWebService(Context context) {
		super(context);
	}


	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}
	
	public void GetMyPermissionOnDuty(  Date FromDate, Date ToDate, RequestCompletedListener listener){
		JsonWebObject json = new JsonWebObject();		
		try {
			json.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
			json.put("ToDate",Constants.DATE_FORMAT.format(ToDate));
		} catch (Exception e) {
		}
		callMethod(METHOD_GET_PERMISSION_ONDUTY, 0, json, true, listener);
	}
	
	/**
	 * Both numbers go out as decimal strings, so EmployeeId 12 and EntryType 1 become "12" and
	 * "1".
	 */
	public void GetPermissionOnDuty (Date FromDate, Date ToDate, int EmployeeId,int EntryType,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
			json.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
			json.put("EmployeeId", Integer.toString(EmployeeId));
			json.put("EntryType", Integer.toString(EntryType));			
		} catch (Exception e) {
		}

		callMethod(METHOD_GET_PERM_ONDUTY, 0, json, true, listener);
	}

	/**
	 * This builds the same date-range body as GetMyPermissionOnDuty and sends it under the
	 * subordinates method name.
	 */
	public void GetSubOrdinatesPermissionOnDuty (Date FromDate, Date ToDate,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
			json.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
		} catch (Exception e) {
		}

		callMethod(METHOD_GET_SUBORD_PERMISSION_ONDUTY, 0, json, true, listener);
	}
	
	/**
	 * The day and the two times are formatted separately: the day by DATE_FORMAT and each time by
	 * Constants.HH_MM_12_HOURS.
	 */
	public void ApplyPermission(Date date, Date fromTime, Date toTime, String reason,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("Date", Constants.DATE_FORMAT.format(date));
			json.put("FromTime", Constants.HH_MM_12_HOURS.format(fromTime));
			json.put("ToTime", Constants.HH_MM_12_HOURS.format(toTime));
			json.put("Reason", reason);
		} catch (Exception e) {
		}

		callMethod(APPLY_PERMISSION, 0, json, true, listener);
	}

	/**
	 * Builds the same body as ApplyPermission, and only the method name APPLY_ONDUTY differs, so
	 * the two requests are distinguished by name alone.
	 */
	public void ApplyOnDuty(Date date, Date fromTime, Date toTime, String reason,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("Date", Constants.DATE_FORMAT.format(date));
			json.put("FromTime", Constants.HH_MM_12_HOURS.format(fromTime));
			json.put("ToTime", Constants.HH_MM_12_HOURS.format(toTime));
			json.put("Reason", reason);
		} catch (Exception e) {
		}

		callMethod(APPLY_ONDUTY, 0, json, true, listener);
	}

	
}
