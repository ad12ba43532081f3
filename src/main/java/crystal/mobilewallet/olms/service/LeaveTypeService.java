/*
 * Reads leave types from a local WalletDatabase table and exposes a SyncHelper that fetches them
 * through the "SyncLeaveTypes" method of LeaveService. The table helper is created once per
 * instance and then reused by every query. Lookups by id accept an optional open database, falling
 * back to the helper's own connection when none is given.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.service.web.LeaveService;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncHelper;

import java.util.Date;
import java.util.List;

public class LeaveTypeService
{
    private Context context;

    public LeaveTypeService(Context context)
    {
        this.context = context;
    }

    public Date getLastSync()
    {
        return getSyncHelper().getLastSync();
    }

    /**
     * Created lazily by getDatabase and reused, so every query on this instance goes through the
     * same helper.
     */
    private TableHelper<LeaveType> tableHelper;

    public TableHelper<LeaveType> getDatabase()
    {
        if (tableHelper == null)
        {
            tableHelper = DataSetHelper.getTableHelper(context, WalletDatabase.class, LeaveType.class);
        }
        return tableHelper;
    }

    public SyncHelper<LeaveType> getSyncHelper()
    {
        return new SyncHelper<LeaveType>(context, LeaveService.class, "SyncLeaveTypes", LeaveType.class);
    }

    /**
     * Answers from the local table only, calling the listener before returning. The false result
     * means no server request was started. Only rows with hidden = 0 and hasOpening = 1 are
     * returned.
     */
    public boolean getLeaveTypes(boolean includeHidden, final IRequestListener<List<LeaveType>> listener)
    {
        List<LeaveType> data = getDatabase().getList("hidden = 0 AND hasOpening = 1", null, null, null);
        listener.onRequestCompleted(data);
        return false;
    }

    public List<LeaveType> getLeaveTypes()
    {
        List<LeaveType> data = getDatabase().getList("hidden = 0", null, null, null);
        return data;
    }
    public LeaveType getLeaveType(SQLiteDatabase db, int id)
    {
        TableHelper<LeaveType> table = getDatabase();
        return getLeaveType(table, db, id);
    }

    /**
     * With no database, the helper runs the query on its own connection and exceptions propagate.
     * With a database, exceptions are logged and null is returned. Otherwise the first row whose
     * _id matches is returned, or null if there is none.
     */
    public LeaveType getLeaveType(TableHelper<LeaveType> table, SQLiteDatabase db, int id)
    {
        LeaveType LType = null;
        List<LeaveType> data;
        if (db == null)
        {
            data = table.getList("_id = ?", new String[] { Integer.toString(id) }, null, null);
        }
        else
        {
            try
            {
                data = table.getList(db, "_id = ?", new String[] { Integer.toString(id) }, null, null);
            }
            catch (Exception ex)
            {
                Log.e("LeaveTypeService", "getLeaveType", ex);
                return LType;
            }
        }
        LType = data.size() > 0 ? data.get(0) : null;
        return LType;
    }
}
