/*
 * Shows the signed-in user's own attendance calendar and decides what a tap on a day opens.
 * onCreate reads the deviation request mode from the Login singleton and builds the aggregate,
 * deviation and time log services, but only when that singleton exists; the refresh, last-sync and
 * paging overrides all rely on those services. onDateClicked looks up the tapped day's cached
 * aggregate record. Depending on the mode and that record, it opens deviation details, a deviation
 * request dialog or the base fragment's own day handling.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractAddEditDeviationRequestDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractAttendanceFragment;
import crystal.mobilewallet.olms.fragment.base.AbstractDayDeviationDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class MineAttendanceFragment extends AbstractAttendanceFragment {
	private AggregateDataService aggService;
	/**
	 * Deviation request mode taken from the login: NO turns off all deviation handling on tap, and
	 * EMPLOYEE lets the user raise a request for a day.
	 */
	private DRequestTypeEnum deviationRequest;
	private DeviationService devService;
	private TimeLogService timeLogService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Login login = Login.getSingleton();
		if (login != null) {
			timeLogService = new TimeLogService(getActivity());
			deviationRequest = login.getdRequestStatus();
			aggService = new AggregateDataService(getActivity());
			devService = new DeviationService(getActivity());
		}
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// A refresh runs three sync tasks: the user's aggregate data, the user's deviation
		// requests and the time logs.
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
		// The day before today; a date after it, such as today or a future day, can never get a
		// new request dialog.
		Date yesterDay = DateTimeHelper.getTodayDate(-1);
		IAggregateData attendance = (IAggregateData) calendarView
				.getCache(date);
		if (attendance != null) {
			if (deviationRequest != DRequestTypeEnum.NO) {
				// A non-empty deviation type means a deviation is already recorded for the day, so
				// its details are shown instead of offering a new request.
				if (attendance.getdType() != null
						&& attendance.getdType().length() > 0) {
					showDeviationDetails(attendance);
				} else {
					if (deviationRequest == DRequestTypeEnum.EMPLOYEE) {
						// A request dialog needs a deviation, a date on or before yesterday, and a
						// record that is not yet marked completed. For example, yesterday with a
						// deviation and isvCompleted false opens the dialog, while today with the
						// same record falls through to the punch check.
						if (attendance.hasDeviation() && !date.after(yesterDay)
								&& !attendance.isvCompleted()) {
							showDeviationRequestDialog(attendance);
						} else if (attendance.getFirstInPunch() != null) {
							showSuperOnDateClicked(date);
						}
					} else if (attendance.getFirstInPunch() != null) {
						showSuperOnDateClicked(date);
					}
				}
			} else if (attendance.getFirstInPunch() != null) {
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
	
	@SuppressWarnings("unused")
	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Gives the branches above a way to reach the base class's onDateClicked, which this class
	 * overrides.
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
		// The date range is handed to the service, with this fragment passed along as the
		// receiver.
		return aggService.getMyDataInRange(fromDate, toDate, this);
	}
	

}
