/*
 * Keeps two local caches of leave requests (the user's own and their subordinates') and fetches
 * from the leave web service only when a requested range starts before what is already cached.
 * Each range query either answers at once from the SQLite table or goes to the server
 * asynchronously. A server reply is stored only when it joins onto the cached window, and then the
 * window's start moves back. Separately, a clear-data date kept in shared preferences makes old
 * rows get pruned periodically. Other methods submit requests, forward leaves and record
 * approvals, keeping local rows and leave-type balances in step with what the server accepted.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.CompOffEntry;
import crystal.mobilewallet.olms.beans.ILeaveRequest;
import crystal.mobilewallet.olms.beans.LeaveRequest;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.service.web.LeaveService;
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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Holds no cache of its own: every helper, table and web client is built fresh from the context on
 * each call, so instances are cheap and hold no open database between calls.
 */
public class LeaveRequestService {
    /**
     * Used for preferences, table helpers, web clients and notifications alike.
     */
    private Context context;

    public LeaveRequestService(Context context){
        this.context = context;
    }

    /**
     * A new client is built per call; each request below uses its own.
     */
    public LeaveService getWebService(){
        return new LeaveService(context);
    }

    /**
     * Start times of the two cached windows are the sync helpers' from dates; these last-sync
     * values are read from the same helpers.
     */
    public Date getMyLeaveLastSync() {
        return getMyLeaveSyncHelper().getLastSync();
    }
    /**
     * Returns the same value as getSubordinateLeaveLastSync.
     */
    public Date getSubLeaveLastSync() { return getSubordinateLeaveSyncHelper().getLastSync(); }

    public Date getSubordinateLeaveLastSync(){ return getSubordinateLeaveSyncHelper().getLastSync(); }


    /**
     * Stored as epoch milliseconds; a missing key reads as 0, which callers treat as never set
     * rather than as a real date.
     */
    public Date getMyClearDataDate() {
        String key = "SyncMyLeaveRequests_ClearDataDate";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new Date(prefs.getLong(key, 0));
    }

    /**
     * commit writes synchronously, so a following getMyClearDataDate sees the new value.
     */
    public void setMyClearDataDate(Date value) {
        String key = "SyncMyLeaveRequests_ClearDataDate";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(key, value.getTime()).commit();
    }

    public Date getSubClearDataDate() {
        String key = "SyncSubordinatesLeaveRequest_ClearDataDate";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new Date(prefs.getLong(key, 0));
    }

    public void setSubClearDataDate(Date value) {
        String key = "SyncSubordinatesLeaveRequest_ClearDataDate";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(key, value.getTime()).commit();
    }

