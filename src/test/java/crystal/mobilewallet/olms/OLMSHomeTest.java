/*
 * Robolectric tests of OLMS home: which drawer entries each kind of login gets, and which screen
 * each notification intent opens. Logins run one after another in the same test, so logOut clears
 * preferences, the app's stored data and the cached Login object between them.
 */
package crystal.mobilewallet.olms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.LoginActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.UpdateApplication;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.fragment.manager.MyApprovalFragment;
import crystal.mobilewallet.olms.fragment.manager.TodaySummaryFragment;
import crystal.mobilewallet.olms.fragment.mine.MineAttendanceFragment;
import crystal.mobilewallet.olms.fragment.mine.MineHistoryFragment;
import crystal.mobilewallet.olms.fragment.mine.MineLateFragment;
import crystal.mobilewallet.olms.fragment.notification.LeaveDetailsFragment;
import crystal.mobilewallet.olms.fragment.notification.MyDeviationReqDetailsFragment;
import crystal.mobilewallet.olms.fragment.notification.OnDutyDetailsFragment;
import crystal.mobilewallet.olms.fragment.notification.PermissionDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** OLMS home: the drawer each kind of user gets (its WalletMenu codes), and the screen each notification opens. */
public class OLMSHomeTest extends OlmsTestBase {

	@Test
	public void drawerOfEachKindOfUser() throws Exception {
		List<String> mine = Arrays.asList("Mine", "My Requests", "Leave Balance", "My Profile", "My History", "Punch Clock");
		// A plain employee has only the Favourites header, Manage Favourites and the Mine section.
		assertEquals(concat(Arrays.asList("Favourites", "Manage Favourites"), mine), drawer(olmsAfterLogin("asha", "asha123")));

		logOut();
		// A manager starts with the default favourites.
		assertEquals(concat(Arrays.asList("Favourites", "Approvals", "Today's Summary", "Team Effective Hours", "Team Report", "My Requests",
				"Leave Balance", "Manage Favourites"), mine, Arrays.asList("Manager", "Approvals", "Today's Summary", "Team Effective Hours",
				"Team Report", "Team Profile")), drawer(olmsAfterLogin("ravi", "ravi123")));

		logOut();
		// This login gets an HR section after Mine instead of a Manager section.
		assertEquals(concat(Arrays.asList("Favourites", "Manage Favourites"), mine, Arrays.asList("HR", "Leave Entry", "All in One Report",
				"Forward Leave", "Today's Summary", "Location Summary", "Department Summary", "Associate Profile")),
				drawer(olmsAfterLogin("meena", "meena123")));
	}

	@Test
	public void notificationsOpenTheirScreens() throws Exception {
		olmsAfterLogin("ravi", "ravi123");
		String[][] routes = {
				{ "LEAVE_APPROVED", "leave" }, { "PERMISSION_APPROVED", "permission" }, { "ONDUTY_APPROVED", "onDuty" },
				{ "MY_DEV_REQUEST_APPROVED", "Deviation" }, { "SUB_ORD_LEAVE_APPROVE_OR_REJECT", "leave" },
				{ "SUB_ORD_PERMISSION_APPROVE_OR_REJECT", "permission" }, { "SUB_ORD_ONDUTY_APPROVE_OR_REJECT", "onDuty" },
				{ "SUB_ORD_D_REQ_APPROVE_OR_REJECT", "Deviation" }, { "MY_LATE_PUNCH", "late notify" }, { "MY_PUNCH", "punch notify" },
				{ "WIFI_IN_OUT_PUNCH", "WIFI" }, { "SUBORDINATE_PUNCH", "punch" }, { "SUB_LATE_PUNCH", "late" } };
		// Lines up index by index with routes, thirteen entries each.
		List<Class<?>> screens = Arrays.asList(LeaveDetailsFragment.class, PermissionDetailFragment.class, OnDutyDetailsFragment.class,
				MyDeviationReqDetailsFragment.class, MyApprovalFragment.class, MyApprovalFragment.class, MyApprovalFragment.class,
				MyApprovalFragment.class, MineLateFragment.class, MineAttendanceFragment.class, MineAttendanceFragment.class,
				TodaySummaryFragment.class, TodaySummaryFragment.class);
		for (int i = 0; i < routes.length; i++) {
			// As NotificationHelper sends it.
			Intent intent = new Intent("crystal.mobilewallet.action." + routes[i][0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("Id", 7).setData(Uri.fromParts("wallet", routes[i][1], "7"));
			// The intent must resolve to OLMS home through the manifest's filters.
			assertEquals(OLMSHomeActivity.class.getName(),
					app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
			OLMSHomeActivity olms = Robolectric.buildActivity(OLMSHomeActivity.class, intent).setup().get();
			idle();
			Fragment screen = content(olms);
			// History screens hold the chosen view as a child fragment, so that child is the one
			// compared.
			if (screen instanceof MineHistoryFragment)
				screen = screen.getChildFragmentManager().findFragmentById(R.id.layout);
			assertEquals(routes[i][0], screens.get(i), screen.getClass());
		}
	}

	/** Logs in and opens OLMS as the dashboard's entry does (the drawer needs no first sync). */
	private OLMSHomeActivity olmsAfterLogin(String user, String password) {
		LoginActivity login = login(user, password, 1);
		// Login has started the next activity, the dashboard, once this holds.
		waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
		// The extra turns off the back-press toast.
		Intent olms = new Intent(app, OLMSHomeActivity.class).putExtra(BaseActivity.SHOW_TOAST_ON_BACK, false);
		return Robolectric.buildActivity(OLMSHomeActivity.class, olms).setup().get();
	}

	/** What Settings' Log out (Login.logoff) clears, short of ending the process. */
	private void logOut() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		UpdateApplication.clearAllData(app);
		// The static _Singleton is cleared through reflection, so the next login builds a fresh
		// Login.
		Field singleton = Login.class.getDeclaredField("_Singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		shadowOf(app).clearNextStartedActivities(); // so the next login's wait sees its own dashboard
	}

	@SafeVarargs
	private static List<String> concat(List<String>... parts) {
		List<String> all = new ArrayList<String>();
		for (List<String> part : parts)
			all.addAll(part);
		return all;
	}
}
