/*
 * Submits and fetches deviation requests through DeviationWebService and mirrors the results into
 * local SQLite tables, using TableHelper objects obtained from DataSetHelper. Each submission
 * method sends a request, and on a 200 response with data it updates the matching aggregate-data
 * row, inserts the returned request and reports to an IRequestListener. Range queries compare the
 * wanted dates with the from/to window of a FromToDateSyncHelper. Dates inside the window are read
 * from the local table; otherwise the server is asked, and the window is widened when the fetched
 * range overlaps it or lies within a day of it. The remaining methods read single rows or filtered
 * lists and record approve or reject decisions.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.IDeviationRequest;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.beans.MyDeviationRequest;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.olms.beans.SubordinatesDeviationRequest;
import crystal.mobilewallet.service.web.DeviationWebService;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.beans.Post;
import crystal.webservice.service.FromToDateSyncHelper;
import crystal.webservice.service.ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeviationService {

    /**
     * Passed to every web service, table helper, sync helper and notification call made here, so
     * it must stay valid for as long as callbacks can arrive.
     */
    private Context context;

    public DeviationService(Context context) {
        this.context = context;
    }

    /**
     * Builds a new helper on each call, tied to the "SyncMyDeviationRequest" method of
     * DeviationWebService; getMyDataInRange reads the cached from/to window through it.
     */
    public FromToDateSyncHelper<MyDeviationRequest> getMyDeviationRequestSyncHelper()
    {
        return new FromToDateSyncHelper<MyDeviationRequest>(context, DeviationWebService.class,
                "SyncMyDeviationRequest", MyDeviationRequest.class);
    }

    /**
     * Counterpart for subordinates' requests, tied to "SyncSubordinatesDeviationRequest";
     * getSubordinateDataInRange uses it to decide between the local table and the server.
     */
    public FromToDateSyncHelper<SubordinatesDeviationRequest> getSubDeviationRequestSyncHelper()
    {
        return new FromToDateSyncHelper<SubordinatesDeviationRequest>(context,
                DeviationWebService.class, "SyncSubordinatesDeviationRequest",
                SubordinatesDeviationRequest.class);
    }

    public Date getSubDeviationRequestLastSync()
    {
        return getSubDeviationRequestSyncHelper().getLastSync();
    }

    /**
     * Submits the caller's own deviation request asynchronously; the listener receives the updated
     * aggregate row on success, null if saving fails, or the server message through
     * onRequestFailed.
     */
    public void DeviationRequest(final Date deviationdate, final String shiftTime, final String requestType,
                                 final Date ExpectedCheckIn, final Date ExpectedCheckOut,
                                 String DeviationRequestType, final String reason, final int EncashCompOffDays,
                                 final IRequestListener<IAggregateData> listener)
    {
        // Both table helpers are resolved before the web call so the callback can use them without
        // touching the outer instance.
        final TableHelper<MyAggregateData> MyAggrTable = new AggregateDataService(context).getMyAggregateDatabase();
        final TableHelper<MyDeviationRequest> MyDevTable = new DeviationService(context).getMyDRequestDatabase();
        new DeviationWebService(context).DeviationRequest(deviationdate, shiftTime, requestType,ExpectedCheckIn, ExpectedCheckOut,
                DeviationRequestType,EncashCompOffDays,reason, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode,int StatusCode,String ErrorMessage,Object Data,Header[] Headers) {
                String Message = ServiceHelper.getMessage(StatusCode, Headers);
                // Anything other than status 200 with a non-null payload counts as failure, and
                // the message built from the status and headers is passed on.
                if (StatusCode == 200 && Data != null)
                {
                    IDeviationRequest request = (IDeviationRequest) Data;
                    SQLiteDatabase db = null;
                    SQLiteDatabase db1 = null;
                    try
                    {
                        db = MyAggrTable.getWritableDatabase();
                        // The aggregate row is matched on its date column against the deviation
                        // date in epoch milliseconds, so only a row stored with exactly that
                        // millisecond value is found.
                        MyAggregateData item = MyAggrTable.getItem(db, "date = ?", new String[]{String.valueOf(request.getDeviationDate().getTime())}, null);
                        item.updateDeviationRequest(request);
                        Log.v("Aggregate Db ", " Update ");
                        MyAggrTable.update(db, item);
                        // The listener is told of success before the request row is inserted; if a
                        // later step throws, the catch block calls the listener again with null.
                        listener.onRequestCompleted(item);

                        // The server result is copied into a MyDeviationRequest so it can be
                        // stored in the caller's own request table, which uses a separate writable
                        // handle.
                        MyDeviationRequest MyDevRequest = new MyDeviationRequest(request);
                        db1 = MyDevTable.getWritableDatabase();
                        Log.v("MyDeviation Request"," Insert ");
                        MyDevTable.insert(db1, MyDevRequest);
                    }
                    catch(Exception ex)
                    {
                        Log.e("AggregateDate", " Error saving ", ex);
                        listener.onRequestCompleted(null);
                    }
                    finally {
                        // Both handles are closed whether the update succeeded or not; a handle
                        // stays null if opening it never happened, and it is skipped here.
                        if(db != null)
                            db.close();
                        if(db1 != null)
                            db1.close();
                    }

                }
                else
                {
                    listener.onRequestFailed(Message);
                }
            }
        });
    }

    /**
     * Same flow as DeviationRequest, but a manager submits for the given employee, and the
     * subordinates' aggregate and request tables are updated instead.
     */
    public void DeviationRequestByManager(final int employeeId, final Date deviationdate, final String shiftTime,
                                          final String requestType,final  Date ExpectedCheckIn, final Date ExpectedCheckOut,
                                          String DeviationRequestType, final String reason,
                                          final int EncashCompOffDays,final  IRequestListener<IAggregateData> listener)
    {
        final TableHelper<SubordinatesAggregateData> SubAggrtable = new AggregateDataService(context).getSubordinatesAggregateDatabase();
        final TableHelper<SubordinatesDeviationRequest> SubDevtable = new DeviationService(context).getSubordinateDRequestDatabase();
        new DeviationWebService(context).DeviationRequestByManager(employeeId,deviationdate, shiftTime,
                requestType,ExpectedCheckIn, ExpectedCheckOut,DeviationRequestType,EncashCompOffDays, reason,
                new RequestCompletedListener() {
                    @Override
                    public void onRequestCompleted(int RequestCode,int StatusCode,String ErrorMessage,Object Data,Header[] Headers) {
                        String Message = ServiceHelper.getMessage(StatusCode, Headers);
                        if(StatusCode == 200 && Data != null)
                        {
                            IDeviationRequest request = (IDeviationRequest) Data;
                            SQLiteDatabase db = null;
                            SQLiteDatabase db1 = null;
                            try
                            {
                                db = SubAggrtable.getWritableDatabase();
                                // Subordinate aggregate rows are keyed by both date and employee,
                                // so the employeeId argument narrows the match to one person's
                                // day.
                                SubordinatesAggregateData item = SubAggrtable.getItem(db, "date = ? and employeeId = ?", new String[]{String.valueOf(request.getDeviationDate().getTime()), String.valueOf(employeeId)}, null);
                                item.updateDeviationRequest(request);
                                SubAggrtable.update(db, item);
                                listener.onRequestCompleted(item);

                                SubordinatesDeviationRequest SubRequest = new SubordinatesDeviationRequest(request);
                                db1 = SubDevtable.getWritableDatabase();
                                SubDevtable.insert(db1, SubRequest);

                            }
                            catch(Exception ex)
                            {
                                Log.e("SubAggregateDate", "Error saving", ex);
                                listener.onRequestCompleted(null);
                            }
                            finally {
                                if(db != null)
                                {
                                    db.close();
                                }
                                if(db1 != null)
                                {
                                    db1.close();
                                }
                            }
                        }
                        else {
                            listener.onRequestFailed(Message);
                        }
                    }
                });
    }

    /**
     * Submits on behalf of an employee without touching any local table; on success the listener
     * always receives null rather than an aggregate row.
     */
    public void DeviationRequestByHR(final int employeeId, final Date deviationdate, final String shiftTime,
                                     final String requestType,final  Date ExpectedCheckIn, final Date ExpectedCheckOut,
                                     String DeviationRequestType, final String reason, int EncashCompOffDays,
                                     final IRequestListener<IAggregateData> listener)
    {
        new DeviationWebService(context).DeviationRequestByHR(employeeId, deviationdate, shiftTime,
                requestType,ExpectedCheckIn, ExpectedCheckOut, DeviationRequestType, EncashCompOffDays, reason,
                new RequestCompletedListener() {
                    @Override
                    public void onRequestCompleted(int RequestCode, int StatusCode, String ErrorMessage, Object Data, Header[] Headers) {
                        String Message = ServiceHelper.getMessage(StatusCode, Headers);
                        if (StatusCode == 200 && Data != null) {
                            IDeviationRequest request = (IDeviationRequest) Data;
                            listener.onRequestCompleted(null);
                        } else {
                            listener.onRequestFailed(Message);
                        }
                    }
                });
    }

    /**
     * Each call asks DataSetHelper for the subordinate request table in WalletDatabase; nothing is
     * cached in this class.
     */
    public TableHelper<SubordinatesDeviationRequest> getSubordinateDRequestDatabase()
    {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, SubordinatesDeviationRequest.class);
    }

    public TableHelper<MyDeviationRequest> getMyDRequestDatabase()
    {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, MyDeviationRequest.class);
    }

    /**
     * Looks up one subordinate request by its row id. A null table or database is resolved here,
     * and any exception yields null.
     */
    public SubordinatesDeviationRequest getSubDRequest(TableHelper<SubordinatesDeviationRequest> table, SQLiteDatabase paramdb, int devRequestId)
    {

        SQLiteDatabase db = paramdb;

        try
        {
            if (table == null)
            {
                table=getSubordinateDRequestDatabase();

            }
            // A caller that passes its own database keeps ownership of it; only a handle opened on
            // this line is closed in the finally block.
            if (db == null)
            {
                db = table.getReadableDatabase();

            }
            SubordinatesDeviationRequest  sub = table.getItem(db, devRequestId);
            return sub;
        }
        catch (Exception ex)
        {
            return null;
        }
        finally
        {
            // Only close a database that was opened here
            if (paramdb == null)
            {
                if (db != null)
                {
                    db.close();
                }
            }

        }
    }

    /**
     * Unlike getSubDRequest, both the table and the database must be supplied by the caller, and
     * neither is closed here.
     */
    public List<SubordinatesDeviationRequest> getSubDeviationRequestToApprove(TableHelper<SubordinatesDeviationRequest> table, SQLiteDatabase db) {

        List<SubordinatesDeviationRequest> list = null;

        try
        {
            String Where="requestStatus=?";
            // Selects rows whose requestStatus equals the key of RequestStatusEnum.PENDING; on any
            // exception an empty list is returned instead of null.
            list =  table.getList(db,Where, new String[]{RequestStatusEnum.PENDING.getKey()},null,null);
        }
        catch(Exception ex)
        {
            list =  new ArrayList<SubordinatesDeviationRequest>();
        }

        return list;

    }

    /**
     * Reads one of the caller's own requests by _id through the table helper's own connection,
     * returning the first match or null. The helper is closed on every path.
     */
    public MyDeviationRequest getDeviationReqDetails(Context context, int DreqId) {
        TableHelper<MyDeviationRequest> table = null;
        List<MyDeviationRequest> data;
        try
        {
            table = getMyDRequestDatabase();
            String Where = "_id = ?";
            data = table.getList(Where, new String[]{Integer.toString(DreqId)}, null, null);
            return data.size() > 0 ? data.get(0) : null;
        }
        catch (Exception ex)
        {
            return null;
        }
        finally
        {
            if(table != null)
                table.close();
        }
    }

    /**
     * Returns true when the range lies partly outside the synced window and a server fetch has
     * started, so the listener is called later. Returns false when the listener has already been
     * called with local rows before this method returns.
     */
    public boolean getMyDataInRange(final Date fromDate, final Date toDate, final IRequestListener<List<IDeviationRequest>> listener)
    {
        FromToDateSyncHelper<MyDeviationRequest> syncHelper = getMyDeviationRequestSyncHelper();
        TableHelper<MyDeviationRequest> table = getMyDRequestDatabase();
        // For example, with a synced window from day 10 to day 20, a request for days 12 to 18 is
        // served locally, while days 8 to 18 go to the server.
        if(fromDate.before(syncHelper.getFromDate()) || toDate.after(syncHelper.getToDate()))
        {
            getMyDRequestFromServer(fromDate,toDate, listener,syncHelper,table);
            return true;
        }
        // Both bounds are inclusive and compared as epoch milliseconds stored in deviationDate.
        List<MyDeviationRequest> data = table.getList("(deviationDate >= ? AND deviationDate <= ?) ",
                new String[] { Long.toString(fromDate.getTime()),Long.toString(toDate.getTime()) },null,null);

        // The double cast through Object converts the concrete list type to the interface list
        // type the listener expects, without copying.
        listener.onRequestCompleted((List<IDeviationRequest>) (Object) data);
        return false;
    }

    public boolean getSubordinateDataInRange(final int employeeId, final Date fromDate, final Date toDate, final IRequestListener<List<IDeviationRequest>> listener)
    {
        FromToDateSyncHelper<SubordinatesDeviationRequest> syncHelper = getSubDeviationRequestSyncHelper();
        TableHelper<SubordinatesDeviationRequest> table = getSubordinateDRequestDatabase();
        if(fromDate.before(syncHelper.getFromDate()) || toDate.after(syncHelper.getToDate()))
        {
            getSubDRequestFromServer(employeeId,fromDate,toDate,listener, syncHelper, table);
            return true;
        }
        List<SubordinatesDeviationRequest> data = table.getList("(deviationDate >= ? AND deviationDate <= ?) AND employeeId=?",
                new String[] { Long.toString(fromDate.getTime()),Long.toString(toDate.getTime()), Integer.toString(employeeId) },null,null);
        listener.onRequestCompleted((List<IDeviationRequest>) (Object) data);
        return false;

    }

    /**
     * Fetches the caller's own requests for the range, stores them only when they extend the
     * synced window, and always passes the fetched list to the listener on success.
     */
    public void getMyDRequestFromServer(final java.util.Date fromDate,final java.util.Date toDate, final IRequestListener<List<IDeviationRequest>> listener,
                                        final FromToDateSyncHelper<MyDeviationRequest> syncHelper, final TableHelper<MyDeviationRequest> table)
    {

        DeviationWebService subordinates = new DeviationWebService(context);
        subordinates.GetMyDeviationRequest(fromDate, toDate, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestcode, int statuscode, String ErrorMessage, Object Data, Header[] Headers) {

                String Message = ServiceHelper.getMessage(statuscode, Headers);
                if (statuscode == 200 && Data != null) {
                    java.util.List<MyDeviationRequest> request = (List<MyDeviationRequest>) Data;

                    // Adding one day to toDate lets a fetched range that ends the day before the
                    // window starts still count as touching it.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(toDate);
                    calendar.add(Calendar.DATE,1);

                    // Extend the synced range backwards when the fetched range adjoins it
                    java.util.Date syncHelperFromDate = syncHelper.getFromDate();
                    // Example: window from day 10 to day 20. A fetch for days 5 to 9 gives day 10,
                    // which is not before day 10, and day 5 is earlier, so rows are saved and the
                    // window starts at day 5. A fetch for days 1 to 3 gives day 4, so nothing is
                    // saved and the window is unchanged.
                    if(!calendar.getTime().before(syncHelper.getFromDate()) && fromDate.before(syncHelperFromDate)) {

                        SQLiteDatabase db = null;
                        try {
                            db = table.getWritableDatabase();
                            for (MyDeviationRequest Drequest : request) {
                                table.insertOrUpdate(db, Drequest);
                            }
                            // The window moves only after every row has been written; an exception
                            // skips this line and leaves the old start in place.
                            syncHelper.setFromDate(fromDate);
                        } catch (Exception ex) {
                            Log.e("SubDeviationRequest", "Error saving", ex);
                        }
                        finally {
                            if(db != null)
                            {
                                db.close();
                            }
                        }
                    }
                    // Here the day is added to fromDate instead: the fetch must start no later
                    // than one day before it reaches past the window's end.
                    calendar.setTime(fromDate);
                    calendar.add(Calendar.DATE,1);

                    // Extend the synced range forwards when the fetched range adjoins it
                    java.util.Date syncHelperToDate = syncHelper.getToDate();
                    // Example: window ending on day 20. A fetch for days 19 to 25 gives day 20,
                    // which is not after day 20, so rows are saved and the window ends on day 25.
                    // A fetch for days 21 to 25 gives day 22, which is after day 20, so nothing is
                    // saved.
                    if(!calendar.getTime().after(syncHelperToDate) && toDate.after(syncHelperToDate)) {

                        SQLiteDatabase db = null;
                        try {
                            db = table.getWritableDatabase();
                            for (MyDeviationRequest Drequest : request) {
                                table.insertOrUpdate(db, Drequest);
                            }
                            syncHelper.setToDate(toDate);

                        } catch (Exception ex) {
                            Log.e("SubDeviationRequest", "Error saving", ex);
                        }
                        finally {
                            if(db != null)
                            {
                                db.close();
                            }
                        }
                    }

                    // Rows reach the listener whether or not either block above stored them, so an
                    // out-of-window fetch is still shown but not cached.
                    java.util.List<IDeviationRequest> array = (java.util.List<IDeviationRequest>) (Object) request;
                    listener.onRequestCompleted(array);
                } else {
                    listener.onRequestFailed(Message);
                }
            }
        });
    }

    /**
     * Fetches one employee's requests for the range straight from the server and forwards them,
     * with no local storage or sync window involved.
     */
    public void getDeviationFromServer(int employeeId, final java.util.Date fromDate,final java.util.Date toDate, final IRequestListener<List<IDeviationRequest>> listener)
    {

        DeviationWebService deviation = new DeviationWebService(context);
        deviation.GetDeviationRequest(employeeId,fromDate,toDate, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestcode, int statuscode, String ErrorMessage, Object Data, Header[] Headers) {

                String Message = ServiceHelper.getMessage(statuscode, Headers);
                if (statuscode == 200 && Data != null) {
                    java.util.List<IDeviationRequest> request = (java.util.List<IDeviationRequest>) (Object) Data;
                    listener.onRequestCompleted(request);
                } else {
                    listener.onRequestFailed(Message);
                }
            }
        });
    }

    /**
     * Fetches every subordinate's requests for the range, caches all of them under the shared
     * subordinate window, and passes on only those of employeeId.
     */
    public void getSubDRequestFromServer(final int employeeId,final java.util.Date fromDate,final java.util.Date toDate, final IRequestListener<List<IDeviationRequest>> listener,
                                         final FromToDateSyncHelper<SubordinatesDeviationRequest> syncHelper, final TableHelper<SubordinatesDeviationRequest> table)
    {

        DeviationWebService deviation = new DeviationWebService(context);
        // The web call takes no employee id, so the payload can cover all subordinates, which is
        // why the whole list is stored but filtered below.
        deviation.GetSubordinatesDeviationRequest(fromDate, toDate, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int requestcode, int statuscode, String ErrorMessage, Object Data, Header[] Headers) {

                String Message = ServiceHelper.getMessage(statuscode, Headers);
                if (statuscode == 200 && Data != null) {
                    java.util.List<SubordinatesDeviationRequest> request = (java.util.List<SubordinatesDeviationRequest>) Data;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(toDate);
                    calendar.add(Calendar.DATE,1);

                    // Extend the synced range backwards when the fetched range adjoins it
                    java.util.Date syncHelperFromDate = syncHelper.getFromDate();
                    // Same window test as in getMyDRequestFromServer: toDate plus one day must not
                    // fall before the window start, and fromDate must be earlier than it.
                    if(!calendar.getTime().before(syncHelper.getFromDate()) && fromDate.before(syncHelperFromDate)) {
                        SQLiteDatabase db = null;
                        try {
                            db = table.getWritableDatabase();
                            for (SubordinatesDeviationRequest Drequest : request) {
                                table.insertOrUpdate(db, Drequest);
                            }
                            syncHelper.setFromDate(fromDate);
                        } catch (Exception ex) {
                            Log.e("SubDeviationRequest", "Error saving", ex);
                      }
                        finally {
                            if(db != null)
                            {
                                db.close();
                            }
                      }
                    }
                    calendar.setTime(fromDate);
                    calendar.add(Calendar.DATE,1);
                    // Extend the synced range forwards when the fetched range adjoins it
                    java.util.Date syncHelperToDate = syncHelper.getToDate();
                    // Forward extension: fromDate plus one day must not pass the window end, and
                    // toDate must lie beyond it; a fetch meeting both tests writes its rows twice
                    // through insertOrUpdate.
                    if(!calendar.getTime().after(syncHelperToDate) && toDate.after(syncHelperToDate)) {


                        SQLiteDatabase db = null;
                        try {
                            db = table.getWritableDatabase();
                            for (SubordinatesDeviationRequest Drequest : request) {
                                table.insertOrUpdate(db, Drequest);
                            }
                            syncHelper.setToDate(toDate);

                        } catch (Exception ex) {
                            Log.e("SubDeviationRequest", "Error saving", ex);
                        }
                        finally {
                            if(db != null)
                            {
                                db.close();
                            }
                        }
                    }

                // Filtering happens after caching, so the stored table keeps other employees' rows
                // for later local queries.
                final java.util.List<IDeviationRequest> array = new java.util.ArrayList<>();
                    for(SubordinatesDeviationRequest dev : request){
                        if(dev.getEmployeeId() == employeeId)
                            array.add(dev);
                    }
                    listener.onRequestCompleted(array);


                }
                else
                {
                    listener.onRequestFailed(Message);
                }
            }
        });
    }


    /**
     * Queues an approve or reject decision for a subordinate's request, then records it locally
     * and clears its notification.
     */
    public void ApproveOrRejectDeviation(SubordinatesDeviationRequest DReq, String Status, String Remarks)
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("RequestId", DReq.getDeviationRequestId());
            obj.put("Status", Status);
            obj.put("Remarks", Remarks);
            // The token joins a fixed prefix with the request id and is handed to Post.submitPost
            // together with the JSON body.
            String Token = "approveDeviation=" + DReq.getDeviationRequestId();
            Post.submitPost(context, DeviationWebService.class, "ApproveOrRejectDeviation", Token, obj);
            // The local row takes the new status and remarks only after submitPost returns without
            // throwing; an exception leaves the row unchanged.
            DReq.setRequestStatus(Status);
            DReq.setRemarks(Remarks);
            getSubordinateDRequestDatabase().update(null, DReq);
        }
        catch(Exception ex)
        {
        }
        // Sits outside the try block, so the notification for this request id is cancelled even
        // when posting or updating throws.
        NotificationHelper.cancelNotification(context, 400000,DReq.getDeviationRequestId());
    }


    /**
     * Returns the caller's own requests flagged showAsCard=1, read with the supplied database, or
     * an empty list if the query throws.
     */
    public List<MyDeviationRequest> getDeviationApproved(DataSetHelper<WalletDatabase> dataSet,SQLiteDatabase db){
        List<MyDeviationRequest> list;
        try
        {
            list =dataSet.getTableHelper(MyDeviationRequest.class).getList(db,"showAsCard=1",null,null,null);
        }
        catch(Exception ex)
        {
            list = new ArrayList<MyDeviationRequest>();
        }
        return list;
    }
}
