/*
 * Shows HR reports for one chosen employee. A list of report entries, filtered by WalletMenu
 * checks, is placed in the action bar's list navigation, and the chosen entry's fragment is
 * swapped into R.id.layoutHRReport as a child fragment. The employee arrives through
 * createFragment's arguments, and selectedEmployee copies it into a bundle under EMPLOYEE; show
 * then hands that bundle to each fragment it displays. The nested Leave, Permission, On duty, Over
 * Time and Time Log fragments reuse their personal-view parents but read the employee from that
 * bundle. Each loads a span of dates for that employee id through the inherited service, groups
 * the results by day and feeds them to the calendar view's cache. The selected position survives
 * recreation through onSaveInstanceState.
 */
package crystal.mobilewallet.olms.fragment.hr;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.IBackListener;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.beans.WalletMenu;
import crystal.mobilewallet.olms.beans.EntryTypeEnum;
import crystal.mobilewallet.olms.beans.ILeaveRequest;
import crystal.mobilewallet.olms.beans.IOverTime;
import crystal.mobilewallet.olms.beans.IPermissionOnDuty;
import crystal.mobilewallet.olms.beans.ITimeLog;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.fragment.mine.MyLeaveFragment;
import crystal.mobilewallet.olms.fragment.mine.MyOnDutyFragment;
import crystal.mobilewallet.olms.fragment.mine.MyOverTimeFragment;
import crystal.mobilewallet.olms.fragment.mine.MyPermissionFragment;
import crystal.mobilewallet.olms.fragment.mine.MyTimeLogFragment;
import crystal.mobilewallet.util.ActionBarSpinnerAdapter;
import crystal.mobilewallet.util.ActionSpinnerItem;
import crystal.util.DateTimeHelper;
import crystal.util.DialogHelper;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnNavigationListener so the action bar spinner drives which report is shown, and
 * IBackListener so a back press first pops this fragment's child back stack.
 */
public class HRReportFragment extends Fragment implements ActionBar.OnNavigationListener, IBackListener {


	/**
	 * Argument key under which each fragment displayed by show() finds the employee; the nested
	 * fragments read it in their onCreate.
	 */
	public static final String EMPLOYEE = "Employee";
	/**
	 * Argument key set by createFragment and read once in onCreate.
	 */
	private static final String EMPLOYEE_SELECTED = "Employee_Selected";
	/**
	 * Saved-state key for currentFragment.
	 */
	private static final String POSITION = "Position";
	/**
	 * Report kinds numbered 0 to 9; the spinner position kept in currentFragment indexes
	 * DrawerList, which holds only the entries whose menu check passed.
	 */
	public static final int  SHOW_ATTENDANCE = 0;
	public static final int  SHOW_LEAVE = 1;
	public static final int  SHOW_PERMISSION=2;
	public static final int  SHOW_ONDUTY=3;
	public static final int  SHOW_LATE=4;
	public static final int  SHOW_EXCESS_STAY=5;
	public static final int  SHOW_EFFECTIVE_HR=6;
	public static final int  SHOW_OVER_TIME=7;
	public static final int  SHOW_TIME_LOG=8;
	public static final int  SHOW_SHIFT=9;
	
	/**
	 * Spinner position last shown; starts at 0, is restored in onActivityCreated, saved in
	 * onSaveInstanceState and passed to setSelectedNavigationItem.
	 */
	private int currentFragment = 0;
	
	private android.support.v4.app.Fragment fragment;
	/**
	 * Bundle holding the employee under EMPLOYEE; rebuilt by selectedEmployee and set on every
	 * fragment that show() displays.
	 */
	private Bundle arguments;
	private ArrayAdapter<ActionSpinnerItem> adapter;
	/**
	 * Report entries in spinner order; each ActionSpinnerItem keeps one fragment instance, which
	 * is reused whenever its position is selected again.
	 */
	public ArrayList<ActionSpinnerItem> DrawerList = new ArrayList<ActionSpinnerItem>();
	private Employee employeeSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// getArguments() must be non-null here, and createFragment supplies it; without the key,
		// employeeSelected stays null and onActivityCreated builds no navigation.
		if (getArguments().containsKey(EMPLOYEE_SELECTED)) {
			employeeSelected = (Employee) getArguments().getSerializable(EMPLOYEE_SELECTED);
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hr_report_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved position replaces the default 0, so a recreated screen reopens the same report.
		if(savedInstanceState != null){
			 this.currentFragment = savedInstanceState.getInt(POSITION, currentFragment);
		}
		// The list must exist before selectedEmployee wraps it in the adapter. Each call rebuilds
		// DrawerList from an empty list.
		DrawerList.clear();
		createDrawerList();
		// Only with an employee does the action bar get list navigation; selectedEmployee ends by
		// selecting currentFragment, which the action bar reports to onNavigationItemSelected, and
		// that shows the report.
		if(employeeSelected != null){
			selectedEmployee(employeeSelected);
		}
	}
	
