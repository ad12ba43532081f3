/*
 * Builds the OLMS navigation drawer, keeps it in step with the stored favourites and opens the
 * screen a notification points at. createDrawerList fills the inherited NavList in this order: a
 * Favourites header, the stored favourites, a Manage Favourites entry, then the whole menu from
 * getMenuList. getMenuList filters each entry through WalletMenu.isMenuVisible and the current
 * Login. The favourite codes seen at build time are kept in favouriteCodes, and onResume compares
 * them with the preference to decide whether to clear and rebuild the list. Notification intents
 * are routed in onCreate by their action string and their integer Id extra. The nested item
 * classes let an entry build a fragment with arguments instead of only naming a fragment class.
 */
package crystal.mobilewallet.olms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.LoginActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WalletMenu;
import crystal.mobilewallet.nav.INavController;
import crystal.mobilewallet.nav.INavItem;
import crystal.mobilewallet.nav.NavActivityItem;
import crystal.mobilewallet.nav.NavGroupItem;
import crystal.mobilewallet.nav.NavHeader;
import crystal.mobilewallet.nav.NavItem;
import crystal.mobilewallet.olms.fragment.hr.EmployeeListFragment;
import crystal.mobilewallet.olms.fragment.hr.EmployeesProfileFragment;
import crystal.mobilewallet.olms.fragment.hr.HRForwardLeaveFragment;
import crystal.mobilewallet.olms.fragment.hr.HRLeaveEntryFragment;
import crystal.mobilewallet.olms.fragment.hr.HRTodaysSummaryFragment;
import crystal.mobilewallet.olms.fragment.hr.SearchEmployeeFragment;
import crystal.mobilewallet.olms.fragment.manager.AssociatesFragment;
import crystal.mobilewallet.olms.fragment.manager.MyApprovalFragment;
import crystal.mobilewallet.olms.fragment.manager.MyTeamReportFragment;
import crystal.mobilewallet.olms.fragment.manager.TeamEffectiveHoursFragment;
import crystal.mobilewallet.olms.fragment.manager.TodaySummaryFragment;
import crystal.mobilewallet.olms.fragment.mine.MineHistoryFragment;
import crystal.mobilewallet.olms.fragment.mine.MyLeaveBalanceFragment;
import crystal.mobilewallet.olms.fragment.mine.MyProfileFragment;
import crystal.mobilewallet.olms.fragment.notification.LeaveDetailsFragment;
import crystal.mobilewallet.olms.fragment.notification.MyDeviationReqDetailsFragment;
import crystal.mobilewallet.olms.fragment.notification.OnDutyDetailsFragment;
import crystal.mobilewallet.olms.fragment.notification.PermissionDetailFragment;
import crystal.mobilewallet.olms.fragment.request.MyRequestLeaveFragment;
import crystal.mobilewallet.olms.fragment.request.MyRequestOndutyFragment;
import crystal.mobilewallet.olms.fragment.request.MyRequestPermissionFragment;
import crystal.mobilewallet.olms.fragment.todaySummary.DaySummaryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * OLMS drawer. The favourites (pref OLMS_Favourite) come first, then the groups Mine, Manager (for
 * managers only) and HR. Each entry appears only when its WalletMenu code is visible for the
 * current login. Started from a notification, the screen opens on the entry the notification is
 * about.
 */
public class OLMSHomeActivity extends BaseActivity {

	/**
	 * Integer extra of a notification intent. It carries the id of the leave, permission, on-duty
	 * or regularization record that showNotificationTarget opens; when it is absent, 0 is used.
	 */
	public static final String EXTRA_ID = "Id";

