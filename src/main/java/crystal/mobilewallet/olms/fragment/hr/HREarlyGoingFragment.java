/*
 * Shows one chosen employee's early-going calendar for an HR user, with data for each visible
 * range loaded by employee id through AggregateDataService. The employee comes from the arguments
 * written by createfragment and read in onCreate. Refresh clears the calendar cache and reloads
 * the current page instead of syncing. Day taps follow the attendance screen's rules, but each
 * branch also requires an early-going value, so days without one ignore the tap entirely.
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
import crystal.mobilewallet.olms.fragment.base.AbstractDayDeviationDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractEarlyGoingFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class HREarlyGoingFragment extends AbstractEarlyGoingFragment
{

	/**
	 * Private key; callers outside this class rely on createfragment to store the employee under
	 * it.
	 */
	private static final String EMPLOYEE = "Employee";
	
	/**
	 * Null when no login was found; null is not NO, so deviation checks still run in that case.
	 */
	private DRequestTypeEnum deviationRequest;

	private Employee employee;
	private AggregateDataService service;
		
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
		employee = (Employee) getArguments().getSerializable(EMPLOYEE);

		Login login = Login.getSingleton();
		// Without a login the deviation setting stays null.
		if (login != null)
		{
			deviationRequest = login.getdRequestStatus();
			

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		showEmployeeName(employee.getEmployeeName());
		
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
		IAggregateData dayAttendance = (IAggregateData) calendarView.getCache(date);
		
		if(dayAttendance!=null)
		{
		
		// Yesterday's date bounds deviation requests: a tapped date after it, such as today, never
		// gets the request dialog.
		Date yesterDay = DateTimeHelper.getTodayDate(-1); 
		
		if (deviationRequest != DRequestTypeEnum.NO)
		{
			// Details are shown only for a day with both a non-empty deviation type and an
			// early-going value; a deviation without an early-going value skips both branches.
			if (dayAttendance.getdType() != null && dayAttendance.getEarlyGoing() != null && dayAttendance.getdType().length() > 0)
			{
				
				showDeviationDetails(dayAttendance);
				return;
				
			}else if (dayAttendance.hasDeviation() &&  dayAttendance.getEarlyGoing() != null && !date.after(yesterDay) && !dayAttendance.isvCompleted())
			{
				showDeviationRequestDialog(dayAttendance);
				return;
			}
		}
		
		
		
		// Reached when no deviation branch returned; the base day view opens only for days with an
		// early-going value.
		if( dayAttendance.getEarlyGoing() != null)
		{

			showSuperOnDateClicked(date);
		}
		
		}
	}

	@Override
	public void showSuperOnDateClicked(Date date)
	{
		super.onDateClicked(date);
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

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData dayAttendance)
	{
		return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(),employee.getEmployeeId(), dayAttendance);
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate)
	{
		return service.getHRDataInRange(employee.getEmployeeId(), fromDate, toDate, this);
	}



	public static HREarlyGoingFragment createfragment(Employee employeeSelected)
	{
		HREarlyGoingFragment f = new HREarlyGoingFragment();
		Bundle b = new Bundle();
		b.putSerializable(EMPLOYEE, employeeSelected);
		f.setArguments(b);
		return f;
	}

}
