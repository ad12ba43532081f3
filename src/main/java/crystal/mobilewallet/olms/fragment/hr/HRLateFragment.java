/*
 * Shows HR a selected employee's late and attendance calendar on top of AbstractLateFragment.
 * createfragment passes the employee in the arguments, and pages load through
 * AggregateDataService.getHRDataInRange with this fragment as the listener. Date taps lead to
 * deviation details, a deviation request dialog or the inherited day view. The three dialog
 * factories pass the employee's id so that each dialog acts on that employee. Refresh has no sync
 * task or last-sync date and simply reloads the current page.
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
import crystal.mobilewallet.olms.fragment.base.AbstractLateFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Date;

/*
 * Implemented for HR late view
 */

public class HRLateFragment extends AbstractLateFragment {

	public static final String EMPLOYEE = "Employee";
	private AggregateDataService service;
	private Employee employee;
	private DRequestTypeEnum deviationRequest;

	/**
	 * The deviation setting is filled in only when a login singleton exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
		// The arguments must carry the employee, as createfragment sets them; onCreateView relies
		// on it for the name.
		employee = (Employee) getArguments().getSerializable(EMPLOYEE);
		Login login = Login.getSingleton();
		if (login != null) {
			deviationRequest = login.getdRequestStatus();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		showEmployeeName(employee.getEmployeeName());
		hideLastSync();
		return view;
	}

	@Override
	protected void onRefreshClicked() {
		// The cache is cleared first so that days missing from the new response do not keep old
		// data, and then the current page is requested again.
		calendarView.clearCache();
		onPageChange(calendarView.getCalendar());

	}

	@Override
	protected SyncTask[] getRefreshTask(Context activity, ManualSync manualSync) {
		return null;
	}

	@Override
	protected Date getLastSyncDate() {
		return null;
	}

	@Override
	public void onDateClicked(Date date) {
		// When deviation requests are not NO, a day with a late value and a non-empty dType shows
		// its details. Otherwise a day with a late value, a deviation and vCompleted false opens
		// the request dialog, but only if the day is yesterday or earlier; today's date never
		// does. Every remaining day with a late value falls through to the inherited view.
		IAggregateData late = (IAggregateData) calendarView.getCache(date);
		if (late != null) {
			Date yesterDay = DateTimeHelper.getTodayDate(-1);
			if (deviationRequest != DRequestTypeEnum.NO) {
				if (late.getdType() != null && late.getLate() != null
						&& late.getdType().length() > 0) {
					this.showDeviationDetails(late);
					return;
				} else {
					if (late.hasDeviation() && late.getLate() != null
							&& !date.after(yesterDay) && !late.isvCompleted()) {
						this.showDeviationRequestDialog(late);
						return;
					}
				}
			}
			if (late.getLate() != null) {
				showSuperOnDateClicked(date);
			}
		}
	}

	/**
	 * Gives a public entry to the inherited date handling, bypassing the override above.
	 */
	public void showSuperOnDateClicked(Date date) {
		super.onDateClicked(date);
	}

	@Override
	protected boolean loadPageData(Date fromDate, Date toDate) {
		return service.getHRDataInRange(employee.getEmployeeId(), fromDate,
				toDate, this);
	}

	public static HRLateFragment createfragment(Employee employeeSelected) {
		HRLateFragment fragment = new HRLateFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EMPLOYEE, employeeSelected);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
		return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(),
				employee.getEmployeeId(), data);
	}

	@Override
	protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(
			IAggregateData data) {
		return new AbstractAddEditDeviationRequestDialog.DeviationRequestHRDialog(getActivity(),
				employee.getEmployeeId(), data);
	}

	@Override
	protected AbstractDayDeviationDialog createDayDeviationDialog(
			IAggregateData data) {
		return new AbstractDayDeviationDialog.HRDeviationRequestDialog(getActivity(),
				employee.getEmployeeId(), data);
	}
}
