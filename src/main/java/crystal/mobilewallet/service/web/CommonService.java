/*
 * Wraps the server's Common service. Most methods put their arguments into a JsonWebObject under
 * the server's key names, with dates formatted by Constants patterns, and pass it to the inherited
 * callMethod with request code 0 and a true flag, leaving the reply to the caller's listener. The
 * two punch methods work differently: they parse a caller-supplied JSON string and stamp a submit
 * time. They also wrap the listener, so a successful reply is first stored locally, starts an
 * aggregate-data sync through syncMyAggregateDataNow and raises a notification, and only then does
 * the caller's listener run.
 */
package crystal.mobilewallet.service.web;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crystal.mobilewallet.beans.VirtualPunch;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.MyTimeLog;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.JsonWebObject;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.service.SyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CommonService extends WalletWebService {
    public static final String METHOD_GET_AGGREGATE = "GetAggregateData";
    public static final String METHOD_GET_SUB_AGGREGATE = "GetSubordinatesAggregateData";
    public static final String METHOD_GET_EMP_PROFILE = "GetEmpProfile";
    public static final String METHOD_SYNC_PROFILE = "SyncMyProfile";

    public static final String METHOD_GET_MY_TIME_LOG = "GetMyTimeLog";
    public static final String METHOD_SYNC_TIME_LOG = "SyncMyTimeLog";
    public static final String METHOD_GET_TIMELOG = "GetTimeLog";

    public static final String METHOD_GET_MY_OVER_TIME = "GetMyOverTime";
    public static final String METHOD_SYNC_OVER_TIME = "SyncMyOverTime";
    public static final String METHOD_GET_OVER_TIME = "GetOverTime";

    public static final String METHOD_SEARCH_EMPLOYEE = "SearchEmployees";
    public static final String METHOD_GET_EMP_AGGREGATE = "GetEmpAggregateData";
    public static final String METHOD_GET_EMP_PRESENT_ABSENT = "GetHRPresentAbsentCount";
    public static final String METHOD_SYNC_SUBORDINATES = "SyncMySubordinates";

    public static final String METHOD_SYNC_DELETE = "SyncDelete";

    public static final String METHOD_SYNC_SUB_AGGREGATE = "SyncSubordinatesAggregateData";
    public static final String METHOD_GET_AGGREGATE_DATE = "GetMyAggregateData";
    public static final String METHOD_SYNC_AGGREGATE_DATE = "SyncMyAggregateData";

    public static final String METHOD_INSERT_WIFI_PUNCH = "InsertWifiPunch";
    public static final String METHOD_INSERT_GEO_PUNCH = "InsertGeoPunch";


    public CommonService(Context context){
        super(context);
    }

    @Override
    public String getServiceName() {
        return "Common";
    }

    /**
     * Sends no EmployeeId, unlike the subordinate and per-employee variants below. If filling the
     * body throws, for example while formatting a date, the exception is caught and the call still
     * goes out with only the keys put before it.
     */
    public void GetMyAggregateData(Date FromDate, Date ToDate, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
        } catch (Exception e) {

        }
        callMethod(METHOD_GET_AGGREGATE_DATE, 0, Request, true, RequestCompleted);
    }

    /**
     * EmployeeId is put here as a number, whereas GetAggregateData, GetTimeLog and GetOverTime put
     * it as a string via Integer.toString; keep each form as it stands when editing.
     */
    public void GetSubordinatesAggregateData(int EmployeeId, Date FromDate, Date ToDate, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
            Request.put("EmployeeId", EmployeeId);
        } catch (Exception e) {

        }
        callMethod(METHOD_GET_SUB_AGGREGATE, 0, Request, true, RequestCompleted);
    }

    public void GetAggregateData(Date FromDate, Date ToDate,int EmployeeId, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
            Request.put("EmployeeId", Integer.toString(EmployeeId));
        } catch (Exception e) {

        }
        callMethod(METHOD_GET_AGGREGATE, 0, Request, true, RequestCompleted);
    }

    public void GetEmpProfile(String EmployeeCode, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("EmployeeCode", EmployeeCode);
        } catch (Exception e) {

        }
        callMethod(METHOD_GET_EMP_PROFILE, 0, Request, true, RequestCompleted);
    }


    /**
     * Time-log ranges use FULL_DATE_TIME_FORMAT, whereas the aggregate and overtime calls format
     * their ranges with DATE_FORMAT.
     */
    public void GetMyTimeLog(Date FromDate, Date ToDate, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("FromDate", Constants.FULL_DATE_TIME_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.FULL_DATE_TIME_FORMAT.format(ToDate));
        } catch (Exception e) {
        }
        callMethod(METHOD_GET_MY_TIME_LOG, 0, Request, true, RequestCompleted);
    }

    public void GetTimeLog(int EmployeeId, Date FromDate, Date ToDate, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("EmployeeId", Integer.toString(EmployeeId));
            Request.put("FromDate", Constants.FULL_DATE_TIME_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.FULL_DATE_TIME_FORMAT.format(ToDate));
        } catch (Exception e) {
        }
        callMethod(METHOD_GET_TIMELOG, 0, Request, true, RequestCompleted);
    }

    public void GetMyOverTime(Date FromDate, Date ToDate, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
        } catch (Exception e) {

        }
        callMethod(METHOD_GET_MY_OVER_TIME, 0, Request, true, RequestCompleted);
    }

    public void GetOverTime(int EmployeeId, Date FromDate, Date ToDate, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("EmployeeId", Integer.toString(EmployeeId));
            Request.put("FromDate", Constants.DATE_FORMAT.format(FromDate));
            Request.put("ToDate", Constants.DATE_FORMAT.format(ToDate));
        } catch (Exception e) {

        }
        callMethod(METHOD_GET_OVER_TIME, 0, Request, true, RequestCompleted);
    }


    /**
     * Offset and Count go out as strings, for example 20 and 10 become "20" and "10", while
     * OnlyManager is put as a JSON boolean.
     */
    public void SearchEmployee(String Query, int Offset, int Count, boolean OnlyManager, String Filter, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("Query", Query);
            Request.put("Offset", Integer.toString(Offset));
            Request.put("Count", Integer.toString(Count));
            Request.put("OnlyManager", OnlyManager);
            Request.put("Filter", Filter);
        } catch (Exception e) {

        }
        callMethod(METHOD_SEARCH_EMPLOYEE, 0, Request, true, RequestCompleted);
    }

    /**
     * The parameter named Date shadows the java.util.Date type inside this method, so Date in the
     * body is the argument.
     */
    public void GetEmpAggregateData(Date Date, String Query, int Offset, int Count, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("Date", Constants.DATE_FORMAT.format(Date));
            Request.put("Query", Query);
            Request.put("Offset", Integer.toString(Offset));
            Request.put("Count", Integer.toString(Count));
        } catch (Exception e) {
        }
        callMethod(METHOD_GET_EMP_AGGREGATE, 0, Request, true, RequestCompleted);
    }

    public void GetHRPresentAbsentCount(Date date, RequestCompletedListener RequestCompleted) {
        JsonWebObject Request = new JsonWebObject();
        try {
            Request.put("Date", Constants.DATE_FORMAT.format(date));
        } catch (Exception e) {
        }
        callMethod(METHOD_GET_EMP_PRESENT_ABSENT, 0, Request, true, RequestCompleted);
    }


    /**
     * Data must be the punch body as a JSON string. If it fails to parse, the exception is caught
     * and the empty JSONObject created first is sent without SubmitTime, and inOut below becomes
     * "" because optString returns an empty string for a missing key.
     */
    public void InsertWifiPunch(String Data, final RequestCompletedListener RequestCompleted) {
        JSONObject request = new JSONObject();
        try {
            request = new JSONObject(Data);
            // SubmitTime is the device clock at send time, added on top of whatever the caller's
            // JSON already holds.
            request.put("SubmitTime", Constants.FULL_DATE_TIME_FORMAT.format(new Date()));
        } catch (Exception e) {

        }
        // InOut is read before sending and captured as final so the callback can build its message
        // from it.
        final String inOut = request.optString("InOut");
        callMethod(METHOD_INSERT_WIFI_PUNCH, 0, request, true, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
                // Local storage, the sync and the notification run only on HTTP 200 with a
                // non-null reply, which must be a MyTimeLog for the cast to hold.
                if(StatusCode == HttpURLConnection.HTTP_OK && Data != null) {
                    MyTimeLog timeLog = (MyTimeLog)Data;
                    if(timeLog != null){
                        new TimeLogService(getContext()).insertWifiPunch(timeLog);
                        syncMyAggregateDataNow(getContext().getApplicationContext());
                        // InOut "I", in any case, reads "In" and any other value reads "Out",
                        // giving for example "You are Punch In at " followed by the log time in
                        // HH_MM_12_HOURS form.
                        String msg = "You are Punch " + (inOut.equalsIgnoreCase("I") ? "In" : "Out") + " at " + Constants.HH_MM_12_HOURS.format(timeLog.getDateTime());
                        // The log id, narrowed to int, serves as the notification id, with "WIFI"
                        // as the type and the WIFI_IN_OUT_PUNCH action.
                        NotificationHelper.showNotification(getContext(), (int)timeLog.getLogId(), "WIFI", "crystal.mobilewallet.action.WIFI_IN_OUT_PUNCH", "Wifi Auto Punch", msg, msg);
                    }
                }

                // The caller's listener runs on every outcome, and after the local handling above
                // when that ran.
                RequestCompleted.onRequestCompleted(RequestCode, StatusCode, StatusLine, Data, Headers);
            }
        });
    }

    /**
     * Input handling matches InsertWifiPunch; EntryMethod and RequestId are also read before
     * sending so the callback can use them.
     */
    public void InsertGeoPunch(String Data, final RequestCompletedListener RequestCompleted) {
        JSONObject request = new JSONObject();
        try {
            request = new JSONObject(Data);
            request.put("SubmitTime", Constants.FULL_DATE_TIME_FORMAT.format(new Date()));
        } catch (Exception e) {

        }
        final String inOut = request.optString("InOut");
        final String EntryMethod = request.optString("EntryMethod");
        // RequestId links the server's reply to the locally stored VirtualPunch row that carries
        // the same RequestId.
        final String requestId = request.optString("RequestId");
        callMethod(METHOD_INSERT_GEO_PUNCH, 0, request, true, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
                if(StatusCode == HttpURLConnection.HTTP_OK && Data != null) {
                    DataSetHelper<WalletDatabase> helper = null;
                    SQLiteDatabase db = null;

                    // A database handle is opened per reply and closed in the finally block, so
                    // every local write below must finish inside this try.
                    try{
                        helper = WalletDatabase.getHelper(getContext());
                        db = helper.getWritableDatabase();

                        MyTimeLog timeLog = (MyTimeLog)Data;
                        TableHelper<MyTimeLog> timelogHelper = helper.getTableHelper(MyTimeLog.class);
                        TableHelper<VirtualPunch> virtualPunchHelper = helper.getTableHelper(VirtualPunch.class);
                        // Only an existing punch not yet marked synced is touched. The server's
                        // log time overwrites its date-time and date part, and it is then marked
                        // synced so a repeated reply leaves it alone.
                        VirtualPunch punch = virtualPunchHelper.getItem(db, "RequestId = ?", new String[]{requestId}, null);
                        if(punch != null && !punch.isSynced()) {
                            if (timeLog != null) {
                                punch.setPunchDateTime(timeLog.getDateTime());
                                punch.setPunchDate(DateTimeHelper.getDatePart(timeLog.getDateTime()));
                            }
                            punch.setSynced(true);
                            virtualPunchHelper.update(db, punch);
                        }

                        if(timeLog != null){
                            // insertGeoPunch receives the same table helper and open database
                            // handle, so it must run before the finally block closes them.
                            new TimeLogService(getContext()).insertGeoPunch(timelogHelper, db, timeLog);
                            syncMyAggregateDataNow(getContext().getApplicationContext());
                            // This message says lower-case "in" or "out", whereas the wifi message
                            // says "In" or "Out".
                            String msg = "You are Punch " + (inOut.equalsIgnoreCase("I") ? "in" : "out") + " at " + Constants.HH_MM_12_HOURS.format(timeLog.getDateTime());
                            // EntryMethod "V" (exact, case-sensitive match) titles the
                            // notification "Field Punch", and any other value gives "Geo Auto
                            // Punch"; both geo cases reuse the wifi punch action string.
                            boolean isVirtualPunch = EntryMethod.equals("V");
                            NotificationHelper.showNotification(getContext(), (int)timeLog.getLogId(), "GEO", "crystal.mobilewallet.action.WIFI_IN_OUT_PUNCH", isVirtualPunch ? "Field Punch" : "Geo Auto Punch", msg, msg);
                        }
                    }
                    catch (Exception ex){
                        // A failure in any local step is logged here, and the caller's listener
                        // below still runs.
                        Log.e("InsertGeoPunch Response", "Error", ex);
                    }
                    finally {
                        // The database is closed before its helper, and each is closed only if it
                        // was actually obtained.
                        if(db != null)
                            db.close();
                        if(helper != null)
                            helper.close();
                    }
                }

                RequestCompleted.onRequestCompleted(RequestCode, StatusCode, StatusLine, Data, Headers);
            }
        });
    }

    /**
     * Builds a ManualSync whose success and failure callbacks are empty, so nobody hears how this
     * sync ends, and starts it with a single task taken from AggregateDataService's sync helper.
     */
    protected void syncMyAggregateDataNow(Context context){
        ManualSync sync = new ManualSync(context) {
            @Override
            protected void syncFailed() {

            }

            @Override
            protected void syncCompleted() {

            }
        };

        List<SyncTask> taskList = new ArrayList<SyncTask>();
        AggregateDataService aggregateDataService = new AggregateDataService(context);
        taskList.add(aggregateDataService.getMySyncHelper().getSyncTask(context, sync, false));
        sync.start(taskList);
    }
}
