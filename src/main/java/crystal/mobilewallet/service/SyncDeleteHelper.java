/*
 * Applies deletions reported by the server to the local wallet database during sync. It hooks into
 * the generic SyncHelper framework through the "SyncDelete" operation of CommonService, with
 * DeleteEntry as the record type. getServiceHelper supplies the nested helper whose storeData
 * receives the downloaded entry list and removes the matching local rows. createRequest supplies a
 * request bean carrying a FirstSync flag taken from ManualSync.
 */
package crystal.mobilewallet.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.beans.DeleteEntry;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.service.web.CommonService;
import crystal.util.HeaderUtil;
import crystal.util.sqlite.DataSetHelper;
import crystal.webservice.service.ISyncServiceHelper;
import crystal.webservice.service.SyncHelper;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class SyncDeleteHelper extends SyncHelper<DeleteEntry>
{
	public SyncDeleteHelper(Context context) 
	{
		super(context, CommonService.class, "SyncDelete", DeleteEntry.class);
	}

	@Override
	public ISyncServiceHelper<DeleteEntry> getServiceHelper()
	{
		return new SyncServiceHelper(this);
	}
	
	/**
	 * The nested class has the same simple name as the library base class, so the superclass is
	 * written fully qualified.
	 */
	private static class SyncServiceHelper extends crystal.webservice.service.SyncServiceHelper<DeleteEntry>
	{
		public SyncServiceHelper(SyncDeleteHelper syncHelper)
		{
			super(syncHelper);
		}
		
		@Override
		protected void storeData(Object Data, Header[] Headers)
		{
			DataSetHelper<WalletDatabase> database = null;
			SQLiteDatabase db = null;
			@SuppressWarnings("unchecked")
			List<DeleteEntry> entries = (List<DeleteEntry>) Data; 
			// The sync date comes from the response headers; when it is missing the epoch (new
			// Date(0)) is used, so the stored date is never null.
			Date SyncDate = HeaderUtil.getSyncDate(Headers);
			if(SyncDate == null)
				SyncDate = new Date(0);
			try
			{
				database = WalletDatabase.getHelper(getContext());
				db = database.getWritableDatabase();
				// Each entry is tested against every table name with independent ifs; a table name
				// matching none of them is skipped without error.
				for(DeleteEntry object : entries)
				{
					if(object.getTableName().equals("TimeLogMachine"))
						db.delete("MyTimeLog", "_id = ?", new String[]{String.valueOf(object.getEntryId())});
					
					// An entry of this type removes the id from both the own and the subordinate
					// permission tables.
					if(object.getTableName().equals("PODUPEntry"))
					{
						db.delete("MyPermissionOnDuty", "_id = ?", new String[]{String.valueOf(object.getEntryId())});
						db.delete("SubPermissionOnDuty", "_id = ?", new String[]{String.valueOf(object.getEntryId())});
					}
					
					if(object.getTableName().equals("OverTimeEntry"))
						db.delete("MyOverTime", "_id = ?", new String[]{String.valueOf(object.getEntryId())});
					
					if(object.getTableName().equals("LeaveEntry"))
					{
						db.delete("MyLeaveRequest", "_id = ?", new String[]{String.valueOf(object.getEntryId())});
						db.delete("SubLeaveRequest", "_id = ?", new String[]{String.valueOf(object.getEntryId())});
					}
					// For this entry type only the subordinate leave copy is removed, not
					// MyLeaveRequest.
					if(object.getTableName().equals("LeaveTrailerDetails"))
						db.delete("SubLeaveRequest", "_id = ?", new String[]{String.valueOf(object.getEntryId())});
					
					// Here the entry id is an employee id. For example, an id of 42 deletes rows
					// with employeeId 42 from the three subordinate tables, then the row with _id
					// 42 from MySubordinates.
					if(object.getTableName().equals("ChangeManager") || object.getTableName().equals("AssociateResigned"))
					{
						db.delete("SubLeaveRequest", "employeeId = ?", new String[]{String.valueOf(object.getEntryId())});
						db.delete("SubPermissionOnDuty", "employeeId = ?", new String[]{String.valueOf(object.getEntryId())});
						db.delete("SubAggregateData", "employeeId = ?", new String[]{String.valueOf(object.getEntryId())});
						db.delete("MySubordinates", "_id = ?", new String[]{String.valueOf(object.getEntryId())});
					}
				}
				// This line is reached only if every delete succeeded; no transaction is used, so
				// deletes applied before an exception stay applied.
				syncHelper.setSyncDate(SyncDate);
			}
			catch (Exception e) 
			{
				// failure leaves the sync date unchanged
			}
			finally
			{
				// Both handles are null-checked because getHelper or getWritableDatabase can throw
				// before assignment; the database is closed before the helper that opened it.
				if(db != null)
					db.close();
				if(database != null)
					database.close();
			}
		}
	}
	/**
	 * Inner request bean; FirstSync is computed once at construction and is true while ManualSync
	 * reports that the first sync for this context is not done.
	 */
	public class Request extends SyncHelper.SyncRequestBean 
	{
		public boolean FirstSync = false;
		public Request(SyncHelper<DeleteEntry> helper)
		{
			super(helper);
			FirstSync = !ManualSync.firstSyncDone(helper.getContext());
		}
	}
	

	/**
	 * Returns the Request bean above, so each delete sync request carries the FirstSync flag.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public SyncHelper.SyncRequestBean createRequest() 
	{
		return new Request(this);
	}
}
