/*
 * Shows the shift calendar for one subordinate by connecting AbstractShiftFragment to
 * AggregateDataService, keyed by the subordinate's employee id. A refresh runs only the
 * subordinate aggregate sync, paging loads a date range from the service, and the last sync date
 * comes from the same service. onCreate reads the argument and creates the service, and the view
 * and data hooks then rely on both.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractShiftFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class SubordinateShiftFragment extends AbstractShiftFragment {

	private MySubordinates subordinate;
	private AggregateDataService service;
	public static final String SUBORDINATE = "Subordinate";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
		// Fails when the fragment was not built by createfragment, since the arguments would then
		// be null.
		subordinate = (MySubordinates) getArguments().getSerializable(SUBORDINATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  super.onCreateView(inflater, container, savedInstanceState);
		showEmployeeName(subordinate.getEmployeeName());
		return view;
	}
	
	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// Only the aggregate data is synced here; no deviation requests, unlike the late screen.
		return new SyncTask[] { service.getSubAggregateSyncHelper(subordinate.getEmployeeId()).getSyncTask(context, sync, false) };
	}

	@Override
	protected Date getLastSyncDate() {
		return service.getSubordinateLastSync( subordinate.getEmployeeId());
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate) {
		return service.getSubordinateDataInRange(subordinate.getEmployeeId(), fromDate, toDate, this);
	}

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
		// The day dialog is tied to the subordinate's id, not the logged-in user's.
		return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), subordinate.getEmployeeId(), data);
	}

	@Override
	public void onDateClicked(Date date) {
		
	}
	
	/**
	 * Puts the subordinate under the same SUBORDINATE key that onCreate reads back.
	 */
	public static SubordinateShiftFragment createfragment(MySubordinates subordinator) {
		SubordinateShiftFragment fragment = new SubordinateShiftFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(SUBORDINATE, subordinator);
		fragment.setArguments(bundle);
		return fragment;
	}
}
