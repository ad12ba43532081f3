/*
 * Shows the signed-in user's excess stay calendar using a single aggregate data service created in
 * onCreate. That service provides refresh, last-sync and paged data. A tap opens the time log
 * dialog only for days that have both a first in-punch and an excess stay value.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.content.Context;
import android.os.Bundle;

import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractExcessStayFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class MineExcessStayFragment extends AbstractExcessStayFragment {
	private AggregateDataService service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// Refresh syncs only the user's aggregate data.
		return new SyncTask[]{service.getMySyncHelper().getSyncTask(context, sync, false)};
	}

	@Override
	protected Date getLastSyncDate() {
		return service.getMyLastSync();
	}

	@Override
	public void onDateClicked(Date date) {
		// The record comes from the calendar's cache, so a day that is not loaded yields null and
		// the tap is ignored.
		IAggregateData attendance = (IAggregateData) calendarView
				.getCache(date);
		if (attendance != null) {
			// Both checks must pass; a punched day without excess stay, or excess stay without a
			// punch, opens nothing.
			if (attendance.getFirstInPunch() != null) {
				if (attendance.getExcessStay() != null) {
					showTimeLogDialog(attendance);
				}
			}
		}
	}

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
		return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), data);
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate) {
		return service.getMyDataInRange(fromDate, toDate, this);
	}

}
