/*
 * Shows the signed-in user's deviation calendar and routes a tap on a day to deviation details, a
 * deviation request dialog or the base fragment's handling. onCreate fills the mode and services
 * from the Login singleton only when one exists; refresh, last-sync and paging use those services.
 * The tap rules match the attendance view except for the fallback. Outside the EMPLOYEE request
 * path, the base handling runs without checking for a first in-punch.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractAddEditDeviationRequestDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayDeviationDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDeviationFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class MineDeviationFragment extends AbstractDeviationFragment {
	private AggregateDataService aggService;
	/**
	 * Deviation request mode read from the login in onCreate; NO skips all deviation-specific
	 * handling.
	 */
	private DRequestTypeEnum deviationRequest;
	private DeviationService devService;
	private TimeLogService timeLogService;
	private Drawable drawableStripe;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Login login = Login.getSingleton();
		if (login != null) {
			deviationRequest = login.getdRequestStatus();
			aggService = new AggregateDataService(getActivity());
			devService = new DeviationService(getActivity());
			timeLogService = new TimeLogService(getActivity());
			drawableStripe = getResources().getDrawable(R.drawable.stripe);
		}
	}
	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// Refreshing syncs aggregate data, the user's deviation requests and time logs as three
		// separate tasks.
		return new SyncTask[]{
				aggService.getMySyncHelper().getSyncTask(context, sync, false),
				devService.getMyDeviationRequestSyncHelper().getSyncTask(context, sync, false),
				timeLogService.getSyncHelper().getSyncTask(context, sync, false)};
	}
	@Override
	protected Date getLastSyncDate() {
		return aggService.getMyLastSync();
	}
	@Override
	public void onDateClicked(Date date) {
		// The cutoff for new requests is yesterday; dates after it never open the request dialog.
		Date yesterDay = DateTimeHelper.getTodayDate(-1);
		IAggregateData attendance = (IAggregateData) calendarView
				.getCache(date);
		if (attendance != null) {
			if (deviationRequest != DRequestTypeEnum.NO) {
				// A recorded deviation type takes priority over everything else and opens the
				// details view.
				if (attendance.getdType() != null
						&& attendance.getdType().length() > 0) {
					showDeviationDetails(attendance);
				} else {
					if (deviationRequest == DRequestTypeEnum.EMPLOYEE) {
						// A request is offered only for a deviation on or before yesterday that is
						// not completed.
						if (attendance.hasDeviation() && !date.after(yesterDay)
								&& !attendance.isvCompleted()) {
							showDeviationRequestDialog(attendance);
						} else if (attendance != null
								&& attendance != NULL_VALUE
								&& attendance.getFirstInPunch() != null) {
							showSuperOnDateClicked(date);
						}
					} else {
						// Non-EMPLOYEE modes other than NO pass every day without a recorded
						// deviation type to the base handling, punched or not.
						showSuperOnDateClicked(date);
					}
				}
			} else {
				// Mode NO sends every cached day straight to the base handling.
				showSuperOnDateClicked(date);
			}
		}
	}
	@Override
	protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(
			IAggregateData data) {
		return new AbstractAddEditDeviationRequestDialog.DeviationRequestDialog(getActivity(), data);
	}
	@Override
	protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData data) {
		return new AbstractDayDeviationDialog.MyDayDeviationRequestDialog(getActivity(), data);
	}
	/**
	 * Lets the tap logic call the base onDateClicked that this class overrides.
	 */
	public void showSuperOnDateClicked(Date date) {
		super.onDateClicked(date);
	}
	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
		return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), data);
	}
	@Override
	protected boolean loadPageData(Date fromDate, Date toDate) {
		return aggService.getMyDataInRange(fromDate, toDate, this);
	}
	
}