    /**
     * Table of the user's own requests inside WalletDatabase; the range query, the pruning delete
     * and ApplyLeave all use it.
     */
    public TableHelper<MyLeaveRequest> getMyLeaveDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, MyLeaveRequest.class);
    }

    public FromDateSyncHelper<MyLeaveRequest> getMyLeaveSyncHelper(){
        return new MyLeaveSyncHelper(context);
    }

    /**
     * Passing -1 skips the direct-server branch below, so this call always goes through the cache.
     */
    public boolean getMyDataInRange(Date fromDate, Date toDate, IRequestListener<List<ILeaveRequest>> listener) {
        return getMyLeaveDataInRange(-1,fromDate, toDate, listener);
    }

    /**
     * Returns true when the answer will arrive later from the server callback, and false when the
     * listener has already been called synchronously from the local table, success or failure.
     */
    public boolean getMyLeaveDataInRange(int EmployeeId,Date fromDate, Date toDate, IRequestListener<List<ILeaveRequest>> listener) {

        final FromDateSyncHelper<MyLeaveRequest> syncHelper = getMyLeaveSyncHelper();
        final TableHelper<MyLeaveRequest> table = getMyLeaveDatabase();
        // Give a never-set clear date a starting value before it is compared with today below.
        if(getMyClearDataDate().getTime()==0){
            resetMyClearDataDate();
        }
        // A positive employee id is answered straight from the server and never touches the cache.
        // Otherwise a fromDate earlier than the cached window's start means rows are missing, so
        // the server fetch takes over and may extend the window.
        if (EmployeeId > 0) {
            //read from web service
            GetLeaveDataFromServer(EmployeeId, fromDate, toDate, listener);
            return true;
        }
        else if(fromDate.before(syncHelper.getFromDate())) {
            getMyLeaveDataFromServer(fromDate, toDate, listener, syncHelper, table);
            return true;
        }else {
            // The range is inside the cached window. Prune at most once per period, that is, only
            // after the stored clear date has fallen behind today.
            Date clearDataDate = getMyClearDataDate();
            if(clearDataDate.before(DateTimeHelper.getTodayDate()))
            {
                // Rows ending before the default from date are dropped only if that date is
                // earlier than the requested start, so nothing the current query needs is deleted.
                // For example, with a default of Jan 1 and a request from Feb 1, rows whose toDate
                // is before Jan 1 go and the window now starts at Jan 1.
                Date clearDate = MyLeaveRequest.getDefaultFromDate();
                    if (clearDate.before(fromDate)){
                        table.delete(null, "toDate < ?", new String[] { Long.toString(clearDate.getTime()) });
                        // The window start moves forward to match the rows that remain, so a later
                        // request before Jan 1 goes back to the server instead of getting an empty
                        // cached answer.
                        getMyLeaveSyncHelper().setFromDate(clearDate);
                    }
                // Resets the clear date even when nothing was deleted, which pushes the next prune
                // check forward.
                resetMyClearDataDate();
            }

        }
        // Leave types are resolved through the same open database handle, so each row gets its
        // LeaveType before it is returned.
        LeaveTypeService service = new LeaveTypeService(context);
        SQLiteDatabase database = null;
        try {
            database = table.getReadableDatabase();
            // Dates are bound as epoch milliseconds, the same form the delete above uses for
            // toDate; the two arguments fill the placeholders in order.
            List<MyLeaveRequest> list = table.getList(database, "(? <= toDate AND fromDate <= ?)", new String[] { Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()) }, "fromDate desc", null);
            for (MyLeaveRequest leaveRequest : list) {
                leaveRequest.setLeaveType(service.getLeaveType(database, leaveRequest.getLeaveTypeId()));
            }
            // Rows come newest first; the raw cast widens them to the ILeaveRequest list the
            // listener expects.
            listener.onRequestCompleted((List) list);
        } catch (Exception e) {
            listener.onRequestFailed("Unable to Process Request");
        } finally {
            if (database != null)
                database.close();
        }
        // False tells the caller the listener already ran.
        return false;
    }

    /**
     * Both reset methods store whatever DateTimeHelper.getTodayDate(7) returns; pruning waits
     * until that date is before today.
     */
    public void resetMyClearDataDate()
    {
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    public void resetSubClearDataDate()
    {
        setSubClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    /**
     * On a 200 reply with a body, this saves the rows if they join onto the cache, attaches leave
     * types, resets the clear date and hands over the full server list. Any other reply passes the
     * server message to onRequestFailed.
     */
    public void getMyLeaveDataFromServer(final Date fromDate, final Date toDate, final IRequestListener<List<ILeaveRequest>> listener, final FromDateSyncHelper<MyLeaveRequest> syncHelper, final TableHelper<MyLeaveRequest> table) {
        getWebService().GetMyLeaveRequest(fromDate, toDate, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestType, int responseCode, String responseMessage, Object response, Header[] headers) {
                String message = ServiceHelper.getMessage(responseCode, headers);
                if (responseCode == 200 && response != null) {
                    List<MyLeaveRequest> leaveRequests = (List<MyLeaveRequest>) response;

                    // The fetched range is saved only if the day after toDate is not before the
                    // cached window's start, so the cached rows stay one unbroken span. For
                    // example, with the window starting Mar 10, a fetch of Mar 1–9 ends at Mar 10
                    // and is saved, and the window becomes Mar 1. A fetch of Feb 1–20 ends at Feb
                    // 21, which is before Mar 10, so it is returned but not cached.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(toDate);
                    calendar.add(Calendar.DATE, 1);
                    if (!calendar.getTime().before(syncHelper.getFromDate())) {
                        SQLiteDatabase database = null;
                        try {
                            database = table.getWritableDatabase();
                            for (MyLeaveRequest log : leaveRequests) {
                                table.insertOrUpdate(database, log);
                            }
                            // Moved only after every row is written; an exception while saving
                            // skips this, so the window is not widened over rows that may be
                            // missing.
                            syncHelper.setFromDate(fromDate);
                        } catch (Exception e) {
                            Log.e("AggregateDate", "Error saving", e);
                        } finally {
                            if (database != null)
                                database.close();
                        }
                    }
                    // Attaching leave types is best effort: a lookup error is swallowed and the
                    // list is still delivered, possibly with some types unset.
                    LeaveTypeService service = new LeaveTypeService(context);
                    SQLiteDatabase leaveTypeDatabase = null;
                    try {
                        leaveTypeDatabase = table.getReadableDatabase();
                        for (MyLeaveRequest leaveRequest : leaveRequests) {
                            leaveRequest.setLeaveType(service.getLeaveType(leaveTypeDatabase, leaveRequest.getLeaveTypeId()));
                        }
                    } catch (Exception e) {

                    } finally {
                        if (leaveTypeDatabase != null)
                            leaveTypeDatabase.close();
                    }
                    // A successful fetch counts as fresh data and postpones the next prune.
                    resetMyClearDataDate();
                    listener.onRequestCompleted((List) leaveRequests);
                } else {
                    listener.onRequestFailed(message);
                }

            }
        });
    }

    /**
     * A plain pass-through: the server's comp-off entries go to the listener with nothing stored
     * locally.
     */
    public void GetCompOffDays(int employeeId, Date fromDate, final IRequestListener<List<CompOffEntry>> listener)
    {
        getWebService().GetCompOffDays(employeeId, fromDate, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestType, int responseCode, String responseMessage, Object response, Header[] headers) {
                String message = ServiceHelper.getMessage(responseCode, headers);
                if (responseCode == 200 && response != null) {
                    List<CompOffEntry> compOffEntries = (List<CompOffEntry>) response;
                    listener.onRequestCompleted(compOffEntries);
                }else {
                    listener.onRequestFailed(message);
                }
            }
        });
    }

    /**
     * Forwards a leave to the given manager. The Boolean the server returns is passed on as-is,
     * and nothing changes locally.
     */
    public void ForwardLeave(int leaveId, int managerId, final IRequestListener<Boolean> listener)
    {
        getWebService().ForwardLeave(leaveId, managerId, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestType, int responseCode, String responseMessage, Object response, Header[] headers) {
                String message = ServiceHelper.getMessage(responseCode, headers);
                if (responseCode == 200 && response != null) {
                    listener.onRequestCompleted((Boolean)response);
                } else {
                    listener.onRequestFailed(message);
                }

            }
        });
    }

    /**
     * Used for a specific employee's leaves; the result is neither cached nor allowed to move any
     * sync window.
     */
    public void GetLeaveDataFromServer(int EmployeeId,Date fromDate , Date toDate,final IRequestListener<List<ILeaveRequest>> listener)
    {
        getWebService().GetleaveRequest(fromDate, toDate, EmployeeId, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestType, int responseCode, String responseMessage, Object response, Header[] headers) {
                String message = ServiceHelper.getMessage(responseCode, headers);
                if (responseCode == 200 && response != null) {
                    List<LeaveRequest> leaveRequests = (List<LeaveRequest>) response;
                    LeaveTypeService service = new LeaveTypeService(context);
                    SQLiteDatabase leaveTypeDatabase = null;
                    // Leave types are read through LeaveTypeService's own table helper, because no
                    // leave-request table is open on this path.
                    TableHelper<LeaveType> leaveTypeTableHelper = service.getDatabase();
                    try {
                        leaveTypeDatabase = leaveTypeTableHelper.getReadableDatabase();
                        for (LeaveRequest leaveRequest : leaveRequests) {
                            leaveRequest.setLeaveType(service.getLeaveType(leaveTypeDatabase, leaveRequest.getLeaveTypeId()));
                        }
                    } catch (Exception e) {

                    } finally {
                        if (leaveTypeDatabase != null)
                            leaveTypeDatabase.close();
                    }
                    // The original response object is delivered; the setLeaveType calls above
                    // changed those same elements.
                    listener.onRequestCompleted((List<ILeaveRequest>) response);
                } else {
                    listener.onRequestFailed(message);
                }

            }
        });
    }

    /**
     * Looks up one of the user's own requests by its local _id. Returns null when no row matches
     * or the query throws, and closes the table helper either way.
     */
    public ILeaveRequest getLeaveDetails(Context context, int LeaveId) {
        TableHelper<MyLeaveRequest> table = null;
        try {
            table = getMyLeaveDatabase();
            List<MyLeaveRequest> list = table.getList("_id = ?", new String[] { Integer.toString(LeaveId) }, null, null);
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {

        } finally {
            if (table != null)
                table.close();
        }
        return null;
    }

    /**
     * On success the returned request is stored and its days are taken off the cached balance of
     * the chosen leave type, so balances shown locally change before any resync.
     */
    public void ApplyLeave(Date FromDate, String FromDateType, Date ToDate, String ToDateType,
                           final int leaveTypeId, String Reason, final int CompOffId
            , final IRequestListener<MyLeaveRequest> listener)
    {
        getWebService().ApplyLeave(FromDate, FromDateType, ToDate, ToDateType,
                leaveTypeId, Reason, CompOffId, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestType, int responseCode, String responseMessage, Object response, Header[] headers) {
                String message = ServiceHelper.getMessage(responseCode, headers);
                    if (responseCode == 200 && response != null) {
                        MyLeaveRequest leaveRequest = (MyLeaveRequest) response;
                        if (leaveRequest != null) {
                            TableHelper<MyLeaveRequest> table = getMyLeaveDatabase();
                            SQLiteDatabase database = null;
                            try {
                                // The leave-type table comes from the same data set, so both
                                // writes below share one writable database handle.
                                TableHelper<LeaveType> leaveTypeTable = table.getDataSet().getTableHelper(LeaveType.class);
                                database = table.getWritableDatabase();
                                table.insertOrUpdate(database, leaveRequest);
                                LeaveTypeService service = new LeaveTypeService(context);
                                LeaveType leaveType = service.getLeaveType(leaveTypeTable, database, leaveTypeId);
                                // Throws if no LeaveType row exists for leaveTypeId. The catch
                                // below only logs it, so the request row may be saved while the
                                // balance stays unchanged.
                                leaveType.subtractLeaveDays(leaveRequest.getLeaveDays());
                                leaveTypeTable.insertOrUpdate(database, leaveType);
                            } catch (Exception e) {
                                Log.e("LeaveRequest", "ApplyLeave", e);
                            } finally {
                                if (database != null) {
                                    database.close();
                                }
                            }
                            // Success is reported once the server accepted the request, even if
                            // the local save failed.
                            listener.onRequestCompleted(leaveRequest);
                            return;
                        }
                    }
                listener.onRequestFailed(message);
            }
        });
    }

    /**
     * Applies on behalf of another employee. The server's object is returned without updating the
     * user's own cache or any leave-type balance.
     */
    public void ApplyLeaveHR(final int EmployeeId, Date FromDate, String FromDateType, Date ToDate, String ToDateType,
                           final int leaveTypeId, String Reason, final int CompOffId
            , final IRequestListener<ILeaveRequest> listener)
    {
        getWebService().ApplyLeaveHR(EmployeeId,FromDate, FromDateType, ToDate, ToDateType,
                leaveTypeId, Reason, CompOffId, new RequestCompletedListener() {
                    @Override
                    public void onRequestCompleted(int requestType, int responseCode, String responseMessage, Object response, Header[] headers) {
                        String message = ServiceHelper.getMessage(responseCode, headers);
                        if (responseCode == 200 && response != null) {
                            ILeaveRequest leaveRequest = (ILeaveRequest) response;
                            listener.onRequestCompleted(leaveRequest);
                        } else {
                            listener.onRequestFailed(message);
                        }
                    }
                });
    }


    /**
     * Table of subordinates' requests; the approval, comp-off and range methods below all read it.
     */
    public TableHelper<SubordinatesLeaveRequest> getSubordinateLeaveDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, SubordinatesLeaveRequest.class);
    }

    /**
     * Returns an empty list rather than null when the query fails, so callers can iterate without
     * checks.
     */
    public List<SubordinatesLeaveRequest> getSubLeaveToApprove(TableHelper<SubordinatesLeaveRequest> table, SQLiteDatabase database)
    {
        try {
            // Matches pending requests, plus forwarded ones that this device has not marked
            // forwarded and whose employee is not listed in MySubordinates.
            String Condition = "status = ? OR (status = ? AND isForwarded = 0 AND employeeId NOT IN (SELECT EmployeeId FROM MySubordinates))";
            List<SubordinatesLeaveRequest> subordinates = table.getList(database, Condition, new String[] {RequestStatusEnum.PENDING.getKey(), RequestStatusEnum.FORWARDED.getKey()}, null, null);
            return subordinates;
        } catch (Exception e) {
            Log.e("Leave Approval", "unable to load", e);
        }
        return new ArrayList<>();
    }

    /**
     * Loads every row in the given comp-off group. An empty list means the query failed or no row
     * matched.
     */
    public List<SubordinatesLeaveRequest> getSubCompOffLeave(TableHelper<SubordinatesLeaveRequest> table, SQLiteDatabase database, String gropId)
    {
        try {
            String Condition = "CompOffGroupId = ?";
            List<SubordinatesLeaveRequest> subordinates = table.getList(database, Condition, new String[] {gropId}, null, null);

            return subordinates;
        } catch (Exception e) {
            Log.e("Leave Approval", "unable to load", e);
        }
        return new ArrayList<>();
    }

    /**
     * Either argument may be null; this then opens its own table helper or readable database.
     */
    public SubordinatesLeaveRequest getSubLeave(TableHelper<SubordinatesLeaveRequest> table, SQLiteDatabase paramDatabase, int LeaveId)
    {
        SQLiteDatabase database = paramDatabase;
        try
        {
            // Returns null when the item lookup throws.
            if(table == null)
            {
                table = getSubordinateLeaveDatabase();
            }
            if(database == null)
            {
                database = table.getReadableDatabase();
            }
            SubordinatesLeaveRequest leave = table.getItem(database, LeaveId);
            return leave;
        }
        catch (Exception ex)
        {

        }
        finally
        {
            // only close a database opened here, not the caller's
            if (paramDatabase == null && database != null)
                database.close();
        }
        return null;
    }

    public FromDateSyncHelper<SubordinatesLeaveRequest> getSubordinateLeaveSyncHelper(){
        return new SubordinateLeaveSyncHelper(context);
    }

    /**
     * Works like getMyLeaveDataInRange without the direct-server branch. Local reads are filtered
     * to one employee, while the cache and its sync window cover all subordinates together.
     */
    public boolean getSubordinateLeaveDataInRange(int employeeId, Date fromDate, Date toDate, IRequestListener<List<ILeaveRequest>> listener) {

        final FromDateSyncHelper<SubordinatesLeaveRequest> syncHelper = getSubordinateLeaveSyncHelper();
        final TableHelper<SubordinatesLeaveRequest> table = getSubordinateLeaveDatabase();
        if(getSubClearDataDate().getTime()==0){
            resetSubClearDataDate();
        }
        // The same join, prune and reset rules as the user's own cache apply here, using the
        // subordinate keys and helpers.
        if(fromDate.before(syncHelper.getFromDate())) {
            getSubordinateLeaveFromServer(employeeId, fromDate, toDate, listener, syncHelper, table);
            return true;
        }else {
            Date clearDataDate = getSubClearDataDate();
            if(clearDataDate.before(DateTimeHelper.getTodayDate()))
            {
                Date clearDate = SubordinatesLeaveRequest.getDefaultFromDate();
                if (clearDate.before(fromDate)){
                    table.delete(null, "toDate < ?", new String[] { Long.toString(clearDate.getTime()) });
                    getSubordinateLeaveSyncHelper().setFromDate(clearDate);
                }
                resetSubClearDataDate();
            }

        }
        LeaveTypeService service = new LeaveTypeService(context);
        SQLiteDatabase database = null;
        try {
            database = table.getReadableDatabase();
            // The same overlap test as the own-leave query, with a third placeholder for
            // employeeId, bound as text.
            String condition  = "(? <= toDate AND fromDate <= ?) AND employeeId = ?";
            List<SubordinatesLeaveRequest> list = table.getList(database, condition, new String[] { Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()) , Integer.toString(employeeId)}, "fromDate desc", null);
            for (SubordinatesLeaveRequest leaveRequest : list) {
                leaveRequest.setLeaveType(service.getLeaveType(database, leaveRequest.getLeaveTypeId()));
            }
            listener.onRequestCompleted((List) list);
        } catch (Exception e) {
            listener.onRequestFailed("Unable to Process Request");
        } finally {
            if (database != null)
                database.close();
        }
        return false;
    }

    /**
     * The server returns requests for all subordinates in the range. All of them are cached if the
     * range joins the window, but only those of employeeId go to the listener.
     */
    public void getSubordinateLeaveFromServer(final int employeeId, final Date fromDate, final Date toDate, final IRequestListener<List<ILeaveRequest>> listener, final FromDateSyncHelper<SubordinatesLeaveRequest> syncHelper, final TableHelper<SubordinatesLeaveRequest> table) {
        getWebService().GetSubordinatesLeaveRequest(fromDate, toDate, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestType, int responseCode, String responseMessage, Object response, Header[] headers) {
                String message = ServiceHelper.getMessage(responseCode, headers);
                if (responseCode == 200 && response != null) {
                    List<SubordinatesLeaveRequest> leaveRequests = (List<SubordinatesLeaveRequest>) response;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(toDate);
                    calendar.add(Calendar.DATE, 1);
                    // Same adjacency rule as getMyLeaveDataFromServer: toDate plus one day must
                    // reach the cached window's start.
                    if (!calendar.getTime().before(syncHelper.getFromDate())) {
                        SQLiteDatabase database = null;
                        try {
                            database = table.getWritableDatabase();
                            for (SubordinatesLeaveRequest log : leaveRequests) {
                                table.insertOrUpdate(database, log);
                            }
                            syncHelper.setFromDate(fromDate);
                        } catch (Exception e) {
                            Log.e("AggregateDate", "Error saving", e);
                        } finally {
                            if (database != null)
                                database.close();
                        }
                    }
                    LeaveTypeService service = new LeaveTypeService(context);
                    SQLiteDatabase leaveTypeDatabase = null;
                    try {
                        leaveTypeDatabase = table.getReadableDatabase();
                        for (SubordinatesLeaveRequest leaveRequest : leaveRequests) {
                            leaveRequest.setLeaveType(service.getLeaveType(leaveTypeDatabase, leaveRequest.getLeaveTypeId()));
                        }
                    } catch (Exception e) {

                    } finally {
                        if (leaveTypeDatabase != null)
                            leaveTypeDatabase.close();
                    }
                    // Filtering happens after caching, so other employees' rows are already stored
                    // for their own later queries.
                    List<ILeaveRequest> requests = new ArrayList<>();
                    for(SubordinatesLeaveRequest leave : leaveRequests)
                    {
                        if(leave.getEmployeeId() == employeeId) {
                            requests.add(leave);
                        }
                    }
                    // A successful fetch postpones the next prune of the subordinate cache.
                    resetSubClearDataDate();
                    listener.onRequestCompleted(requests);
                } else {
                    listener.onRequestFailed(message);
                }

            }
        });
    }

    /**
     * Hands the decision to Post.submitPost with an object id built from the leave id. It then
     * updates local rows to match: the whole comp-off group when the leave has a group id,
     * otherwise just this leave. Exceptions are swallowed, and the notification for this leave is
     * cancelled in every case.
     */
    public void ApproveOrRejectLeave(SubordinatesLeaveRequest oldleave, String Status, String Reason)
    {
        SQLiteDatabase database = null;
        try
        {
            // The JSON keys LeaveId, Status and RejectReason are the parameters sent for
            // ApproveOrRejectLeave.
            JSONObject params = new JSONObject();
            params.put("LeaveId", oldleave.getLeaveId());
            params.put("Status", Status);
            params.put("RejectReason", Reason);
            String objectId = "approveLeave=" + oldleave.getLeaveId();
            Post.submitPost(context, LeaveService.class, "ApproveOrRejectLeave", objectId, params);
            TableHelper<SubordinatesLeaveRequest> table = getSubordinateLeaveDatabase();
            database = table.getWritableDatabase();
            List<SubordinatesLeaveRequest> leaves = new ArrayList<>();
            // Group rows are reloaded from the table, so the ones updated are the stored copies,
            // not the caller's object.
            if(oldleave.getCompOffGroupId() != null)
            {
                leaves.addAll(table.getList(database,  "CompOffGroupId = ?", new String[] {oldleave.getCompOffGroupId()},null,null));

            }
            else
            {
                leaves.add(oldleave);
            }
            for (SubordinatesLeaveRequest leave : leaves) {
                leave.setStatus(Status);
                leave.setRejectReason(Reason);
                // The forwarded flag takes the row out of getSubLeaveToApprove, because that query
                // only picks up forwarded rows whose isForwarded is 0.
                if (Status.equals(RequestStatusEnum.FORWARDED.getKey())) {
                    leave.setForwarded(true);
                }
                table.update(database, leave);
            }
        }
        catch (Exception ex)
        {

        }
        finally
        {
            if (database != null)
                database.close();
        }

        // Runs outside the try, so it still happens when the post or the local update threw.
        NotificationHelper.cancelNotification(context, 100000, (int)oldleave.getLeaveId());
    }

    /**
     * Returns the user's own requests whose showAsCard column is 1, read through the caller's data
     * set and open database. An empty list means a failed query or no matches.
     */
    public List<MyLeaveRequest> getLeaveApproved(DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase database)
    {
       try
       {
           TableHelper<MyLeaveRequest> requests = dataSet.getTableHelper(MyLeaveRequest.class);
           List<MyLeaveRequest> leaves = requests.getList(database, "showAsCard=1", null, null, null);
           return leaves;
       }
       catch (Exception ex)
       {

       }
       return new ArrayList<>();
    }
}
