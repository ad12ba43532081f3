/*
 * Handles the server's Deviation service. It raises deviation requests for the user or, in the
 * ByManager and ByHR variants, for a given EmployeeId, and it fetches requests over a date range
 * for the user, for subordinates or for one employee. Each method fills a JsonWebObject, with
 * dates formatted by DATE_FORMAT and start and end times by HH_MM_24_HOURS. That object goes to
 * the inherited callMethod with request code 0 and a true flag, so the reply reaches only the
 * caller's listener. No state is kept between calls.
 */
package crystal.mobilewallet.service.web;

import android.content.Context;

import crystal.util.Constants;
import crystal.webservice.JsonWebObject;
import crystal.webservice.RequestCompletedListener;

import java.util.Date;

public class DeviationWebService extends WalletWebService {

    public static final String METHOD_DEVIATION_REQUEST = "DeviationRequest";
    public static final String METHOD_GET_SUB_DEVIATION_REQUEST = "GetSubordinatesDeviationRequest";
    public static final String METHOD_DEVIATION_REQUEST_MANAGER = "DeviationRequestByManager";
    private  static  final  String METHOD_GET_DEVIATION_REQUEST = "GetDeviationRequest";
    private  static  final  String METHOD_GET_MY_DEVIATION_REQUEST = "GetMyDeviationRequest";
    public  static  final  String METHOD_SYNC_MY_DEVIATION_REQUEST = "SyncMyDeviationRequest";
    public  static  final  String METHOD_SYNC_SUB_DEVIATION_REQUEST = "SyncSubordinatesDeviationRequest";
    public  static final  String  METHOD_APPROVE_OR_REJECT_DEVIATION = "ApproveOrRejectDeviation";
    public  static  final  String METHOD_DEVIATION_REQUEST_HR = "DeviationRequestByHR";
    public DeviationWebService(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "Deviation";
    }

    /**
     * The parameter named Date shadows the java.util.Date type here, so Date in the body is the
     * argument. CompoffId goes out as a string, for example 0 becomes "0", and StartTime and
     * EndTime are formatted separately from Date.
     */
    public void DeviationRequest(Date Date, String DayStatus, String LeaveStatus, Date StartTime, Date EndTime, String DeviationType, int CompoffId, String Reason, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("Date", Constants.DATE_FORMAT.format(Date));
            Request.put("DayStatus", DayStatus);
            Request.put("LeaveStatus", LeaveStatus);
            Request.put("StartTime", Constants.HH_MM_24_HOURS.format(StartTime));
            Request.put("EndTime", Constants.HH_MM_24_HOURS.format(EndTime));
            Request.put("DeviationType", DeviationType);
            Request.put("CompoffId", Integer.toString(CompoffId));
            Request.put("Reason", Reason);

        } catch (Exception e) {

        }
        // Keys are put in order, and any exception ends the filling early. For example, if
        // formatting EndTime throws, DeviationType, CompoffId and Reason are absent, yet the
        // request is still sent.
        callMethod(METHOD_DEVIATION_REQUEST, 0, Request, true, RequestCompleted);
    }

    /**
     * Same body as DeviationRequest, with EmployeeId, sent as a string, put first.
     */
    public void DeviationRequestByManager(int EmployeeID, Date Date, String DayStatus, String LeaveStatus, Date StartTime, Date EndTime, String DeviationType, int CompoffId, String Reason, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("EmployeeId", Integer.toString(EmployeeID));
            Request.put("Date", Constants.DATE_FORMAT.format(Date));
            Request.put("DayStatus", DayStatus);
            Request.put("LeaveStatus", LeaveStatus);
            Request.put("StartTime", Constants.HH_MM_24_HOURS.format(StartTime));
            Request.put("EndTime", Constants.HH_MM_24_HOURS.format(EndTime));
            Request.put("DeviationType", DeviationType);
            Request.put("CompoffId", Integer.toString(CompoffId));
            Request.put("Reason", Reason);
        } catch (Exception e) {

        }
        callMethod(METHOD_DEVIATION_REQUEST_MANAGER, 0, Request, true, RequestCompleted);
    }

    /**
     * Builds exactly the body of DeviationRequestByManager; only the server method name differs.
     */
    public void DeviationRequestByHR(int EmployeeID, Date Date, String DayStatus, String LeaveStatus, Date StartTime, Date EndTime, String DeviationType, int CompoffId, String Reason, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("EmployeeId", Integer.toString(EmployeeID));
            Request.put("Date", Constants.DATE_FORMAT.format(Date));
            Request.put("DayStatus", DayStatus);
            Request.put("LeaveStatus", LeaveStatus);
            Request.put("StartTime", Constants.HH_MM_24_HOURS.format(StartTime));
            Request.put("EndTime", Constants.HH_MM_24_HOURS.format(EndTime));
            Request.put("DeviationType", DeviationType);
            Request.put("CompoffId", Integer.toString(CompoffId));
            Request.put("Reason", Reason);
        } catch (Exception e) {

        }
        callMethod(METHOD_DEVIATION_REQUEST_HR, 0, Request, true, RequestCompleted);
    }

    /**
     * Sends only the date range, with no EmployeeId, unlike GetDeviationRequest below.
     */
    public void GetSubordinatesDeviationRequest(Date FromDate, Date ToDate, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
        } catch (Exception e) {

        }
        callMethod(METHOD_GET_SUB_DEVIATION_REQUEST, 0, Request, true, RequestCompleted);
    }

    /**
     * Fetches one employee's requests, with EmployeeId sent as a string and the range as
     * DATE_FORMAT strings.
     */
    public void GetDeviationRequest(int EmployeeID,Date FromDate, Date ToDate, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("EmployeeId", Integer.toString(EmployeeID));
            Request.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
        } catch (Exception e) {

        }
        callMethod(METHOD_GET_DEVIATION_REQUEST, 0, Request, true, RequestCompleted);
    }

    /**
     * Fetches the user's own requests over the range and sends no EmployeeId.
     */
    public void GetMyDeviationRequest(Date FromDate, Date ToDate, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
        } catch (Exception e) {

        }
        callMethod(METHOD_GET_MY_DEVIATION_REQUEST, 0, Request, true, RequestCompleted);
    }
}
