/*
 * Walks the login path against a WalletServer, from a first start to the dashboard. It covers the
 * version check, server URL and company choice, the permission request, a remembered login, a
 * login that must take the password again, and a session the server no longer accepts. Outcomes
 * are read from the default SharedPreferences, the Login singleton and the activity LoginActivity
 * starts. restartProcess is static and package-visible so DashboardTest reuses it.
 */
package crystal.mobilewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.service.WalletLoginService;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.server.WalletServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** From the app's start to the dashboard, against the server stand-in. */
public class LoginTest extends AppTestBase {
	/**
	 * The eight permissions the activity asks for, matching the count the answer helper asserts.
	 */
	private static final String[] PERMISSIONS = { "android.permission.INTERNET", "android.permission.WAKE_LOCK",
			"android.permission.CHANGE_NETWORK_STATE", "android.permission.GET_ACCOUNTS",
			"android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
			"android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.READ_PHONE_STATE" };

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** A new process of the app: WalletApplication loads the stored Login bean again. */
	static void restartProcess(android.content.Context context) throws Exception {
		// Clears the static and loads the bean again from preferences, so only stored state
		// carries over, as after a restart.
		Field singleton = Login.class.getDeclaredField("_Singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		Login.loadSingleInstance(context);
	}

	/** The message of the alert dialog shown last, once it is an alert with this title. */
	static String dialog(AppTestBase test, String title) {
		// The title and isShowing are checked too, so an older dialog that is still the latest
		// does not end the wait early.
		test.waitFor("the dialog \"" + title + "\"", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		// String.valueOf turns a null message into "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private void click(LoginActivity login, int id) {
		login.findViewById(id).performClick();
	}

	private void text(LoginActivity login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private void waitForDashboard(LoginActivity login) {
		waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
		// Only the activity started next is checked, and it must be the dashboard.
		assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** A wrong password refused with the message, no screen opened; then the right one goes on to the dashboard. */
	private void refusedThenLoggedIn(LoginActivity login, String wrong, String message, String right) {
		text(login, R.id.editPassword, wrong);
		click(login, R.id.buttonLogin);
		assertEquals(message, dialog(this, "Login"));
		// peek returns null when nothing was started, so the refused login opened no screen.
		assertNull(shadowOf(login).peekNextStartedActivity());
		text(login, R.id.editPassword, right);
		click(login, R.id.buttonLogin);
		waitForDashboard(login);
	}

	/**
	 * The version check, the GCM id, the server URL (empty, wrong, right), the companies (an empty list
	 * is asked for again on the next start), login with its blank-field and wrong-password checks.
	 */
	@Test
	public void firstStartTakesServerCompanyAndUser() throws Exception {
		int port = server.getPort();
		server.stop();
		// The seed is emptied down to no companies, shifts or menus, so the first connect gets an
		// empty company list.
		server = WalletServer.start(port, ServerSide.seed(seed -> {
			seed.keySet().clear();
			seed.add("companies", new JsonArray());
			seed.add("shifts", new JsonObject());
			seed.add("menus", new JsonObject());
		}));
		LoginActivity login = startApp().get();
		// Starting the app stores the current version code; -1 would mean nothing was written.
		assertEquals(WalletApplication.VERSION_CODE, prefs().getInt(UpdateApplication.CURRENT_VERSION, -1));
		assertTrue(new WalletLoginService(app).isRequiredLogin());

		// An empty URL is caught locally with a toast, before any request.
		click(login, R.id.buttonConnect);
		assertEquals("Enter server URL", lastToast());
		// Port 1 on the local host refuses the connection, which brings up the Connect dialog's
		// error.
		text(login, R.id.editServerURL, "127.0.0.1:1");
		click(login, R.id.buttonConnect);
		assertEquals("Unable to connect to Host Server", dialog(this, "Connect"));
		text(login, R.id.editServerURL, server.getUrl());
		click(login, R.id.buttonConnect);
		waitFor("the login form", () -> login.findViewById(R.id.spinnerCompany) != null);
		// The stored BaseURL is the typed URL with /WalletMobile appended.
		assertEquals(server.getUrl() + "/WalletMobile", prefs().getString("BaseURL", null));
		assertEquals(0, ((Spinner) login.findViewById(R.id.spinnerCompany)).getCount());
		// With no company in the spinner the login is stopped locally with a toast.
		click(login, R.id.buttonLogin);
		assertEquals("Select a company", lastToast());

		// The server has its companies now; the next start asks for them again.
		server.stop();
		// Restarted with its default seed on the same port, so the stored BaseURL still reaches
		// it.
		server = WalletServer.start(port);
		// This start asks for the companies again because the stored list was empty; the form
		// appears once the two companies arrive.
		LoginActivity next = startApp().get();
		waitFor("the login form", () -> next.findViewById(R.id.spinnerCompany) != null);
		Spinner companies = (Spinner) next.findViewById(R.id.spinnerCompany);
		assertEquals(2, companies.getCount());
		// The first company in the list is selected by default.
		assertEquals("Crystal Demo Pvt Ltd", companies.getSelectedItem().toString());
		click(next, R.id.buttonLogin);
		assertEquals("Enter user name", lastToast());
		// The name is padded with spaces; the USER_NAME stored later is compared without them.
		text(next, R.id.editUserName, " asha ");
		click(next, R.id.buttonLogin);
		assertEquals("Enter password", lastToast());
		// After the wrong password is refused, the right one goes on to the dashboard.
		refusedThenLoggedIn(next, "wrong", "Invalid user name or password", "asha123");
		assertEquals("asha", prefs().getString(WalletLoginService.USER_NAME, null));
		assertEquals(1, prefs().getInt(WalletLoginService.COMPANY_ID, 0));
		assertNotNull(WalletLoginService.getSessionID(app));
		assertFalse(new WalletLoginService(app).isRequiredLogin());
		assertEquals(101, Login.getSingleton().getEmployeeId());
		// The Login bean is stored as text under LoginBean; the employee's full name in it shows
		// the whole record was kept.
		assertTrue(prefs().getString("LoginBean", "").contains("Asha Rao"));
		// A non-empty GcmId shows the registration ran during the first start.
		assertNotEquals("", prefs().getString("GcmId", ""));
		assertEquals(1, prefs().getInt("AppVersion", 0));
	}

	/** The system's answer to the permission request the activity made last. */
	private static void answer(LoginActivity login, String[] permissions, int[] results) {
		// The permission request arrives as an activity started for result; its intent carries the
		// names asked for.
		Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(8, asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").length);
		// Builds the result the system's permission dialog returns, under the same extra keys.
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(login).receiveResult(asked, Activity.RESULT_OK, answer);
	}

	/** The permissions are asked for again until an answer for each comes back. */
	@Test
	public void permissionsAskedUntilAnswered() {
		// With one permission denied the activity asks for them and does not show its form.
		shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
		LoginActivity login = startApp().get();
		assertNull(login.findViewById(R.id.editServerURL));

		// An empty results array counts as no answer: the toast shows and the form stays hidden.
		answer(login, PERMISSIONS, new int[0]);
		assertEquals("We need all those permission to continue", lastToast());
		assertNull(login.findViewById(R.id.editServerURL));

		// Zeros are PERMISSION_GRANTED for each name, and the shadow now grants them as well.
		shadowOf(app).grantPermissions(PERMISSIONS);
		answer(login, PERMISSIONS, new int[PERMISSIONS.length]);
		assertNotNull(login.findViewById(R.id.editServerURL));
	}

	/** A remembered login goes straight on; with required_password the password is checked here, not on the server. */
	@Test
	public void rememberedLoginGoesOnOrAsksPassword() throws Exception {
		// The first login stores the session and Login bean that the restarts below rely on.
		waitForDashboard(login("asha", "asha123", 1));

		restartProcess(app);
		LoginActivity again = startApp().get();
		// A remembered login skips the form, so no password field is inflated.
		assertNull(again.findViewById(R.id.editPassword));
		waitForDashboard(again);

		// With required_password set and the server stopped, the next login can only be checked on
		// the phone.
		prefs().edit().putBoolean("required_password", true).commit();
		server.stop();
		restartProcess(app);
		LoginActivity locked = startApp().get();
		waitFor("the login form", () -> locked.findViewById(R.id.spinnerCompany) != null);
		// Company and user are locked to the stored values; only the password can be typed.
		assertFalse(locked.findViewById(R.id.spinnerCompany).isEnabled());
		assertFalse(locked.findViewById(R.id.editUserName).isEnabled());
		assertEquals("asha", ((TextView) locked.findViewById(R.id.editUserName)).getText().toString());
		// A wrong password is refused with a message different from the server's.
		refusedThenLoggedIn(locked, "asha12", "Invalid password", "asha123");
	}

	/**
	 * A call answered "Session Expired" logs in again with the stored user and is sent again;
	 * when that login fails, the next start shows the locked form with the server's message.
	 */
	@Test
	public void expiredSessionLogsInAgain() throws Exception {
		LoginActivity login = login("asha", "asha123", 1);
		waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
		// An id the server does not know makes the first sync's calls answer Session Expired,
		// which leads to the new login.
		prefs().edit().putString(WalletLoginService.SESSION_ID, "expired").commit();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		waitFor("the first sync", () -> ManualSync.firstSyncDone(dashboard));
		// The unknown session was replaced by the one from the new login.
		assertNotEquals("expired", WalletLoginService.getSessionID(app));
		assertTrue(((android.widget.ListView) dashboard.findViewById(R.id.listCards)).getCount() > 0);

		// The password is changed from another device, and the server forgets the session.
		new ServerSide(server, "asha", "asha123", 1).call("Authentication/ChangePassword",
				"{\"CurrentPassword\":\"asha123\",\"NewPassword\":\"asha456\"}");
		// Set to an unknown session again, so the next call needs a login that now fails with the
		// old password.
		prefs().edit().putString(WalletLoginService.SESSION_ID, "expired").commit();
		restartProcess(app);
		LoginActivity again = startApp().get();
		waitFor("the dashboard", () -> shadowOf(again).peekNextStartedActivity() != null);
		// Cleared so the next started service is the one this dashboard starts.
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(DashboardActivity.class, shadowOf(again).getNextStartedActivity()).setup();
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(WalletSyncService.class.getName(), sync.getComponent().getClassName());
		// Robolectric only records a started service, so it is created and started by hand here.
		Robolectric.buildService(WalletSyncService.class, sync).create().startCommand(0, 1);
		// The failed login marks login as required again; the wait ends when that flag flips.
		waitFor("the login to be required", () -> new WalletLoginService(app).isRequiredLogin());

		restartProcess(app);
		LoginActivity locked = startApp().get();
		waitFor("the login form", () -> locked.findViewById(R.id.spinnerCompany) != null);
		assertFalse(locked.findViewById(R.id.editUserName).isEnabled());
		// The locked form shows the server's reason for the failed automatic login.
		assertEquals(View.VISIBLE, locked.findViewById(R.id.textAutoLoginFailed).getVisibility());
		assertEquals("Invalid user name or password", ((TextView) locked.findViewById(R.id.textAutoLoginFailed)).getText().toString());
		// The password set by the change above now gets through.
		text(locked, R.id.editPassword, "asha456");
		click(locked, R.id.buttonLogin);
		waitForDashboard(locked);
		assertFalse(new WalletLoginService(app).isRequiredLogin());
	}
}
