/*
 * Shows one chosen employee's effective-hours calendar for an HR user, loading each visible date
 * range by employee id through AggregateDataService. The employee is read in onCreate from the
 * arguments written by createfragment, so the fragment must be built through that factory before
 * onCreateView uses the name. Day taps are left to the base class, and this class only supplies
 * the time-log dialog for the employee.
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
import crystal.mobilewallet.olms.fragment.base.AbstractEffectiveHoursFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class HREffectiveHoursFragment extends AbstractEffectiveHoursFragment
{
	public static final String EMPLOYEE = "Employee";

	private AggregateDataService service;
	private Employee employee;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
		employee = (Employee) getArguments().getSerializable(EMPLOYEE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		showEmployeeName(employee.getEmployeeName());
		
		// getLastSyncDate returns null here, so the last-sync display is hidden.
		hideLastSync();

		return view;
	}

	@Override
	protected void onRefreshClicked()
	{
		// Refresh does not sync; clearing the cache forces the current page to be loaded again.
		calendarView.clearCache();

		onPageChange(calendarView.getCalendar());

	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync sync)
	{
		return null;
	}

	@Override
	protected Date getLastSyncDate()
	{
		return null;
	}

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData dayAttendance)
	{
		return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(),employee.getEmployeeId(),dayAttendance);
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate)
	{
		// Passes this fragment as the callback and returns the service's result unchanged.
		return service.getHRDataInRange( employee.getEmployeeId(), fromDate, toDate, this);
	}
	
	public static HREffectiveHoursFragment createfragment(Employee employeeSelected)
	{
		HREffectiveHoursFragment f = new HREffectiveHoursFragment();
		Bundle b = new Bundle();
		b.putSerializable(EMPLOYEE, employeeSelected);
		f.setArguments(b);
		return f;
	}

}
