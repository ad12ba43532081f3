/*
 * Shows late arrivals for one subordinate by filling in the data hooks of AbstractLateFragment.
 * Paging and the last sync date come from AggregateDataService, keyed by the subordinate's
 * employee id. A refresh syncs both that aggregate data and the deviation requests. A date tap
 * leads to deviation details, a deviation request dialog or the base handler. onCreate sets the
 * services and the subordinate before any other hook reads them.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractLateFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class SubordinateLateFragment extends AbstractLateFragment {
	private AggregateDataService aggService;
	private DeviationService devService;
	private MySubordinates subordinate;
	public static final String SUBORDINATE = "Subordinate";
	/**
	 * Controls which deviation paths a date tap may take; it is null when there was no login,
	 * which counts as not NO, so details can still open but the request dialog cannot.
	 */
	private DRequestTypeEnum deviationRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aggService = new AggregateDataService(getActivity());
		devService = new DeviationService(getActivity());
		subordinate = (MySubordinates) getArguments().getSerializable(SUBORDINATE);
		Login login = Login.getSingleton();	
		// The request mode is set only when a login exists. Otherwise it stays null.
		if(login != null) {
			deviationRequest = login.getdRequestStatus();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  super.onCreateView(inflater, container, savedInstanceState);
		showEmployeeName(subordinate.getEmployeeName());
		return view;
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// Both tasks run on refresh: the subordinate's aggregate data and the deviation requests.
		return new SyncTask[] { aggService.getSubAggregateSyncHelper(subordinate.getEmployeeId()).getSyncTask(context, sync, false), devService.getSubDeviationRequestSyncHelper().getSyncTask(context, sync, false) };
	}
	
	@Override
	protected Date getLastSyncDate() {
		return aggService.getSubordinateLastSync( subordinate.getEmployeeId());
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate) {
		return aggService.getSubordinateDataInRange(subordinate.getEmployeeId(), fromDate, toDate, this);
	}

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
		return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getEmployeeId(), data);
	}

	@Override
	public void onDateClicked(Date date) {
		// Returns null when nothing is cached for that date, and then the tap does nothing.
		IAggregateData late = (IAggregateData) calendarView.getCache(date);
		// Used so a request can only be raised for yesterday or earlier, never for today or later.
		Date yesterDay = DateTimeHelper.getTodayDate(-1);
		if(late != null) {
			if(deviationRequest != DRequestTypeEnum.NO) {
				// A record that already has a non-empty deviation type and a late value shows its
				// details in any mode other than NO.
				if(late.getdType() != null && late.getLate() != null && late.getdType().length() > 0) {
					showDeviationDetails(late);
					return;
				} else if(deviationRequest == DRequestTypeEnum.MANAGER && late.hasDeviation() && late.getLate() != null && !date.after(yesterDay) && !late.isvCompleted()) {
					showDeviationRequestDialog(late);
					return;
				}
			}
			// This path also covers the NO mode; dates without a late value are ignored.
			if(late.getLate() != null)
				showSuperOnDateClicked(date); 
		}
	}

	@Override
	public void showSuperOnDateClicked(Date date) {
		super.onDateClicked(date);
	}
	
	/**
	 * Stores the subordinate under SUBORDINATE, the key onCreate reads.
	 */
	public static SubordinateLateFragment createfragment(MySubordinates selectedEmployee) {
		SubordinateLateFragment fragment = new SubordinateLateFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(SUBORDINATE, selectedEmployee);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void refresh() {
		// Reuses the same refresh path as the refresh button.
		onRefreshClicked();
	}
}