	/**
	 * Notification actions recognised by showNotificationTarget. Some of them share a target: both
	 * subordinate punch actions open Today's Summary, and ACTION_MY_PUNCH and
	 * ACTION_WIFI_IN_OUT_PUNCH both open the attendance history.
	 */
	public static final String ACTION_LEAVE_APPROVED = "crystal.mobilewallet.action.LEAVE_APPROVED";
	public static final String ACTION_PERMISSION_APPROVED = "crystal.mobilewallet.action.PERMISSION_APPROVED";
	public static final String ACTION_ONDUTY_APPROVED = "crystal.mobilewallet.action.ONDUTY_APPROVED";
	public static final String ACTION_MY_DEV_REQUEST_APPROVED = "crystal.mobilewallet.action.MY_DEV_REQUEST_APPROVED";
	public static final String ACTION_SUB_ORD_LEAVE_APPROVE_OR_REJECT = "crystal.mobilewallet.action.SUB_ORD_LEAVE_APPROVE_OR_REJECT";
	public static final String ACTION_SUB_ORD_PERMISSION_APPROVE_OR_REJECT = "crystal.mobilewallet.action.SUB_ORD_PERMISSION_APPROVE_OR_REJECT";
	public static final String ACTION_SUB_ORD_ONDUTY_APPROVE_OR_REJECT = "crystal.mobilewallet.action.SUB_ORD_ONDUTY_APPROVE_OR_REJECT";
	public static final String ACTION_SUB_ORD_D_REQ_APPROVE_OR_REJECT = "crystal.mobilewallet.action.SUB_ORD_D_REQ_APPROVE_OR_REJECT";
	public static final String ACTION_MY_LATE_PUNCH = "crystal.mobilewallet.action.MY_LATE_PUNCH";
	public static final String ACTION_MY_PUNCH = "crystal.mobilewallet.action.MY_PUNCH";
	public static final String ACTION_SUBORDINATE_PUNCH = "crystal.mobilewallet.action.SUBORDINATE_PUNCH";
	public static final String ACTION_SUB_LATE_PUNCH = "crystal.mobilewallet.action.SUB_LATE_PUNCH";
	public static final String ACTION_WIFI_IN_OUT_PUNCH = "crystal.mobilewallet.action.WIFI_IN_OUT_PUNCH";

	/**
	 * The stored favourites the drawer was last built with.
	 */
	private String favouriteCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The notification target is shown only while LoginActivity.isExipred is false for this
		// activity.
		if (!LoginActivity.isExipred(this)) {
			showNotificationTarget(getIntent());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Favourites edited in FavouriteActivity appear in the drawer on return.
		if (!getFavouriteCodes().equals(favouriteCodes)) {
			// The list is emptied first because createDrawerList only appends; without the clear
			// the favourites and the menu would appear twice.
			NavList.clear();
			createDrawerList();
			notifyDataSetChanged();
		}
	}

