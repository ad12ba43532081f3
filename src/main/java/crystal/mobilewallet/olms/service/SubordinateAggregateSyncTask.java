/*
 * Expands a subordinate-wide sync into one task per subordinate. doSync requests the subordinate
 * list with this task as listener. When the list arrives, each employee gets its own
 * SubordinateAggregateSyncHelper task, queued on the shared callback before this task reports
 * completion. A failed list request stops the whole sync.
 */
package crystal.mobilewallet.olms.service;

import android.content.Context;
import android.text.format.DateUtils;

import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.service.EmployeeService;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.ISyncCallBack;
import crystal.webservice.service.SyncHelper;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class SubordinateAggregateSyncTask extends
		SyncHelper.SyncTask<SubordinatesAggregateData> implements
		IRequestListener<List<MySubordinates>> {

	private boolean gcm;

	public SubordinateAggregateSyncTask(Context context, ISyncCallBack callback,
			boolean checkExpiry, SyncHelper<SubordinatesAggregateData> helper,
			boolean gcm) {
		super(context, callback, checkExpiry, helper);
		this.gcm = gcm;
	}

	@Override
	public boolean doSync() {
		EmployeeService empService = new EmployeeService(service);
		empService.getMySubordinates(false, this);
		// Returns at once; the task actually ends later, in onRequestCompleted or onRequestFailed.
		return true;
	}

	@Override
	public long getSyncAgainIn() {
		// 5 × 60,000 gives 300,000 ms.
		return 5 * DateUtils.MINUTE_IN_MILLIS;
	}

	@Override
	public String getSyncID() {
		return "SyncSubordinatesAggregateData";
	}

	@Override
	public void onRequestCompleted(List<MySubordinates> data) {
		List<SyncTask> Tasks = new ArrayList<SyncTask>();
		// Child tasks get the same callback, expiry setting and gcm flag. An empty list queues no
		// tasks but still completes this one.
		for (MySubordinates mySubordinates : data) {
			Tasks.add(new SubordinateAggregateSyncHelper(service,
					mySubordinates.getEmployeeId(), gcm).getSyncTask(service,
					callback, checkExpiry));
		}
		callback.addAllTask(Tasks);
		taskCompleted();
	}

	@Override
	public void onRequestFailed(String message) {
		callback.stopSync();
	}

}
