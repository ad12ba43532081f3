/*
 * Syncs the caller's leave requests from the "SyncMyLeaveRequests" method of LeaveService, and
 * after each sync it shows comp-off notifications.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.service.web.LeaveService;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.webservice.service.FromDateSyncHelper;

import org.apache.http.Header;

public class MyLeaveSyncHelper extends FromDateSyncHelper<MyLeaveRequest>
{


    public MyLeaveSyncHelper(Context context)
    {
        super(context, LeaveService.class, "SyncMyLeaveRequests", MyLeaveRequest.class);
    }

    @Override
    public void onSync(IDatabaseHelper<MyLeaveRequest> database, SQLiteDatabase db, Object data, Header[] headers)
    {
        // The base class handles the synced data first, so the notification check below runs after
        // that step.
        super.onSync(database, db, data, headers);
        MyLeaveRequest.showCompoffNotifications(getContext());

    }
}