	/**
	 * The default is "", so this never returns null. While favouriteCodes is still null, the
	 * comparison in onResume therefore always differs and the drawer is rebuilt.
	 */
	private String getFavouriteCodes() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(FavouriteActivity.OLMS_FAVOURITE, "");
	}

	@Override
	protected void createDrawerList() {
		// The Favourites header is added even when no favourite is stored.
		NavList.add(new NavHeader("Favourites"));
		// Read before the codes are kept: a manager's first call stores the default favourites.
		List<INavItem> favourites = FavouriteActivity.getFavourites(this, getMenuList());
		if (favourites != null) {
			NavList.addAll(favourites);
		}
		// Kept after getFavourites so that favourites stored during that call count as the built
		// state, and the next onResume does not rebuild for them.
		favouriteCodes = getFavouriteCodes();
		// Manage Favourites opens an activity rather than a fragment, so it comes back through
		// onResume and the favourites check.
		NavList.add(new NavActivityItem("manage_favourites", "Manage Favourites", R.drawable.ic_action_all, FavouriteActivity.class));
		// getMenuList is called a second time here, so these items are new objects, separate from
		// those FavouriteActivity matched.
		NavList.addAll(getMenuList());
	}

	/**
	 * Every entry the current login may open, under the headers Mine, Manager and HR. Each call
	 * builds new items. FavouriteActivity offers these entries and matches stored favourites by
	 * their codes.
	 */
	public static ArrayList<INavItem> getMenuList() {
		// Entries go in drawer order: the Mine header and its entries, then an optional Manager
		// group, then an optional HR group.
		ArrayList<INavItem> list = new ArrayList<INavItem>();
		// May be null. Only the manager check guards against that; the other entries depend on
		// WalletMenu alone.
		Login login = Login.getSingleton();

		list.add(new NavHeader("Mine"));
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_REQUESTS)) {
			// One group holding three request screens. The permission and on-duty entries are
			// FragmentNavItems because their fragments need a mode argument that NavItem cannot
			// pass.
			list.add(new NavGroupItem("my_requests", "My Requests", R.drawable.ic_action_declaration, new NavItem[] {
					new NavItem("my_request_leave", "Leave", R.drawable.ic_nav_spinner_leave, MyRequestLeaveFragment.class),
					new FragmentNavItem("my_request_permission", "Permission", R.drawable.ic_nav_spinner_permission,
							MyRequestPermissionFragment.class) {
						@Override
						protected Fragment createFragment() {
							// Passing PERMISSION makes the shared request fragment open in its
							// permission mode; the on-duty entry below does the same with ONDUTY.
							return MyRequestPermissionFragment.createFragment(MyRequestPermissionFragment.PERMISSION);
						}
					},
					new FragmentNavItem("my_request_onduty", "On Duty", R.drawable.ic_nav_spinner_onduty, MyRequestOndutyFragment.class) {
						@Override
						protected Fragment createFragment() {
							return MyRequestOndutyFragment.createFragment(MyRequestOndutyFragment.ONDUTY);
						}
					} }));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_BALANCE_LEAVE)) {
			list.add(new NavItem("my_balance_leave", "Leave Balance", R.drawable.ic_nav_spinner_leave, MyLeaveBalanceFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_PROFILE)) {
			list.add(new NavItem("my_profile", "My Profile", R.drawable.ic_launcher_about, MyProfileFragment.class));
		}
		// MineHistoryFragment shows, in its own list, those of these views that are visible.
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_ATTENDANCE) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_DEVIATION)
				|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LEAVE) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_PERMISSION)
				|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_ON_DUTY) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LATE)
				|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EARLY_GOING) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EXCESS_STAY)
				|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EFFECTIVE_HOUR) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_OVER_TIME)
				|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_TIME_LOG) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_SHIFT)) {
			// A single entry stands for all twelve history views, so it appears when even one of
			// those codes is visible.
			list.add(new NavItem("my_history", "My History", R.drawable.ic_nav_spinner_attendance, MineHistoryFragment.class));
		}
		// Added with no visibility check, so every login gets Punch Clock; it opens an activity
		// rather than a fragment.
		list.add(new NavActivityItem("punch_clock", "Punch Clock", R.drawable.ic_launcher_virtual_punch, VirtualPunchActivity.class));

		// Manager entries are collected apart from the list, so the header can be left out when
		// none qualify.
		ArrayList<INavItem> manager = new ArrayList<INavItem>();
		// Requires both a signed-in login and its manager flag; otherwise no manager entry is
		// added, whatever WalletMenu says.
		if (login != null && login.isManager()) {
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_APPROVAL)) {
				manager.add(new NavItem("manager_approval", "Approvals", R.drawable.ic_nav_dev, MyApprovalFragment.class));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_TODAY_SUMMARY)) {
				manager.add(new NavItem("manager_today_summary", "Today's Summary", R.drawable.ic_calendar, TodaySummaryFragment.class));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_EFFECTIVE_HOUR)) {
				manager.add(new NavItem("manager_team_effective_hours", "Team Effective Hours", R.drawable.ic_nav_spinner_effective_hr,
						TeamEffectiveHoursFragment.class));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_TEAM_REPORT)) {
				manager.add(new NavItem("manager_team_report", "Team Report", R.drawable.ic_action_sheetview, MyTeamReportFragment.class));
			}
			if (WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_TEAM_PROFILE)) {
				manager.add(new NavItem("manager_team_profile", "Team Profile", R.drawable.ic_launcher_about, EmployeesProfileFragment.class));
			}
		}
		// A header is added only with entries under it.
		if (!manager.isEmpty()) {
			list.add(new NavHeader("Manager"));
			list.addAll(manager);
		}

		// Collected apart like the manager group, so that the HR header appears only when at least
		// one HR entry is visible.
		ArrayList<INavItem> hr = new ArrayList<INavItem>();
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_LEAVE_ENTRY)) {
			hr.add(new NavItem("hr_leave_entry", "Leave Entry", R.drawable.ic_nav_spinner_leave, HRLeaveEntryFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_ALL_IN_ONE_REPORT)) {
			hr.add(new NavItem("hr_all_in_one_report", "All in One Report", R.drawable.ic_action_sheetview, EmployeeListFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_FORWARD_LEAVE)) {
			hr.add(new NavItem("hr_forward_leave", "Forward Leave", R.drawable.ic_nav_spinner_leave, HRForwardLeaveFragment.class));
		}
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_TODAY_SUMMARY)) {
			hr.add(new NavItem("hr_today_summary", "Today's Summary", R.drawable.ic_calendar, HRTodaysSummaryFragment.class));
			// The login names the attributes the day summary may be grouped by; the other
			// attribute is the second level.
			List<String> todaySummary = login.getTodaySummary();
			// The Location Summary groups by location first and department second. With
			// todaySummary holding both attributes, both summaries are added, each with the
			// attribute order reversed.
			if (todaySummary != null && todaySummary.contains(WalletMenu.TODAY_SUMMARY_LOCATION)) {
				hr.add(new DaySummaryNavItem("hr_location_summary", "Location Summary", WalletMenu.TODAY_SUMMARY_LOCATION,
						WalletMenu.TODAY_SUMMARY_DEPARTMENT));
			}
			if (todaySummary != null && todaySummary.contains(WalletMenu.TODAY_SUMMARY_DEPARTMENT)) {
				hr.add(new DaySummaryNavItem("hr_department_summary", "Department Summary", WalletMenu.TODAY_SUMMARY_DEPARTMENT,
						WalletMenu.TODAY_SUMMARY_LOCATION));
			}
		}
		// Opens the search subclass defined below, where picking an employee leads to that
		// employee's associate profile.
		if (WalletMenu.isMenuVisible(WalletMenu.OLMS_HR_ASSOCIATE_PROFILE)) {
			hr.add(new NavItem("hr_associate_profile", "Associate Profile", R.drawable.ic_launcher_about, AssociateProfileFragment.class));
		}
		if (!hr.isEmpty()) {
			list.add(new NavHeader("HR"));
			list.addAll(hr);
		}
		return list;
	}

	/**
	 * Shows the entry a notification intent is about, by the intent's action and its "Id" extra.
	 * Any other intent leaves the screen to its welcome content.
	 */
	private void showNotificationTarget(Intent intent) {
		// A plain launch with no action leaves the drawer's default content.
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		// A missing extra gives 0, which is handed on unchanged to the detail fragment.
		int id = intent.getIntExtra(EXTRA_ID, 0);
		if (action.equals(ACTION_LEAVE_APPROVED)) {
			showFragment("Leave Details", LeaveDetailsFragment.createFragment(id));
		} else if (action.equals(ACTION_PERMISSION_APPROVED)) {
			showFragment("Permission Details", PermissionDetailFragment.createFragment(id));
		} else if (action.equals(ACTION_ONDUTY_APPROVED)) {
			showFragment("On Duty Details", OnDutyDetailsFragment.createFragment(id));
		} else if (action.equals(ACTION_MY_DEV_REQUEST_APPROVED)) {
			showFragment("Regularization Request", MyDeviationReqDetailsFragment.createFragment(id));
		} else if (action.equals(ACTION_SUB_ORD_LEAVE_APPROVE_OR_REJECT)) {
			// A leave approval opens the general approvals view for the id, while permission,
			// on-duty and regularization requests each use their own factory.
			showFragment("Approvals", MyApprovalFragment.createFragment(id));
		} else if (action.equals(ACTION_SUB_ORD_PERMISSION_APPROVE_OR_REJECT) || action.equals(ACTION_SUB_ORD_ONDUTY_APPROVE_OR_REJECT)) {
			showFragment("Approvals", MyApprovalFragment.createPermissionOndutyFragment(id));
		} else if (action.equals(ACTION_SUB_ORD_D_REQ_APPROVE_OR_REJECT)) {
			showFragment("Approvals", MyApprovalFragment.createDeviationRequestFragment(id));
		} else if (action.equals(ACTION_MY_LATE_PUNCH)) {
			// MineHistoryFragment takes the WalletMenu code of the history view to open; a
			// late-punch notification picks the late view.
			showFragment("My History", MineHistoryFragment.createFragment(WalletMenu.OLMS_MY_LATE));
		} else if (action.equals(ACTION_MY_PUNCH) || action.equals(ACTION_WIFI_IN_OUT_PUNCH)) {
			showFragment("My History", MineHistoryFragment.createFragment(WalletMenu.OLMS_MY_ATTENDANCE));
		} else if (action.equals(ACTION_SUBORDINATE_PUNCH) || action.equals(ACTION_SUB_LATE_PUNCH)) {
			// Subordinate punch notifications carry no usable id here, so a plain
			// TodaySummaryFragment is shown.
			showFragment("Today's Summary", new TodaySummaryFragment());
		}
	}

	/**
	 * An entry whose fragment needs arguments: a click shows the fragment createFragment makes.
	 */
	public static abstract class FragmentNavItem extends NavItem {

		/**
		 * The class still goes to NavItem together with code, name and icon, but a click shows the
		 * instance from createFragment instead.
		 */
		public FragmentNavItem(String code, String name, int icon, Class<?> fragment) {
			super(code, name, icon, fragment);
		}

		/**
		 * Called on every click, so each click gets a fresh fragment with fresh arguments.
		 */
		protected abstract Fragment createFragment();

		@Override
		public void onClick(Context context, INavController controller) {
			// name is the title inherited from NavItem, and it is passed as the title of the shown
			// fragment.
			controller.showFragment(name, createFragment());
		}
	}

	/**
	 * The HR day summary grouped by one attribute, a row opening the second attribute's groups
	 * within it.
	 */
	public static class DaySummaryNavItem extends FragmentNavItem {
		/**
		 * The attribute the summary groups by first; it is also passed as the display name.
		 */
		private final String firstAttributeName;
		private final String secondAttributeName;

		public DaySummaryNavItem(String code, String name, String firstAttributeName, String secondAttributeName) {
			super(code, name, R.drawable.ic_calendar, DaySummaryFragment.class);
			this.firstAttributeName = firstAttributeName;
			this.secondAttributeName = secondAttributeName;
		}

		@Override
		protected Fragment createFragment() {
			DaySummaryFragment fragment = new DaySummaryFragment();
			Bundle bundle = new Bundle();
			// DISPLAY_NAME and FIRST_NAME carry the same value: the screen is titled by the
			// attribute it groups by.
			bundle.putString(DaySummaryFragment.DISPLAY_NAME, firstAttributeName);
			bundle.putString(DaySummaryFragment.FIRST_NAME, firstAttributeName);
			bundle.putString(DaySummaryFragment.SECOND_NAME, secondAttributeName);
			fragment.setArguments(bundle);
			return fragment;
		}
	}

	/**
	 * HR search over all employees; a pick opens that employee's profile.
	 */
	public static class AssociateProfileFragment extends SearchEmployeeFragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Set after super.onActivityCreated, where the parent class is expected to have set up
			// editEmployee.
			editEmployee.setHint("Associate Name/Code");
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows of the search list are Employee objects. Only the employee code goes on to
			// AssociatesFragment.createFragment.
			Employee selectedEmployee = (Employee) parent.getItemAtPosition(position);
			((BaseActivity) getActivity()).showFragment(AssociatesFragment.createFragment(selectedEmployee.getEmployeeCode()), true);
		}
	}
}
