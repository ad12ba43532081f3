/*
 * Hosts the user's personal history screens behind an action bar dropdown and swaps the chosen
 * screen into its own frame. onCreate reads an optional TO_SHOW menu key and builds the list of
 * NavItems, keeping only the menus WalletMenu reports visible. onActivityCreated attaches that
 * list to the action bar and selects the starting index. Selecting an entry stores its index and
 * lets the NavItem act, and showFragment(NavItem) creates the item's fragment and places it in the
 * R.id.layout frame. The index is saved across recreation under the POSITION key.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.WalletMenu;
import crystal.mobilewallet.nav.INavController;
import crystal.mobilewallet.nav.NavItem;
import crystal.mobilewallet.util.MineActionBarSpinnerAdapter;
import crystal.util.ClassHelper;

import java.util.ArrayList;

public class MineHistoryFragment extends Fragment implements
		ActionBar.OnNavigationListener, INavController {
	/**
	 * Labels for the dropdown entries; POSITION is instead the Bundle key for the saved selection.
	 */
	private static final String ON_DUTY = "On Duty";
	private static final String TIME_LOG = "Time Log";
	private static final String LEAVE = "Leave";
	private static final String PERMISSION = "Permission";
	private static final String DEVIATION = "Deviation";
	private static final String POSITION = "Position";
	private static final String SHIFT = "Shift";
	private static final String PROFILE = "Profile";
	private static final String OVER_TIME = "Over Time";
	private static final String ATTENDANCE = "Attendance";
	private static final String LATE = "Late";
	private static final String EXCESS_STAY = "Excess Stay";
	private static final String EFFECTIVE_HOURS = "Effective Hours";
	private static final String EARLY_GOING = "Early Going";
	private MineActionBarSpinnerAdapter adapter;
	/**
	 * Index into DrawerList of the selected entry, not a menu ID; 0 means the first visible entry.
	 */
	protected int currentFragment = 0;
	public static final String TO_SHOW = "ToShow";
	/**
	 * Empty by default, so the equals checks in createDrawerList fail when no TO_SHOW argument was
	 * given.
	 */
	private String toShowFragment = "";

	/**
	 * The order in which items are added fixes each entry's dropdown position.
	 */
	public ArrayList<NavItem> DrawerList = new ArrayList<NavItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			String toShow = getArguments().getString(TO_SHOW);
			if (toShow != null) {
				toShowFragment = toShow;
			}
		}
		// The list is filled here, before onActivityCreated builds the adapter over it.
		createDrawerList();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(POSITION, currentFragment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BaseActivity activity = (BaseActivity) getActivity();
		adapter = new MineActionBarSpinnerAdapter(getActivity(),
				DrawerList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Set up the action bar to show a dropdown list.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		if (activity.isLargeScreen()) {
			actionBar.setDisplayShowTitleEnabled(true);
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
		}
		// A saved position replaces any index chosen from TO_SHOW when the fragment is recreated.
		if (savedInstanceState != null) {
			currentFragment = savedInstanceState.getInt(POSITION,
					currentFragment);
		}
		// Callbacks are set before the selection so this fragment is already the listener when the
		// item is selected.
		actionBar.setListNavigationCallbacks(adapter, this);
		actionBar.setSelectedNavigationItem(currentFragment);
	}

	protected void createDrawerList() {
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_ATTENDANCE)) {
			if (toShowFragment.equals(WalletMenu.OLMS_MY_ATTENDANCE)) {
				// The list size before the add is the index the new entry will get. Only the
				// attendance and late keys are honoured; any other TO_SHOW value leaves the index
				// at 0.
				currentFragment = DrawerList.size();
			}
			DrawerList.add(new NavItem("my_attendance", ATTENDANCE,
					R.drawable.ic_nav_spinner_attendance,
					MineAttendanceFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_DEVIATION)) {
			DrawerList.add(new NavItem("my_deviation", DEVIATION,
					R.drawable.ic_nav_dev, MineDeviationFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LEAVE)) {
			DrawerList.add(new NavItem("my_leave", LEAVE,
					R.drawable.ic_nav_spinner_leave, MyLeaveFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_PERMISSION)) {
			DrawerList.add(new NavItem("my_permission", PERMISSION,
					R.drawable.ic_nav_spinner_permission,
					MyPermissionFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_ON_DUTY)) {
			DrawerList.add(new NavItem("my_onduty", ON_DUTY,
					R.drawable.ic_nav_spinner_onduty, MyOnDutyFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LATE)) {
			if (toShowFragment.equals(WalletMenu.OLMS_MY_LATE)) {
				// For example, with attendance, deviation and leave visible and permission and
				// on-duty hidden, late is added at index 3.
				currentFragment = DrawerList.size();
			}
			DrawerList.add(new NavItem("my_late", LATE,
					R.drawable.ic_nav_spinner_late, MineLateFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EARLY_GOING)) {
			DrawerList.add(new NavItem("my_early_going", EARLY_GOING,
					R.drawable.ic_nav_spinner_excessstay,
					MineEarlyGoingFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EXCESS_STAY)) {
			DrawerList.add(new NavItem("my_excess_stay", EXCESS_STAY,
					R.drawable.ic_nav_spinner_excessstay,
					MineExcessStayFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EFFECTIVE_HOUR)) {
			DrawerList.add(new NavItem("my_effective_hour", EFFECTIVE_HOURS,
					R.drawable.ic_nav_spinner_effective_hr,
					MineEffectiveHoursFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_OVER_TIME)) {
			DrawerList.add(new NavItem("my_over_time", OVER_TIME,
					R.drawable.ic_nav_spinner_overtime,
					MyOverTimeFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_TIME_LOG)) {
			DrawerList.add(new NavItem("my_time_log", TIME_LOG,
					R.drawable.ic_nav_spinner_timelog, MyTimeLogFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_SHIFT)) {
			DrawerList.add(new NavItem("my_shift", SHIFT,
					R.drawable.ic_nav_spinner_shift, MineShiftFragment.class));
		}
	}

	/**
	 * Stores the index first, so a later onSaveInstanceState saves it, then lets the NavItem act
	 * with this fragment as its controller.
	 */
	private void show(int currentFragment) {
		this.currentFragment = currentFragment;
		NavItem menuItem = DrawerList.get(currentFragment);
		menuItem.onClick(getActivity(), this);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		show(itemPosition);
		// Returning true marks the navigation event as handled.
		return true;
	}

	/**
	 * A null toShow leaves the Bundle empty, but arguments are always set.
	 */
	public static MineHistoryFragment createFragment(String toShow) {
		MineHistoryFragment fragment = new MineHistoryFragment();
		Bundle bundle = new Bundle();
		if (toShow != null) {
			bundle.putString(TO_SHOW, toShow);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The frame gets the R.id.layout id, which showFragment(NavItem) uses as the container for
		// the selected screen.
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setId(R.id.layout);
		return frameLayout;
	}

	/**
	 * Intentionally empty; list clicks do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Intentionally empty; a title-based request shows nothing in this controller.
	 */
	@Override
	public void showFragment(String title, android.support.v4.app.Fragment fragment) {
	}

	@Override
	public void notifyDataSetChanged() {
		// Requires onActivityCreated to have run, because the adapter is only created there.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showFragment(NavItem navItem) {
		try {
			// The fragment is created from the NavItem's class and tagged with its class string.
			// Any failure, including a null instance, is printed and swallowed, so the frame keeps
			// its current content.
			android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) ClassHelper.getObject(navItem.fragment);
			showFragment(R.id.layout, fragment, fragment.getClass().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
