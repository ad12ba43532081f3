/*
 * Shows the signed-in user's early-going calendar and handles taps on days with early-going data.
 * onCreate builds the services and reads the deviation request mode from the Login singleton when
 * it exists; refresh, last-sync and paging use them. onDateClicked uses early returns. A recorded
 * deviation shows details, an eligible EMPLOYEE deviation opens a request dialog, and every other
 * case ends in one shared check that passes only early-going days to the base handling.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.content.Context;
import android.os.Bundle;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractAddEditDeviationRequestDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayDeviationDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractEarlyGoingFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class MineEarlyGoingFragment extends AbstractEarlyGoingFragment {
	private AggregateDataService aggService;
	private DRequestTypeEnum deviationRequest;
	private DeviationService devService;
	private TimeLogService timeLogService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Login login = Login.getSingleton();
		if (login != null) {
			timeLogService = new TimeLogService(getActivity());
			aggService = new AggregateDataService(getActivity());
			devService = new DeviationService(getActivity());
			deviationRequest = login.getdRequestStatus();
		}
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// Refresh syncs the user's aggregate data, deviation requests and time logs together.
		return new SyncTask[] {
				aggService.getMySyncHelper().getSyncTask(context, sync, false),
				devService.getMyDeviationRequestSyncHelper().getSyncTask(context, sync, false),
				timeLogService.getSyncHelper().getSyncTask(context, sync, false)};
	}

	@Override
	public void onDateClicked(Date date) {
		IAggregateData earlyGoing = (IAggregateData) calendarView.getCache(date);
		// Yesterday is the latest date that may still get a new deviation request.
		Date yesterDay = DateTimeHelper.getTodayDate(-1);
		if (earlyGoing != null) {
			if (deviationRequest != DRequestTypeEnum.NO) {
				// A recorded deviation type always wins and stops further handling.
				if (earlyGoing.getdType() != null && earlyGoing.getdType().length() > 0) {
					showDeviationDetails(earlyGoing);
					return;
				} else if (deviationRequest == DRequestTypeEnum.EMPLOYEE) {
					// Besides a deviation, the day must itself carry an early-going value, be on
					// or before yesterday and not be completed. For example, a late arrival with
					// no early-going value never opens the request dialog here.
					if (earlyGoing.hasDeviation() && earlyGoing.getEarlyGoing() != null
							&& !date.after(yesterDay)
							&& !earlyGoing.isvCompleted()) {
						showDeviationRequestDialog(earlyGoing);
						return;
					}
				}
			}
			// Every path that did not return above ends here, whatever the mode. A day reaches the
			// base handling only when it has an early-going value.
			if (earlyGoing.getEarlyGoing() != null){
				showSuperOnDateClicked(date);
			}
		}
	}

	/**
	 * Declared by the base early-going fragment, and overridden here to forward to the base
	 * onDateClicked.
	 */
	@Override
	public void showSuperOnDateClicked(Date date) {
		super.onDateClicked(date);
	}

	@Override
	protected Date getLastSyncDate() {
		return aggService.getMyLastSync();
	}

	@Override
	protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(IAggregateData data) {
		return new AbstractAddEditDeviationRequestDialog.DeviationRequestDialog(getActivity(), data);
	}

	@Override
	protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData data) {
		return new AbstractDayDeviationDialog.MyDayDeviationRequestDialog(getActivity(), data);
	}

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
		return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), data);
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate) {
		// Loads the visible range of records through the aggregate service, with this fragment as
		// the receiver.
		return aggService.getMyDataInRange(fromDate, toDate, this);
	}

}
