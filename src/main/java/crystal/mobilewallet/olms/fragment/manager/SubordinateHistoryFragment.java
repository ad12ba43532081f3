/*
 * Builds a manager's history screen for one subordinate, with one section per entry in an
 * action-bar drop-down. onCreate reads the subordinate and an optional section key from the
 * arguments. It then builds a list of spinner items, each pairing a label and icon with a child
 * fragment, and adds only the sections WalletMenu reports as visible. onActivityCreated wraps that
 * list in an ActionBarSpinnerAdapter and installs it as the action bar's list navigation. Picking
 * an entry shows its child fragment in the FrameLayout this fragment creates. currentFragment
 * holds the selected index: the section key presets it, saved state restores it, and
 * onSaveInstanceState stores it again.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.beans.WalletMenu;
import crystal.mobilewallet.olms.fragment.mine.MyLeaveFragment;
import crystal.mobilewallet.olms.fragment.mine.MyOnDutyFragment;
import crystal.mobilewallet.olms.fragment.mine.MyOverTimeFragment;
import crystal.mobilewallet.olms.fragment.mine.MyPermissionFragment;
import crystal.mobilewallet.olms.fragment.mine.MyTimeLogFragment;
import crystal.mobilewallet.util.ActionBarSpinnerAdapter;
import crystal.mobilewallet.util.ActionSpinnerItem;

import java.util.ArrayList;

public class SubordinateHistoryFragment extends Fragment implements ActionBar.OnNavigationListener{
	public static final String TO_SHOW = "ToShow";
	private static final String POSITION = "Position";
	public static final String SUBORDINATES = "Subordinates";
	private static final String ATTENDANCE = "Attendance";
	private static final String LEAVE = "Leave";
	private static final String PERMISSION = "Permission";
	private static final String ON_DUTY = "On Duty";
	private static final String LATE = "Late";
	private static final String TIME_LOG = "Time Log";
	private static final String EXCESS_STAY = "Excess Stay";
	private static final String EFFECTIVE_HOURS = "Effective Hours";
	private static final String OVER_TIME = "Over Time";
	private static final String SHIFT = "Shift";
	private static final String EARLY_GOING = "Early Going";
	/**
	 * Entries appear in the order they are added, so an entry's index here is also its adapter
	 * position and the value currentFragment refers to.
	 */
	public ArrayList<ActionSpinnerItem> DrawerList = new ArrayList<ActionSpinnerItem>();
	private ArrayAdapter<ActionSpinnerItem> adapter; 
	/**
	 * Index of the selected entry; the default 0 selects the first visible section.
	 */
	protected int currentFragment = 0;
	private String toShowFragment;
	private MySubordinates subordinates;
	public static final String EMPLOYEE_ID = "EmployeeId";
	protected static final String EMPLOYEE_NAME = "EmployeeName";
	protected int employeeId;
	protected String empName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is only non-null when the fragment was built by createFragment;
		// toShowFragment is null when no section key was passed, and then no preselection below
		// matches.
		toShowFragment = getArguments().getString(TO_SHOW); 
		subordinates = (MySubordinates) getArguments().getSerializable(SUBORDINATES);
		
		setHasOptionsMenu(true);
		// Must run after subordinates is read, because every child factory receives the
		// subordinate or its id and name.
		createDrawerList();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stored so a recreated fragment reselects the same entry in onActivityCreated instead of
		// the preset from the arguments.
		outState.putInt(POSITION, currentFragment);
	}
	
	/**
	 * Each child fragment is created once here and reused on every later selection. Only Leave,
	 * Permission, On Duty and Late can be preselected.
	 */
	protected void createDrawerList() {
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_ATTENDANCE)) {
			// Attendance, Late, Early Going, Excess Stay, Effective Hours and Shift use
			// subordinate fragments that take the whole MySubordinates; the others reuse the
			// employee's own fragments with the subordinate's id and name.
			DrawerList.add(new ActionSpinnerItem(ATTENDANCE, R.drawable.ic_nav_spinner_attendance, SubordinateAttendanceFragment.createfragment(subordinates)));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_LEAVE)) {
			// The index is read before the add, so it equals the position the new entry takes.
			// Example: with Attendance visible, Leave hidden and toShow set to the permission key,
			// the size is 1, and Permission becomes entry 1.
			if(WalletMenu.OLMS_MANAGER_LEAVE.equals(toShowFragment))
				currentFragment = DrawerList.size();
			DrawerList.add(new ActionSpinnerItem(LEAVE, R.drawable.ic_nav_spinner_leave, MyLeaveFragment.createFragment(subordinates.getEmployeeId(), subordinates.getEmployeeName())));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_PERMISSION)) {
			if(WalletMenu.OLMS_MANAGER_PERMISSION.equals(toShowFragment))
				currentFragment = DrawerList.size();
			DrawerList.add(new ActionSpinnerItem(PERMISSION, R.drawable.ic_nav_spinner_permission, MyPermissionFragment.createFragment(subordinates.getEmployeeId(), subordinates.getEmployeeName())));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_ONDUTY)) {
			if(WalletMenu.OLMS_MANAGER_ONDUTY.equals(toShowFragment))
				currentFragment = DrawerList.size();
			DrawerList.add(new ActionSpinnerItem(ON_DUTY, R.drawable.ic_nav_spinner_onduty, MyOnDutyFragment.createFragment(subordinates.getEmployeeId(), subordinates.getEmployeeName())));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_LATE)) {
			if(WalletMenu.OLMS_MANAGER_LATE.equals(toShowFragment))
				currentFragment = DrawerList.size();
			DrawerList.add(new ActionSpinnerItem(LATE, R.drawable.ic_nav_spinner_late, SubordinateLateFragment.createfragment(subordinates)));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_EARLY_GOING)) {
			DrawerList.add(new ActionSpinnerItem(EARLY_GOING, R.drawable.ic_nav_spinner_excessstay, SubordinateEarlyGoingFragment.createfragment(subordinates)));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_EXCESS_STAY)) {
			DrawerList.add(new ActionSpinnerItem(EXCESS_STAY, R.drawable.ic_nav_spinner_excessstay, SubordinateExcessStayFragment.createfragment(subordinates)));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_EFFECTIVE_HOUR)) {
			DrawerList.add(new ActionSpinnerItem(EFFECTIVE_HOURS, R.drawable.ic_nav_spinner_effective_hr, SubordinateEffectiveHoursFragment.createfragment(subordinates)));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_OVER_TIME)) {
			DrawerList.add(new ActionSpinnerItem(OVER_TIME, R.drawable.ic_nav_spinner_overtime, MyOverTimeFragment.createFragment(subordinates.getEmployeeId(), subordinates.getEmployeeName())));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_TIME_LOG)) {
			DrawerList.add(new ActionSpinnerItem(TIME_LOG, R.drawable.ic_nav_spinner_timelog, MyTimeLogFragment.createFragment(subordinates.getEmployeeId(), subordinates.getEmployeeName())));
		}
		if(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_SHIFT)) {
			DrawerList.add(new ActionSpinnerItem(SHIFT, R.drawable.ic_nav_spinner_shift, SubordinateShiftFragment.createfragment(subordinates)));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		// show() uses this id as the container for child fragments.
		frame.setId(R.id.layout);
		return frame;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		BaseActivity context = (BaseActivity) getActivity();
		// The adapter only exists from this point on, and show() reads entries through it, so
		// selection callbacks must not arrive before this method runs.
		adapter = new ActionBarSpinnerAdapter(getActivity(), DrawerList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ActionBar actionBar = context.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The title stays visible only when the activity reports a large screen.
		if(context.isLargeScreen())
			actionBar.setDisplayShowTitleEnabled(true);
		else actionBar.setDisplayShowTitleEnabled(false);
		// A saved position overrides the preset from the arguments; the default argument keeps the
		// preset when the key is absent.
		if(savedInstanceState != null)
			currentFragment = savedInstanceState.getInt(POSITION, currentFragment);
		// The listener is registered before the selection is set so that the selection can reach
		// onNavigationItemSelected and load the child fragment.
		actionBar.setListNavigationCallbacks(adapter, this);
		actionBar.setSelectedNavigationItem(currentFragment);
	}
	
	private void show(int position) {
		currentFragment = position;
		// This returns the same instance built in createDrawerList, not a new fragment, so each
		// child keeps its own fields across switches.
		android.support.v4.app.Fragment fragment = adapter.getItem(position).fragment;
		// The tag is the class's toString text, which is distinct for each entry because every
		// entry uses a different fragment class.
		showFragment(R.id.layout, fragment, fragment.getClass().toString());
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		show(itemPosition);
		return true;
	}
	
	/**
	 * toShow may be null, in which case TO_SHOW is omitted and the first visible entry is shown.
	 * Only the leave, permission, on-duty and late menu keys change the starting entry.
	 */
	public static SubordinateHistoryFragment createFragment(MySubordinates subordinate, String toShow) {
		SubordinateHistoryFragment fragment = new SubordinateHistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(SUBORDINATES, subordinate);
		if(toShow != null)
			bundle.putString(TO_SHOW, toShow);
		fragment.setArguments(bundle);
		return fragment;
	}
}
