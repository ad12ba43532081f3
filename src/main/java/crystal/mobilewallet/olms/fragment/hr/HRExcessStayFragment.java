/*
 * Shows one chosen employee's excess-stay calendar for an HR user, with each visible date range
 * loaded by employee id through AggregateDataService. onCreate reads the employee from the
 * arguments set in createfragment, and onCreateView then shows that employee's name and hides the
 * last-sync line. Tap handling stays in the base class; this class supplies the data source and
 * the employee's time-log dialog.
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
import crystal.mobilewallet.olms.fragment.base.AbstractExcessStayFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class HRExcessStayFragment extends AbstractExcessStayFragment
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
		
		// getLastSyncDate returns null for this screen, so there is no sync time to show.
		hideLastSync();
		
		return view;
	}

	@Override
	protected void onRefreshClicked()
	{
		// Dropping cached days makes onPageChange load the visible page again instead of reusing
		// earlier data.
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
		return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(), employee.getEmployeeId(),
				dayAttendance);
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate)
	{
		return service.getHRDataInRange(employee.getEmployeeId(), fromDate, toDate, this);
	}
	

	/**
	 * Callers must use this factory, since onCreate reads the employee from the arguments it sets.
	 */
	public static HRExcessStayFragment createfragment(Employee employeeSelected)
	{
		HRExcessStayFragment f = new HRExcessStayFragment();
		Bundle b = new Bundle();
		b.putSerializable(EMPLOYEE, employeeSelected);
		f.setArguments(b);
		return f;
	}


}
