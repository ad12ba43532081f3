/*
 * Shows one employee's shift calendar for HR, with AbstractShiftFragment supplying the calendar
 * and paging. The employee arrives as a serialized argument that createfragment sets and onCreate
 * reads. Each page load asks AggregateDataService for that employee's data in the date range, with
 * this fragment as listener, and day details open an employee-specific time-log dialog. No sync
 * tasks or last-sync date are offered.
 */
package crystal.mobilewallet.olms.fragment.hr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractShiftFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class HRShiftFragment extends AbstractShiftFragment {

	private Employee employee;
	private AggregateDataService service;
	public static final String EMPLOYEE = "Employee";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
		// The arguments are set by createfragment, so a fragment built with the bare constructor
		// has none to read here.
		employee = (Employee) getArguments().getSerializable(EMPLOYEE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		showEmployeeName(employee.getEmployeeName());
		hideLastSync();
		return view;
	}

	@Override
	public void onDateClicked(Date date) {
		
	}

	@Override
	protected void onRefreshClicked() {
		// Clearing the cache first makes onPageChange fetch the current calendar page again
		// instead of reusing stored data.
		calendarView.clearCache();
		onPageChange(calendarView.getCalendar());
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
		// This view has no sync tasks, in line with the last-sync line hidden in onCreateView.
		return null;
	}

	@Override
	protected Date getLastSyncDate() {
		return null;
	}

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
		return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), employee.getEmployeeId(), data);
	}

	@Override
	protected boolean loadPageData(Date startDate, Date endDate) {
		return service.getHRDataInRange(employee.getEmployeeId(), startDate, endDate, this);
	}
	public static HRShiftFragment createfragment(Employee employeeSelected)
	{
		HRShiftFragment fragment= new HRShiftFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable(EMPLOYEE, employeeSelected);
		fragment.setArguments(bundle);
		return fragment;
	}
}
