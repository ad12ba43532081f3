/*
 * Shows the signed-in user's effective hours calendar by backing the base fragment with one
 * aggregate data service. That service is created unconditionally in onCreate and then supplies
 * the refresh task, the last-sync date and each page of data. Tapped days open the user's own time
 * log dialog.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.content.Context;
import android.os.Bundle;

import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractEffectiveHoursFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class MineEffectiveHoursFragment extends AbstractEffectiveHoursFragment {
	private AggregateDataService service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// Only aggregate data is refreshed here, since this view shows no deviations or time logs
		// of its own.
		return new SyncTask[]{service.getMySyncHelper().getSyncTask(context, sync, false)};
	}

	@Override
	protected Date getLastSyncDate() {
		return service.getMyLastSync();
	}

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
		return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), data);
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate) {
		// Each page's date range is fetched from the user's aggregate data, with this fragment
		// receiving the result.
		return service.getMyDataInRange(fromDate, toDate, this);
	}

}
