/*
 * Serves attendance aggregate records, both the user's own and their subordinates', for a
 * requested date range. A range that lies inside the span already synced is read from the local
 * SQLite tables; any other range is fetched from the web service, and the synced span is widened.
 * Each FromToDateSyncHelper keeps a from/to window. The *InRange methods check that window, prune
 * old rows once a clear date kept in shared preferences has passed, and hand results to an
 * IRequestListener. They return true when an asynchronous server call was started and false when
 * the answer was delivered at once. The other methods run fixed queries for dashboard cards,
 * today's deviations, the last working date and the current or next shift.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.service.web.CommonService;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.service.FromToDateSyncHelper;
import crystal.webservice.service.ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Holds only a Context, and every table, helper and web service is built anew on each call, so any
 * state that lasts between calls lives outside this object.
 */
public class AggregateDataService
{
    private Context context = null;
    public AggregateDataService(Context context)
    {
        this.context = context;
    }

    public TableHelper<MyAggregateData> getMyAggregateDatabase()
    {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, MyAggregateData.class);
    }

    public TableHelper<SubordinatesAggregateData> getSubordinatesAggregateDatabase()
    {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, SubordinatesAggregateData.class);
    }

    public Date getMyLastSync()
    {
        return getMySyncHelper().getLastSync();
    }

    /**
     * Each call builds a new per-employee sync helper, so every subordinate has a separate synced
     * window.
     */
    public Date getSubordinateLastSync(int employeeId)
    {
        return getSubAggregateSyncHelper(employeeId).getLastSync();
    }

    public CommonService getWebService()
    {
        return new CommonService(context);
    }

    /**
     * A key that was never written reads as 0, which becomes the epoch date; the range methods
     * treat getTime() == 0 as unset and reset it before comparing.
     */
    public Date getMyClearDataDate()
    {
        String key = "SyncMyAggregateData_ClearDataDate";
        return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0));
    }
    /**
     * commit() writes the preference synchronously, so a later read in the same flow sees the new
     * date.
     */
    public void setMyClearDataDate(Date clearDate)
    {
        String key = "SyncMyAggregateData_ClearDataDate";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, clearDate.getTime()).commit();
    }
    /**
     * Uses a separate key from the own-data clear date, so the two pruning schedules advance on
     * their own, but one key covers all subordinates together.
     */
    public Date getSubClearDataDate()
    {
        String key = "SyncSubordinatesAggregateData_ClearDataDate";
        return new Date(PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0));
    }
    public void setSubClearDataDate(Date clearDate)
    {
        String key = "SyncSubordinatesAggregateData_ClearDataDate";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, clearDate.getTime()).commit();
    }

    public FromToDateSyncHelper<MyAggregateData> getMySyncHelper()
    {
        return new FromToDateSyncHelper<MyAggregateData>(context,
                CommonService.class, "SyncMyAggregateData", MyAggregateData.class);
    }

    /**
     * Returns the SubordinateAggregateSyncHelper subtype, keyed by employee, so windows of
     * different subordinates do not overwrite each other.
     */
    public FromToDateSyncHelper<SubordinatesAggregateData> getSubAggregateSyncHelper(int employeeId){
        return new SubordinateAggregateSyncHelper(context, employeeId);
    }

    /**
     * Returns false when the listener has already been called with local rows, and true when a
     * server request is in flight and the listener will be called later.
     */
    public boolean getMyDataInRange(Date fromDate, Date toDate, IRequestListener<List<IAggregateData>> listener)
    {
        FromToDateSyncHelper<MyAggregateData> syncHelper = getMySyncHelper();
        TableHelper<MyAggregateData> table = getMyAggregateDatabase();

        // On first use this stores a real clear date, so the before(now) check below is not
        // comparing against the epoch and does not prune at once.
        if (getMyClearDataDate().getTime() == 0)
            resetMyClearDataDate();


        // A cache hit needs the whole request inside the synced window, inclusive at both ends.
        // With a window of 1–31 March, a request for 5–10 March is read locally, while 25 March–5
        // April goes to the server.
        if (!fromDate.before(syncHelper.getFromDate()) &&
                !toDate.after(syncHelper.getToDate())) {
            //MyAggregateData delete
            Date clearDate = getMyClearDataDate();
            Date now = DateTimeHelper.getTodayDate();
            // Pruning happens only on a cache hit whose clear date has passed; resetting the date
            // afterwards stops it from running again until the new date passes.
            if (clearDate.before(now))
            {
                Date clearFrom = MyAggregateData.getDefaultFromDate();
                // Rows older than the default start are deleted only when the request begins after
                // that start. The window start then moves to clearFrom so the window no longer
                // claims the deleted days.
                if (clearFrom.before(fromDate)) {
                    table.delete(null, "date < ?", new String[]{Long.toString(clearFrom.getTime())});
                    getMySyncHelper().setFromDate(clearFrom);
                }
                resetMyClearDataDate();
            }

            // Dates are stored as epoch milliseconds, so both bounds are passed as long strings
            // and compared inclusively.
            List<MyAggregateData> data = table.getList("date >= ? AND date <= ?",
                    new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime())}, null, null);
            // The cast through Object hands the same list to the listener as a
            // List<IAggregateData>; it is unchecked and makes no copy.
            listener.onRequestCompleted((List<IAggregateData>)(Object)data);
            return false;
        }
        else
        {
            // The same helper and table are passed on so the callback extends this window and
            // writes to this table.
            getMyDataFromServer(fromDate, toDate, listener, syncHelper, table);
            return true;
        }
    }

    public static DataSetHelper<WalletDatabase> getHelper(Context context)
    {
        return DataSetHelper.createDataSet(context, WalletDatabase.class);
    }

    /**
     * Both reset methods store DateTimeHelper.getTodayDate(7) as the next clearing point; once
     * that date is before today, the next cache hit prunes.
     */
    public void resetMyClearDataDate() {
        setMyClearDataDate(DateTimeHelper.getTodayDate(7));
    }
    public void resetSubClearDataDate() {
        setSubClearDataDate(DateTimeHelper.getTodayDate(7));
    }

    /**
     * The callback runs when the response arrives. A non-200 status or null data goes to
     * onRequestFailed, with a message built from the status and headers.
     */
    public void getMyDataFromServer(final Date fromDate, final Date toDate, final IRequestListener<List<IAggregateData>> listener, final FromToDateSyncHelper<MyAggregateData> syncHelper, final TableHelper<MyAggregateData> table)
    {
        getWebService().GetMyAggregateData(fromDate, toDate, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header Headers[]) {
                String Message = crystal.webservice.service.ServiceHelper.getMessage(StatusCode, Headers);
                if (StatusCode == 200 && Data != null) {
                    List<MyAggregateData> array = (List<MyAggregateData>) Data;
                    SQLiteDatabase writabledb = null;

                    // Adding one day to toDate lets a range that ends the day before the stored
                    // start still count as adjacent. With the window starting 10 March, a request
                    // for 1–9 March gives 10 March, which is not before 10 March, so the rows are
                    // saved and the start moves to 1 March; a request for 1–8 March is shown but
                    // not saved.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(toDate);
                    calendar.add(Calendar.DATE, 1);

                    Date existingFromDate = syncHelper.getFromDate();
                    // The second condition requires the request to reach further back than the
                    // stored start, so this block only ever extends the window backwards.
                    if (!calendar.getTime().before(syncHelper.getFromDate()) && fromDate.before(existingFromDate)) {
                        try {
                            writabledb = table.getWritableDatabase();
                            for (MyAggregateData aggregate : array)
                                table.insertOrUpdate(writabledb, aggregate);
                            // The window start moves only after every row was written; an
                            // exception is logged and leaves the window unchanged.
                            syncHelper.setFromDate(fromDate);
                        } catch (Exception ex) {
                            Log.e("AggregateDate", "Error saving", ex);
                        } finally {
                            if (writabledb != null)
                                writabledb.close();
                        }
                    }

                    // Mirror check for extending forwards: fromDate plus one day must not be after
                    // the stored end. With the end at 31 March, a request for 30 March–10 April is
                    // saved, but 31 March–10 April gives 1 April and is not saved.
                    calendar.setTime(fromDate);
                    calendar.add(Calendar.DATE, 1);
                    Date existingToDate = syncHelper.getToDate();
                    if (!calendar.getTime().after(existingToDate) && toDate.after(existingToDate)) {
                        writabledb = null;
                        try {
                            writabledb = table.getWritableDatabase();
                            for (MyAggregateData timeLog : array)
                                table.insertOrUpdate(writabledb, timeLog);
                            syncHelper.setToDate(toDate);
                        } catch (Exception ex) {
                            Log.e("AggregateDate", "Error saving", ex);
                        } finally {
                            if (writabledb != null)
                                writabledb.close();
                        }
                    }

                    // Any successful response postpones the next pruning, whether or not rows were
                    // saved.
                    resetMyClearDataDate();

                    // The listener gets the full server result even when neither condition allowed
                    // it to be stored.
                    listener.onRequestCompleted((List<IAggregateData>) (Object) array);
                } else
                    listener.onRequestFailed(Message);
            }
        });

    }

    /**
     * Same flow as getMyDataInRange, except that the delete and the select are both filtered by
     * employeeId, because the subordinate table holds rows for many employees.
     */
    public boolean getSubordinateDataInRange(int employeeId, Date fromDate, Date toDate, IRequestListener<List<IAggregateData>> listener)
    {
        FromToDateSyncHelper<SubordinatesAggregateData> syncHelper = getSubAggregateSyncHelper(employeeId);
        TableHelper<SubordinatesAggregateData>  table = getSubordinatesAggregateDatabase();

        if (getSubClearDataDate().getTime() == 0)
            resetSubClearDataDate();

        if (!fromDate.before(syncHelper.getFromDate()) &&
                !toDate.after(syncHelper.getToDate())) {
            Date clearDate = getSubClearDataDate();
            Date now = DateTimeHelper.getTodayDate();
            if (clearDate.before(now))
            {
                Date clearFrom = SubordinatesAggregateData.getDefaultFromDate();
                if (clearFrom.before(fromDate)) {
                    // Deletes only this employee's old rows, to match the per-employee window that
                    // is moved next.
                    table.delete(null, "date < ? AND employeeId = ?", new String[]{Long.toString(clearFrom.getTime()), Integer.toString(employeeId)});
                    syncHelper.setFromDate(clearFrom);
                }
                resetSubClearDataDate();
            }

            List<SubordinatesAggregateData> data = table.getList("(date >= ? AND date <= ?) AND employeeId=?",
                    new String[]{Long.toString(fromDate.getTime()), Long.toString(toDate.getTime()), Integer.toString(employeeId)}, null, null);
            listener.onRequestCompleted((List<IAggregateData>)(Object)data);
            return false;
        }
        else
        {
            getSubordinateDataFromServer(employeeId, fromDate, toDate, listener, syncHelper, table);
            return true;
        }
    }

    /**
     * Returns up to three rows merged by UNION. The outer query has no ORDER BY, so callers should
     * not rely on row order. Any exception yields an empty list rather than null.
     */
    public List<MyAggregateData> getCardItems(DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db)
    {

        List<MyAggregateData> myList = null;
        // Today's midnight milliseconds are put into the SQL as a literal, so the date = branch
        // matches only rows stored with exactly that value.
        long today = DateTimeHelper.getTodayDate().getTime();
        try
        {
            TableHelper<MyAggregateData> timeAdheranceTable = getMyAggregateDatabase();

            // A day is kept unless both half-day leave flags are set. A first-half leave alone
            // gives hasLeaveFH = 1 and hasLeaveSH = 0, so that day still qualifies.
            SQLiteDatabase sqliteDb = dataSet.getReadableDatabase();
            // last working day before today, today and the next working day
            String commandString = "SELECT * FROM (Select * from MyAggregateData where date < " + today + " AND isHoliday = 0 AND isUnSwipe=0 AND isWeekOff = 0 " +
                    "AND (hasLeaveSH = 0 OR hasLeaveFH = 0) " +
                    "order by date desc limit 1) " +
                    " union " +

                    "SELECT * FROM (Select * from MyAggregateData where date = " + today + " AND isHoliday = 0 AND isUnSwipe=0 AND isWeekOff = 0 " +
                    "AND (hasLeaveSH = 0 OR hasLeaveFH = 0) " +
                    "limit 1) " +
                    " union " +
                    " " +
                    "SELECT * FROM (Select * from MyAggregateData where date > " + today + " AND isHoliday = 0 AND isUnSwipe=0 AND isWeekOff = 0 " +
                    "AND (hasLeaveSH = 0 OR hasLeaveFH = 0) " +
                    "order by date limit 1) ";

            Cursor c = dataSet.rawQuery(sqliteDb, commandString, null);
            myList = timeAdheranceTable.getList(c);
        } catch (Exception ex) {
            return new ArrayList<MyAggregateData>();
        }
        return myList;
    }

    /**
     * Reads through the db passed in by the caller. Leave on either half excludes the day, which
     * is stricter than the rule in getCardItems. Any exception yields an empty list.
     */
    public List<SubordinatesAggregateData> getSubordinatesDeviation(DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db)
    {
        List<SubordinatesAggregateData> myList = null;
        try
        {
            Date date = DateTimeHelper.getTodayDate();

            {
                // today's working-day entries with a late arrival or a missing punch-in
                String selection = "shiftStart IS NOT NULL AND " +
                        "isHoliday = 0 AND " +
                        "isUnSwipe = 0 AND " +
                        "isWeekOff = 0 AND " +
                        "NOT (HasLeaveFH = 1 OR HasLeaveSH = 1) AND " +
                        "(" +
                                "\t\t(DualShift = 0 AND (late IS NOT NULL OR firstInPunch IS NULL)) " +
                                "\t\tOR (DualShift = 1 AND (FHLate IS NOT NULL OR SHLate IS NOT NULL OR FHPIn IS NULL OR SHPIn IS NULL))" +
                                "\t )AND date = "+ date.getTime();

                // For a dual-shift day a late arrival or missing punch-in in either half
                // qualifies, so a first half on time with no second-half punch-in is still listed.
                TableHelper<SubordinatesAggregateData>  table = dataSet.getTableHelper(SubordinatesAggregateData.class);
                myList = table.getList(db, selection, null, null, null);
            }
            }
        catch (Exception ex) {
            return new ArrayList<SubordinatesAggregateData>();
        }
        return myList;
    }

    /**
     * Same window-merge rules as getMyDataFromServer, applied to the employee's own sync helper.
     */
    public void getSubordinateDataFromServer(final int employeeId, final Date fromDate, final Date toDate, final IRequestListener<List<IAggregateData>> listener, final FromToDateSyncHelper<SubordinatesAggregateData> syncHelper, final TableHelper<SubordinatesAggregateData> table)
    {
        getWebService().GetSubordinatesAggregateData(employeeId, fromDate, toDate, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header Headers[]) {
                String Message = crystal.webservice.service.ServiceHelper.getMessage(StatusCode, Headers);
                if (StatusCode == 200 && Data != null) {
                    List<SubordinatesAggregateData> array = (List<SubordinatesAggregateData>) Data;
                    SQLiteDatabase writabledb = null;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(toDate);
                    calendar.add(Calendar.DATE, 1);

                    Date existingFromDate = syncHelper.getFromDate();
                    if (!calendar.getTime().before(syncHelper.getFromDate()) && fromDate.before(existingFromDate)) {
                        try {
                            writabledb = table.getWritableDatabase();
                            for (SubordinatesAggregateData subOrd : array)
                                table.insertOrUpdate(writabledb, subOrd);
                            syncHelper.setFromDate(fromDate);
                        } catch (Exception ex) {
                            Log.e("Sub-AggregateDate", "Error saving", ex);
                        } finally {
                            if (writabledb != null)
                                writabledb.close();
                        }
                    }

                    calendar.setTime(fromDate);
                    calendar.add(Calendar.DATE, 1);
                    Date existingToDate = syncHelper.getToDate();
                    if (!calendar.getTime().after(existingToDate) && toDate.after(existingToDate)) {
                        writabledb = null;
                        try {
                            writabledb = table.getWritableDatabase();
                            for (SubordinatesAggregateData timeLog : array)
                                table.insertOrUpdate(writabledb, timeLog);
                            syncHelper.setToDate(toDate);
                        } catch (Exception ex) {
                            Log.e("Sub-AggregateDate", "Error saving", ex);
                        } finally {
                            if (writabledb != null)
                                writabledb.close();
                        }
                    }

                    resetSubClearDataDate();
                    // Every returned row is stored, but the listener gets only rows whose
                    // employeeId equals the one requested. If the server returns rows for
                    // employees 5 and 7 when 5 was asked for, only the rows for 5 are passed on.
                    List<IAggregateData> newArray = new ArrayList<IAggregateData>();
                    for (SubordinatesAggregateData o : array)
                        if (o.getEmployeeId() == employeeId)
                            newArray.add(o);
                    listener.onRequestCompleted(newArray);
                } else
                    listener.onRequestFailed(Message);
            }});
    }

    /**
     * Nothing here reads or writes the local tables, so every call goes to the server and returns
     * true.
     */
    public boolean getHRDataInRange(int EmployeeId, Date fromDate, Date toDate, IRequestListener<List<IAggregateData>> listener)
    {
        getHRDataFromServer(EmployeeId, fromDate, toDate, listener);
        return true;
    }

    public void getHRDataFromServer(int EmployeeId, final Date fromDate, final Date toDate, final IRequestListener<List<IAggregateData>> listener)
    {
        getWebService().GetAggregateData(fromDate, toDate, EmployeeId, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header Headers[]) {
                String Message = crystal.webservice.service.ServiceHelper.getMessage(StatusCode, Headers);
                if (StatusCode == 200 && Data != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(toDate);
                    calendar.add(Calendar.DATE, 1);

                    // The server result is passed straight to the listener and is not stored.
                    List<IAggregateData> array = (List<IAggregateData>) Data;

                    listener.onRequestCompleted(array);
                } else
                    listener.onRequestFailed(Message);
            }});
    }

    /**
     * Reads only rows whose date equals today's midnight value and answers synchronously, so it
     * always returns false.
     */
    public boolean getTodaySubordinatesAggregateList(IRequestListener<List<SubordinatesAggregateData>> listener)
    {
        TableHelper<SubordinatesAggregateData> table = getSubordinatesAggregateDatabase();
        Date today = DateTimeHelper.getTodayDate();
        List<SubordinatesAggregateData> data = table.getList("date = ?", new String[]{String.valueOf(today.getTime())}, null, null);
        listener.onRequestCompleted(data);
        return false;
    }

    /**
     * Groups the subordinate rows by date and returns the newest date before today that qualifies.
     * A date qualifies when some row is not a week off and some row is not a holiday, or when the
     * lowest non-null firstInPunch is positive. Returns null when no date matches and when the
     * query throws. The cursor and database are closed on every path.
     */
    public Date getSubLastWorkingDate()
    {
        long today = DateTimeHelper.getTodayDate().getTime();
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            DataSetHelper<WalletDatabase> dataSet = DataSetHelper.createDataSet(context, WalletDatabase.class);
            db = dataSet.getReadableDatabase();
            // latest day before today that was a working day or had a punch-in
            String query = "Select date from SubAggregateData where date < " + today + " group by date having (min(isWeekOff) = 0 and MIN(isHoliday) = 0) or min(firstInPunch) > 0 order by date desc limit 1";

            c = dataSet.rawQuery(db, query, null);
            if (c.moveToNext())
            {
                Date ret = new Date(c.getLong(c.getColumnIndex("date")));
                return ret;
            }
        }
        catch (Exception ex) {
        }
        finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return null;
    }

    /**
     * load() asks EmployeeService for the subordinate list. The callback intersects all of their
     * synced windows, and loadAggregateData answers from the table when fromDate lies inside that
     * intersection, or else fetches that single day from the server.
     */
    public class LoadTeamEffectiveHourHelper implements IRequestListener<List<MySubordinates>>
    {
        private IRequestListener<List<SubordinatesAggregateData>> listener;
        private Date fromDate;
        /**
         * Set only when a server fetch starts. load() ORs it in, so it affects the return value
         * only if the subordinate list arrives before getMySubordinates returns.
         */
        private boolean retAggregate;
        public LoadTeamEffectiveHourHelper(Date fromDate, IRequestListener<List<SubordinatesAggregateData>> listener)
        {
            this.fromDate = fromDate;
            this.listener = listener;
        }

        @Override
        public void onRequestFailed(String message) {
            listener.onRequestFailed(message);
        }

        @Override
        public void onRequestCompleted(List<MySubordinates> data) {
            // The intersection starts at the epoch and at now, so it never reaches past the
            // current time. Windows 1–31 March and 5 March–20 April, with now on 15 April, give
            // 5–31 March. An empty subordinate list leaves epoch to now, so any past day is read
            // locally.
            Date maxFromDate = new Date(0);
            Date minToDate = new Date();

            for (MySubordinates mySubordinates : data)
            {
                FromToDateSyncHelper<SubordinatesAggregateData> syncHelper = getSubAggregateSyncHelper(mySubordinates.getEmployeeId());
                if (maxFromDate.before(syncHelper.getFromDate()))
                    maxFromDate = syncHelper.getFromDate();
                if (minToDate.after(syncHelper.getToDate()))
                    minToDate = syncHelper.getToDate();
            }

            loadAggregateData(maxFromDate, minToDate);
        }

        public boolean load()
        {
            EmployeeService employeeService = new EmployeeService(context);
            boolean ret = employeeService.getMySubordinates(false, this);
            return ret || retAggregate;
        }

        private void loadAggregateData(Date maxFromDate, Date minToDate)
        {
            if (!fromDate.before(maxFromDate) &&
                    !fromDate.after(minToDate)) {
                TableHelper<SubordinatesAggregateData> table = getSubordinatesAggregateDatabase();
                List<SubordinatesAggregateData> data = table.getList("date = ?",
                        new String[]{String.valueOf(fromDate.getTime())}, null, null);
                listener.onRequestCompleted(data);
            }
            else
            {
                // Passes -1 as the employee id for a one-day range; the rows returned are passed
                // on without being stored.
                getWebService().GetSubordinatesAggregateData(-1, fromDate, fromDate, new RequestCompletedListener() {
                    @Override
                    public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header Headers[]) {
                        String Message = crystal.webservice.service.ServiceHelper.getMessage(StatusCode, Headers);
                        if (StatusCode == 200 && Data != null) {
                            List<SubordinatesAggregateData> array = (List<SubordinatesAggregateData>) Data;
                            listener.onRequestCompleted(array);
                        } else
                            listener.onRequestFailed(Message);
                    }});
                retAggregate = true;
            }
        }
    }

    /**
     * Returns true when the answer will come asynchronously, either from the subordinate lookup or
     * from the aggregate fetch.
     */
    public boolean getTodayTeamEffectiveHrList(Date fromDate, IRequestListener<List<SubordinatesAggregateData>> listener)
    {
        return (new LoadTeamEffectiveHourHelper(fromDate, listener)).load();
    }

    /**
     * Finds the row whose punch window contains the current instant, inclusive at both ends, with
     * date passed as the ordering. Errors are logged and give null, and the database is closed in
     * every case.
     */
    public MyAggregateData getCurrentShift()
    {
        Date now = new Date();
        SQLiteDatabase db = null;
        TableHelper<MyAggregateData> table = getMyAggregateDatabase();
        try {
            db = table.getReadableDatabase();
            String nowString = String.valueOf(now.getTime());
            MyAggregateData item = table.getItem(db, " ? >= shiftPunchIn AND ? <= shiftPunchOut ", new String[]{nowString, nowString}, "date");
            return item;
        }
        catch (Exception ex) {
            Log.e("Error", "Error", ex);
            return null;
        }
        finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Ordering by shiftStart over rows that start after now selects the soonest upcoming shift.
     * Errors are logged and give null.
     */
    public MyAggregateData getNextShift()
    {
        Date now = new Date();
        SQLiteDatabase db = null;
        TableHelper<MyAggregateData> table = getMyAggregateDatabase();
        try {
            db = table.getReadableDatabase();
            String nowString = String.valueOf(now.getTime());
            MyAggregateData item = table.getItem(db, "shiftStart > ?", new String[]{nowString}, "shiftStart");
            return item;
        }
        catch (Exception ex) {
            Log.e("Error", "Error", ex);
            return null;
        }
        finally {
            if (db != null)
                db.close();
        }
    }
}
