/*
 * Shows one chosen employee's attendance calendar for an HR user, loading each visible range
 * through AggregateDataService by that employee's id. The employee arrives in the fragment
 * arguments set by createfragment and is read in onCreate, so every later step depends on it being
 * there. Refresh does not sync; it clears the calendar cache and reloads the current page. A day
 * tap either opens deviation details, offers a deviation request, or falls back to the base day
 * view, and all three dialogs are built for the employee's id.
 */
package crystal.mobilewallet.olms.fragment.hr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractAddEditDeviationRequestDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractAttendanceFragment;
import crystal.mobilewallet.olms.fragment.base.AbstractDayDeviationDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class HRAttendanceFragment extends AbstractAttendanceFragment
{

	public static final String EMPLOYEE = "Employee";

	private AggregateDataService service;
	private Employee employee;

	/**
	 * Deviation setting from the login; a null value still differs from NO, so deviation handling
	 * stays enabled without a login.
	 */
	private DRequestTypeEnum deviationRequest;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
		employee = (Employee) getArguments().getSerializable(EMPLOYEE);

		Login login = Login.getSingleton();
		// Without a login, deviationRequest stays null.
		if (login != null)
		{

			deviationRequest = Login.getSingleton().getdRequestStatus();

		}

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
	public void onDateClicked(Date date)
	{
		
		Date yesterDay = DateTimeHelper.getTodayDate(-1); 

		IAggregateData dayAttendance = (IAggregateData) calendarView.getCache(date);

		if (dayAttendance != null)
		{

			// Example: a past day with a recorded deviation type shows its details; a day with an
			// unfiled deviation shows the request dialog only if it is yesterday or earlier and
			// not completed, so today never gets one.
			if (deviationRequest != DRequestTypeEnum.NO)
			{
				if (dayAttendance.getdType() != null && dayAttendance.getdType().length() > 0)
				{

					showDeviationDetails(dayAttendance);
					return;

				}
				else if (dayAttendance.hasDeviation() && !date.after(yesterDay) && !dayAttendance.isvCompleted())
				{
					showDeviationRequestDialog(dayAttendance);
					return;
				}
			}
			
			// When no deviation branch returned, the base day view opens only if the day has a
			// first in-punch; otherwise the tap does nothing.
			if (dayAttendance.getFirstInPunch() != null)
			{
				showSuperOnDateClicked(date);
			}

		}

	}

	@Override
	protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(IAggregateData dayAttendance )
	{
		
		return new AbstractAddEditDeviationRequestDialog.DeviationRequestHRDialog(getActivity(),employee.getEmployeeId(), dayAttendance);
	}

	@Override
	protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData dayAttendance )
	{
		return new AbstractDayDeviationDialog.HRDeviationRequestDialog(getActivity(),employee.getEmployeeId(), dayAttendance);
	}
	
	
	public void showSuperOnDateClicked(Date date)
	{
		super.onDateClicked(date);				
	}
	
	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData dayAttendance)
	{
		return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(),employee.getEmployeeId(), dayAttendance);
	}
	
	

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate)
	{

		// Passes this fragment as the callback and returns the service's result unchanged.
		return service.getHRDataInRange(employee.getEmployeeId(), fromDate, toDate, this);
	}

	
	

	public static HRAttendanceFragment createfragment(Employee employeeSelected)
	{
		HRAttendanceFragment f = new HRAttendanceFragment();
		Bundle b = new Bundle();
		b.putSerializable(EMPLOYEE, employeeSelected);
		f.setArguments(b);
		return f;
	}


}