	/**
	 * Replaces whatever child fragment sits in R.id.layoutHRReport and tags the new one with its
	 * class name; no back stack entry is added here, and commit only schedules the change.
	 */
	public void showFragment(android.support.v4.app.Fragment fragment) {
        FragmentTransaction transactions = getChildFragmentManager().beginTransaction();
        transactions.replace(R.id.layoutHRReport, fragment, fragment.getClass().getName());
        transactions.commit();
    }

    /**
     * Appends one entry per report whose WalletMenu check passes, in fixed order, so positions
     * shift when an earlier report is hidden; e.g. with Leave hidden, Permission sits at position
     * 1. Factory-built entries receive employeeSelected here, so onCreate must read it before this
     * runs.
     */
    protected void createDrawerList(){
    	 if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_ATTENDANCE))
         	DrawerList.add(new ActionSpinnerItem("Attendance", R.drawable.ic_nav_spinner_attendance,HRAttendanceFragment.createfragment(employeeSelected)));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_LEAVE))
         	DrawerList.add(new ActionSpinnerItem("Leave", R.drawable.ic_nav_spinner_leave,new LeaveFragment()));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_PERMISSION))
         	DrawerList.add(new ActionSpinnerItem("Permission", R.drawable.ic_nav_spinner_permission,new PermissionFragment()));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_ONDUTY))
         	DrawerList.add(new ActionSpinnerItem("On duty", R.drawable.ic_nav_spinner_onduty,new OnDutyFragment()));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_LATE))
         	DrawerList.add(new ActionSpinnerItem("Late", R.drawable.ic_nav_spinner_late,HRLateFragment.createfragment(employeeSelected)));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_EARLY_GOING))
          	DrawerList.add(new ActionSpinnerItem("Early Going", R.drawable.ic_nav_spinner_excessstay,HREarlyGoingFragment.createfragment(employeeSelected)));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_EXCESS_STAY))
          	DrawerList.add(new ActionSpinnerItem("Excess Stay", R.drawable.ic_nav_spinner_excessstay,HRExcessStayFragment.createfragment(employeeSelected)));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_EFFECTIVE_HOURS))
         	DrawerList.add(new ActionSpinnerItem("Effective Hour", R.drawable.ic_nav_spinner_effective_hr,HREffectiveHoursFragment.createfragment(employeeSelected)));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_OVER_TIME))
         	DrawerList.add(new ActionSpinnerItem("Over Time", R.drawable.ic_nav_spinner_overtime,new OverTimeFragment()));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_TIME_LOG))
          	DrawerList.add(new ActionSpinnerItem("Time Log", R.drawable.ic_nav_spinner_timelog,new TimeLogFragment()));
         if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_SHIFT))
           	DrawerList.add(new ActionSpinnerItem("Shift", R.drawable.ic_nav_spinner_shift,HRShiftFragment.createfragment(employeeSelected)));
    	
    }
	
	/**
	 * Must run after createDrawerList, since the adapter wraps DrawerList as it stands. A fresh
	 * bundle each call means later show() calls hand out this employee.
	 */
	public void selectedEmployee(Employee selectedEmployee){
		arguments = new Bundle();
        arguments.putSerializable(EMPLOYEE, selectedEmployee);
        fragment = null;
        
        BaseActivity activity = (BaseActivity) getActivity();
    	Context context = getActivity();
    	adapter = new ActionBarSpinnerAdapter(context, DrawerList);
    	
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         
        // The host must be a BaseActivity; list navigation mode presents the adapter as the action
        // bar spinner.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // The title stays visible beside the spinner only on large screens.
        if (activity.isLargeScreen()){
        	actionBar.setDisplayShowTitleEnabled(true);        	
        }
        else{
        	actionBar.setDisplayShowTitleEnabled(false);
        }
        
 
         
        actionBar.setListNavigationCallbacks(adapter, this);
        actionBar.setSelectedNavigationItem(currentFragment);
	}
	    
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  // Stores the last shown position so onActivityCreated can restore it.
	  outState.putInt(POSITION, currentFragment);
	}
	

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		show(itemPosition);
		// Returning false reports the event as not consumed; the swap has already happened in
		// show.
		return false;
	}

	private void show(int currentFragment) {
		// Records the position before the isAdded check, so a later save keeps it even when
		// nothing is swapped.
		this.currentFragment = currentFragment;
		android.support.v4.app.Fragment fragment = adapter.getItem(currentFragment).fragment;
		// The list may announce the entry already shown again; that fragment is active and stays.
		if (fragment.isAdded())
			return;
		// commit only schedules the replace, so the fragment is not yet created when its arguments
		// are set next; the nested fragments read EMPLOYEE from them in onCreate.
		showFragment(fragment);
		fragment.setArguments(arguments);
	}

	
	@Override
	public boolean onBackPressed() {
		// Returns true when a child back stack entry was popped, and false when one or none remain
		// so the caller handles back itself; with a count of 1 that entry is kept.
		boolean isShowBack = true;
		FragmentManager fragmentManager = getChildFragmentManager();
		int count = fragmentManager.getBackStackEntryCount();
		if(count > 1){
			fragmentManager.popBackStack();
		}else{
			isShowBack = false;
		}
		return isShowBack;
	}
	
	/**
	 * Factory for this screen; the employee goes under EMPLOYEE_SELECTED, and onCreate needs these
	 * arguments.
	 */
	public static HRReportFragment createFragment(Employee selectedEmployee) {
		HRReportFragment fragment = new HRReportFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EMPLOYEE_SELECTED, selectedEmployee);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Leave calendar for the selected employee rather than the current user; the refresh action
	 * and the last-sync text are hidden.
	 */
	public static class LeaveFragment extends MyLeaveFragment{
   	 
    	Employee selectEmployee;
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		
    		// Relies on show() having set the bundle with EMPLOYEE before this fragment is
    		// created.
    		selectEmployee = (Employee) getArguments().getSerializable(EMPLOYEE);
        	
    		empName = selectEmployee.getEmployeeName();
    		
    		setHasOptionsMenu(true);
    		
    	}
    	
    	@Override
    	public void onPrepareOptionsMenu(Menu menu) {
    		// Assumes the inflated menu contains action_refresh, since findItem returns null
    		// otherwise.
    		menu.findItem(R.id.action_refresh).setVisible(false);
    		super.onPrepareOptionsMenu(menu);
    	}
    	
    	@Override
    	public void showTextLastSync(View view) {
    		super.showTextLastSync(view);
    		textLastSync.setVisibility(View.GONE);
    	}
    	
    	@Override
    	public void onPageChange(Calendar calendar) {
    		// Pages that start after today load nothing.
    		boolean nextDates = calendar.getTime().after(DateTimeHelper.getTodayDate());
    		if (nextDates)
    			return;

    		// Requests from fromDate up to 41 days past the page calendar; the add changes the
    		// caller's Calendar. E.g. a calendar on 1 March gives a toDate of 11 April.
    		Date fromDate = MyAggregateData.getFromDate(calendar);

    		calendar.add(Calendar.DAY_OF_MONTH, 41);
    		Date toDate = calendar.getTime();

    		// Cleared before the call, so a listener that finishes synchronously sets it back and
    		// no dialog appears.
    		requestCompleted = false;
    		
    		int employeeId = selectEmployee.getEmployeeId();
    		boolean loading = service.getMyLeaveDataInRange(employeeId, fromDate, toDate, listener);
    		// Shows a dialog only while the service reports a pending load that has not completed;
    		// an existing dialog is reused rather than stacked.
    		if (loading == true && requestCompleted == false) {
    			if (progressDialog == null)
    				progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
    			progressDialog.setCanceledOnTouchOutside(true);
    		}

    	}
     
    	/**
    	 * Turns each leave's date range into per-day buckets and caches them on the calendar view.
    	 */
    	private IRequestListener<List<ILeaveRequest>> listener = new IRequestListener<List<ILeaveRequest>>() {

    		@Override
    		public void onRequestCompleted(List<ILeaveRequest> result) {
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			// Cleared so the next load creates a fresh dialog.
    			progressDialog = null;

    			HashMap<Long, List<ILeaveRequest>> buckets = new HashMap<Long, List<ILeaveRequest>>();
    			Calendar calendar = Calendar.getInstance();
    			// Walks each day from getFromDate to getToDate inclusive and adds the leave to
    			// every day it covers; e.g. a leave from the 3rd to the 5th lands in three
    			// buckets, and one whose end precedes its start lands in none. Keys are the
    			// millisecond timestamps of each step.
    			for (ILeaveRequest leave : result) {
    				calendar.setTime(leave.getFromDate());
    				while (calendar.getTime().after(leave.getToDate()) == false) {

    					Date date = calendar.getTime();
    					List<ILeaveRequest> bucket = buckets.get(date.getTime());
    					if (bucket == null) {
    						bucket = new ArrayList<ILeaveRequest>();
    						buckets.put(date.getTime(), bucket);
    					}
    					bucket.add(leave);

    					calendar.add(Calendar.DAY_OF_MONTH, 1);

    				}
    			}
    			// Hands each day's list to the calendar cache; invalidate then redraws the view
    			// with it.
    			for (Map.Entry<Long, List<ILeaveRequest>> bucket : buckets.entrySet()) {
    				calendarView.putCache(new Date(bucket.getKey()), bucket.getValue());
    			}
    			calendarView.invalidate();
    		}

    		@Override
    		public void onRequestFailed(String message) {
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			progressDialog = null;

    			// On failure, the service message is shown after the dialog is gone.
    			DialogHelper.showDialog(getActivity(), null, message);
    		}
    	};
    
   }
	
	/**
	 * Permission entries for the selected employee, with the same loading and dialog flow as
	 * LeaveFragment.
	 */
	public static class PermissionFragment extends MyPermissionFragment{
    	Employee selectEmployee;
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		
    		selectEmployee = (Employee) getArguments().getSerializable(EMPLOYEE);
        	
    		empName = selectEmployee.getEmployeeName();
    		setHasOptionsMenu(true);
    		BaseActivity activity = (BaseActivity) getActivity();
    	}
    	
    	@Override
    	public void onPrepareOptionsMenu(Menu menu) {
    		menu.findItem(R.id.action_refresh).setVisible(false);
    		super.onPrepareOptionsMenu(menu);
    	}
    	
    	@Override
    	public void showTextLastSync(View view) {
    		super.showTextLastSync(view);
    		textLastSync.setVisibility(View.GONE);
    	}
    	
    	@Override
    	public void onPageChange(Calendar calendar) {
    		boolean nextDates = calendar.getTime().after(DateTimeHelper.getTodayDate());
    		if (nextDates)
    			return;

    		Date fromDate = MyAggregateData.getFromDate(calendar);

    		calendar.add(Calendar.DAY_OF_MONTH, 41);
    		Date toDate = calendar.getTime();

    		requestCompleted = false;
    		int employeeId = selectEmployee.getEmployeeId();
    		// EntryTypeEnum.PERMISSION selects permission entries from the shared permission and
    		// on-duty query.
    		boolean loading = service.getMyPODDataInRange(employeeId, fromDate, toDate, EntryTypeEnum.PERMISSION.getKey(), listener);
    		if (loading == true && requestCompleted == false) {
    			if (progressDialog == null)
    				progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
    			progressDialog.setCanceledOnTouchOutside(true);
    		}

    	}
    
    	private IRequestListener<List<IPermissionOnDuty>> listener = new IRequestListener<List<IPermissionOnDuty>>() {

    		@Override
    		public void onRequestCompleted(List<IPermissionOnDuty> result) {
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			progressDialog = null;

    			HashMap<Long, List<IPermissionOnDuty>> buckets = new HashMap<Long, List<IPermissionOnDuty>>();
    			// Each entry goes into one bucket keyed by the date part of its entry date, so
    			// entries on the same day share a list.
    			for (IPermissionOnDuty per : result) {

    				Date date = DateTimeHelper.getDatePart(per.getEntryDate());
    				List<IPermissionOnDuty> bucket = buckets.get(date.getTime());
    				if (bucket == null) {
    					bucket = new ArrayList<IPermissionOnDuty>();
    					buckets.put(date.getTime(), bucket);
    				}
    				bucket.add(per);
    			}
    			for (Map.Entry<Long, List<IPermissionOnDuty>> bucket : buckets.entrySet()) {
    				calendarView.putCache(new Date(bucket.getKey()), bucket.getValue());
    			}

    			calendarView.invalidate();
    		}

    		@Override
    		public void onRequestFailed(String message) {
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			progressDialog = null;

    			DialogHelper.showDialog(getActivity(), null, message);
    		}
    	};
    
   }
	
	/**
	 * On-duty counterpart of PermissionFragment; only the entry type key passed to the service
	 * differs.
	 */
	public static class OnDutyFragment extends MyOnDutyFragment{
    	Employee selectEmployee;
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		
    		selectEmployee = (Employee) getArguments().getSerializable(EMPLOYEE);
        	
    		empName = selectEmployee.getEmployeeName();
    		setHasOptionsMenu(true);
    		BaseActivity activity = (BaseActivity) getActivity();
    	}
    	
    	@Override
    	public void onPrepareOptionsMenu(Menu menu) {
    		menu.findItem(R.id.action_refresh).setVisible(false);
    		super.onPrepareOptionsMenu(menu);
    	}

    	@Override
    	public void showTextLastSync(View view) {
    		super.showTextLastSync(view);
    		textLastSync.setVisibility(View.GONE);
    	}
    	
    	@Override
    	public void onPageChange(Calendar calendar) {
    		boolean nextDates = calendar.getTime().after(DateTimeHelper.getTodayDate());
    		if (nextDates)
    			return;

    		Date fromDate = MyAggregateData.getFromDate(calendar);

    		calendar.add(Calendar.DAY_OF_MONTH, 41);
    		Date toDate = calendar.getTime();

    		requestCompleted = false;
    		int employeeId = selectEmployee.getEmployeeId();
    		// The ONDUTY key narrows the shared query to on-duty entries.
    		boolean loading = service.getMyPODDataInRange(employeeId, fromDate, toDate, EntryTypeEnum.ONDUTY.getKey(), listener);
    		if (loading == true && requestCompleted == false) {
    			if (progressDialog == null)
    				progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
    			progressDialog.setCanceledOnTouchOutside(true);
    		}

    	}
    	
    	private IRequestListener<List<IPermissionOnDuty>> listener = new IRequestListener<List<IPermissionOnDuty>>() {

    		@Override
    		public void onRequestCompleted(List<IPermissionOnDuty> result) {
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			progressDialog = null;

    			HashMap<Long, List<IPermissionOnDuty>> buckets = new HashMap<Long, List<IPermissionOnDuty>>();
    			for (IPermissionOnDuty onDuty : result) {

    				Date date = DateTimeHelper.getDatePart(onDuty.getEntryDate());
    				List<IPermissionOnDuty> bucket = buckets.get(date.getTime());
    				if (bucket == null) {
    					bucket = new ArrayList<IPermissionOnDuty>();
    					buckets.put(date.getTime(), bucket);
    				}
    				bucket.add(onDuty);
    			}
    			for (Map.Entry<Long, List<IPermissionOnDuty>> bucket : buckets.entrySet()) {
    				calendarView.putCache(new Date(bucket.getKey()), bucket.getValue());
    			}
    			
    			calendarView.invalidate();
    		}

    		@Override
    		public void onRequestFailed(String message) {
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			progressDialog = null;

    			DialogHelper.showDialog(getActivity(), null, message);
    		}
    	};
    
   }
	
	/**
	 * Overtime for the selected employee; the options menu is switched off instead of hiding
	 * refresh.
	 */
	public static class OverTimeFragment extends MyOverTimeFragment{
    	Employee selectEmployee;
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		
    		selectEmployee = (Employee) getArguments().getSerializable(EMPLOYEE);
        	
    		empName = selectEmployee.getEmployeeName();
    		setHasOptionsMenu(false);
    		BaseActivity activity = (BaseActivity) getActivity();
    	}

    	@Override
    	public void showTextLastSync(View view) {
    		super.showTextLastSync(view);
    		textLastSync.setVisibility(View.GONE);
    	}
    	
    	@Override
    	public void onPageChange(Calendar calendar) {
    		boolean nextDates = calendar.getTime().after(DateTimeHelper.getTodayDate());
    		if (nextDates)
    			return;

    		Date fromDate = MyAggregateData.getFromDate(calendar);

    		calendar.add(Calendar.DAY_OF_MONTH, 41);
    		Date toDate = calendar.getTime();

    		requestCompleted = false;
    		int employeeId = selectEmployee.getEmployeeId();
    		// Loads with the selected employee's id through the parent's service.
    		boolean loading = service.getDataInRange(employeeId, fromDate, toDate, listener);
    		if (loading == true && requestCompleted == false) {
    			if (progressDialog == null)
    				progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
    			progressDialog.setCanceledOnTouchOutside(true);
    		}

    	}
     
    	private IRequestListener<List<IOverTime>> listener = new IRequestListener<List<IOverTime>>() {

    		@Override
    		public void onRequestCompleted(List<IOverTime> result) {
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			progressDialog = null;

    			// Not grouped: each overtime record is put under its own entry date as a single
    			// object.
    			for (IOverTime overtime : result) {
    				calendarView.putCache(overtime.getEntryDate(), overtime);
    			}


    			calendarView.invalidate();
    		}

    		@Override
    		public void onRequestFailed(String message) {
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			progressDialog = null;

    			DialogHelper.showDialog(getActivity(), null, message);
    		}
    	};
    
   }
	
	/**
	 * Time logs for the selected employee, with the options menu switched off.
	 */
	public static class TimeLogFragment extends MyTimeLogFragment{
    	Employee selectEmployee;
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		
    		selectEmployee = (Employee) getArguments().getSerializable(EMPLOYEE);
        	
    		empName = selectEmployee.getEmployeeName();
    		setHasOptionsMenu(false);
    		BaseActivity activity = (BaseActivity) getActivity();
    	}
    	
    	@Override
    	public void showTextLastSync(View view) {
    		super.showTextLastSync(view);
    		
    		textLastSync.setVisibility(View.GONE);
    	}
    	
    	@Override
    	public void onPageChange(Calendar calendar) {
    		boolean nextDates = calendar.getTime().after(DateTimeHelper.getTodayDate());
    		if (nextDates)
    			return;

    		Date fromDate = MyAggregateData.getFromDate(calendar);

    		calendar.add(Calendar.DAY_OF_MONTH, 41);
    		Date toDate = calendar.getTime();

    		requestCompleted = false;
    		
    		int employeeId = selectEmployee.getEmployeeId();
    		// Same range request as OverTimeFragment, typed for time logs by the listener.
    		boolean loading = service.getDataInRange(employeeId, fromDate, toDate, listener);
    		if (loading == true && requestCompleted == false) {
    			if (progressDialog == null)
    				progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
    			progressDialog.setCanceledOnTouchOutside(true);
    		}

    	}
    	
    	private IRequestListener<List<ITimeLog>> listener = new IRequestListener<List<ITimeLog>>() {

    		@Override
    		public void onRequestCompleted(List<ITimeLog> result){
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			progressDialog = null;

    			HashMap<Long, List<ITimeLog>> buckets = new HashMap<Long, List<ITimeLog>>();

    			// Sorts result in place by date-time first; entries are appended as iterated, so
    			// each day's bucket ends up in chronological order.
    			Collections.sort(result, new Comparator<ITimeLog>() {
    				@Override
    				public int compare(ITimeLog lhs, ITimeLog rhs) {
    					return lhs.getDateTime().compareTo(rhs.getDateTime());
    				}
    			});

    			for (ITimeLog log : result) {

    				// The bucket key is the date part, so all logs of one day share a list.
    				Date date = DateTimeHelper.getDatePart(log.getDateTime());
    				List<ITimeLog> bucket = buckets.get(date.getTime());
    				if (bucket == null) {
    					bucket = new ArrayList<ITimeLog>();
    					buckets.put(date.getTime(), bucket);
    				}
    				bucket.add(log);
    			}
    			for (Map.Entry<Long, List<ITimeLog>> bucket : buckets.entrySet()) {
    				calendarView.putCache(new Date(bucket.getKey()), bucket.getValue());
    			}

    			calendarView.invalidate();

    		}

    		@Override
    		public void onRequestFailed(String message) {
    			requestCompleted = true;
    			if (progressDialog != null)
    				progressDialog.dismiss();
    			progressDialog = null;

    			DialogHelper.showDialog(getActivity(), null, message);
    		}
    	};
    
   }
	
}
