/*
 * Syncs subordinate leave requests through LeaveService using the from-date sync base. After the
 * base onSync has finished, it calls SubordinatesLeaveRequest.showCompoffNotifications, so that
 * call comes after the base processing of the received data.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.service.web.LeaveService;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.webservice.service.FromDateSyncHelper;

import org.apache.http.Header;

public class SubordinateLeaveSyncHelper extends
		FromDateSyncHelper<SubordinatesLeaveRequest> {

	public SubordinateLeaveSyncHelper(Context context) {
		super(context, LeaveService.class, "SyncSubordinatesLeaveRequest",
				SubordinatesLeaveRequest.class);
	}

	@Override
	public void onSync(IDatabaseHelper<SubordinatesLeaveRequest> database,
			SQLiteDatabase db, Object data, Header[] headers) {
		super.onSync(database, db, data, headers);
		SubordinatesLeaveRequest.showCompoffNotifications(getContext());
	}

}
