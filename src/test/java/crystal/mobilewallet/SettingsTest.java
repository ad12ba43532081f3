/*
 * Exercises the settings screen under Robolectric. Each test signs in, waits for the first sync
 * and opens Settings from the drawer through openSettings, then taps preference rows as a user
 * would. Nested screens are PreferenceScreens whose rows live in a dialog's list, which open
 * returns for tap to use. Effects are checked where they land: the static SettingsActivity
 * readers, the intents of started services, scheduled alarms, toasts, notifications, the local
 * database and the credentials held by WalletLoginService. The static tap is also used by
 * PunchTest to toggle GPS auto punch.
 */
package crystal.mobilewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.geopunch.GeoPunchService;
import crystal.mobilewallet.nav.NavItem;
import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.service.WalletLoginService;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.mobilewallet.wifipunch.WifiPunchService;
import crystal.server.WalletServer;
import crystal.util.FileTypeHelper;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** The settings screen, opened from the dashboard's drawer against the server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest extends AppTestBase {

	/** Every notification switch of a manager's screen drives the setting its readers call. */
	@Test
	public void notificationSwitchesDriveTheirReaders() throws Exception {
		// A login of company 1 whose screen shows the manager's notification switches as well as
		// the employee's own.
		SettingsActivity settings = openSettings("ravi", "ravi123", 1);
		System.out.println("Screen: " + screenshot(settings, "settings_manager"));
		// A LinkedHashMap keeps insertion order, so the switches are tried in the listed order.
		Map<String, Predicate<Context>> readers = new LinkedHashMap<String, Predicate<Context>>();
		readers.put("emp_notify", SettingsActivity::isEmployeeNotifyOn);
		readers.put("my_punch_notify", SettingsActivity::isMyPunchNotifyOn);
		readers.put("my_late_notify", SettingsActivity::isMyLateNotify);
		readers.put("leave_request", SettingsActivity::isLeaveReqNotifyOn);
		readers.put("permission_request", SettingsActivity::isPermissionReqNotifyOn);
		readers.put("onduty_request", SettingsActivity::isOndutyReqNotifyOn);
		readers.put("deviation_request", SettingsActivity::isDeviationReqNotifyOn);
		readers.put("manager_notify", SettingsActivity::isManagerNotifyOn);
		readers.put("sub_punch_notify", SettingsActivity::isSubPunchNotifyOn);
		readers.put("sub_late_notify", SettingsActivity::isSubLateNotify);
		readers.put("leave_approval", SettingsActivity::isLeaveNotifyOn);
		readers.put("permission_approval", SettingsActivity::isPermNotifyOn);
		readers.put("onduty_approval", SettingsActivity::isOndutyNotifyOn);
		readers.put("deviation_approval", SettingsActivity::isDeviationNotifyOn);
		for (Map.Entry<String, Predicate<Context>> reader : readers.entrySet()) {
			CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(reader.getKey());
			// Reads the shown state first, checks that the reader agrees, taps once, then expects
			// the reader to return the opposite value.
			boolean shown = box.isChecked();
			assertEquals(reader.getKey(), shown, reader.getValue().test(app));
			Preference parent = box.getParent();
			// A switch inside a nested PreferenceScreen can only be tapped in that screen's dialog
			// list.
			tap(parent instanceof PreferenceScreen ? open(settings, parent.getKey()) : settings.getListView(), reader.getKey());
			assertEquals(reader.getKey(), !shown, reader.getValue().test(app));
		}
		// The subordinates' sync category is present for this login. The employee login in
		// manualSyncRowAndReset has no such category.
		assertNotNull(settings.findPreference("manualSync_SubordinatesCategory"));
	}

	/** Sync on and off, its interval, and the password asked at the next start. */
	@Test
	public void syncSwitchIntervalAndPasswordAtStart() throws Exception {
		SettingsActivity settings = openSettings("asha", "asha123", 1);
		// Clearing the started services ensures the next started service comes from the tap.
		shadowOf(app).clearStartedServices();
		tap(settings.getListView(), "sync");
		// Sync is on after login, so the first tap turns it off and sends the stop action.
		assertEquals("crystal.olms.STOP_SYNC", startedSyncService().getAction());
		tap(settings.getListView(), "sync");
		// Turning sync back on starts the sync service with no action.
		assertNull(startedSyncService().getAction());
		tap(settings.getListView(), "SyncEvery");
		// The dialog is drawn on the next frame; its list then takes the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Choice 3 is "Every 2 hours", stored as 7,200,000 ms (2 × 3600 × 1000).
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		waitFor("the new interval", () -> "Every 2 hours".equals(settings.findPreference("SyncEvery").getSummary()));
		assertNotNull(startedSyncService());
		assertEquals(Long.valueOf(7200000), SettingsActivity.getSyncEvery(app));
		// Ticks the requirement for a password at start, which the restart below meets.
		tap(settings.getListView(), "required_password");
		LoginActivity start = startApp().get();
		waitFor("the locked login form", () -> start.findViewById(R.id.editUserName) != null);
		assertEquals("asha", ((EditText) start.findViewById(R.id.editUserName)).getText().toString());
		assertFalse(start.findViewById(R.id.editUserName).isEnabled());
		// The login form shows the user name prefilled and disabled, and no further activity is
		// started.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** A row syncs what changed, Reset syncs its data again from scratch, and a failed sync says so. */
	@Test
	public void manualSyncRowAndReset() throws Exception {
		SettingsActivity settings = openSettings("asha", "asha123", 1);
		ListView rows = open(settings, "manual_sync");
		// An employee login has no subordinates' category.
		assertNull("no team rows for an employee", settings.findPreference("manualSync_SubordinatesCategory"));
		TableHelper<MyLeaveRequest> leaves = DataSetHelper.getTableHelper(app, WalletDatabase.class, MyLeaveRequest.class);
		// Empties the local leave table so the row sync's effect can be seen.
		leaves.delete(null, null, null);
		Preference row = settings.findPreference("sync_leaverequest");
		tap(rows, "sync_leaverequest");
		assertEquals("Synchronizing...", row.getSummary());
		waitFor("the leave sync", () -> !"Synchronizing...".equals(row.getSummary()));
		// The summary becomes the last sync time: a three-letter month, two-digit day, four-digit
		// year and a 12-hour time with AM or PM.
		assertTrue(row.getSummary().toString(), row.getSummary().toString().matches("\\w{3} \\d\\d, \\d{4} \\d\\d:\\d\\d [AP]M"));
		// A row sync fetches only what changed since the last sync, so the deleted rows are not
		// restored.
		assertEquals("only changes come by a sync", 0, leaves.getList(null, null, null, null).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the rows are drawn on the next frame
		int position = position(rows, "sync_leaverequest");
		// A ListView holds views only for visible rows, so the child index is the position minus
		// the first visible position.
		rows.getChildAt(position - rows.getFirstVisiblePosition()).findViewById(R.id.imageSync).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		waitFor("the reset", () -> !"Synchronizing...".equals(row.getSummary()));
		// The reset restores the user's 4 leave requests held by the server.
		assertEquals(4, leaves.getList(null, null, null, null).size());
		// With the server stopped, the next row sync fails and its summary says so.
		server.stop();
		tap(rows, "sync_leaverequest");
		waitFor("the failed sync", () -> "Failed".equals(row.getSummary()));
		leaves.close();
	}

	/** Wi-Fi auto punch sets and stops its alarm; off punches out, which Sync all sends. */
	@Test
	public void wifiAutoPunchOffPunchesOutAndSyncAllSendsIt() throws Exception {
		SettingsActivity settings = openSettings("asha", "asha123", 1);
		// This login has no geofence punching, so the GPS auto punch row is absent.
		assertNull("no GPS auto punch without geofence punching", settings.findPreference(SettingsActivity.GPS_AUTO_PUNCH));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		tap(settings.getListView(), "wifi_auto_punch");
		assertNotNull("the Wi-Fi alarm is set", shadowOf(alarms).getNextScheduledAlarm());
		// Marks the user as punched in, so that turning the switch off has an In to close with an
		// Out.
		WifiPunchService.setWifiPunchIn(app, true); // punched in at the office Wi-Fi earlier
		tap(settings.getListView(), "wifi_auto_punch");
		assertNull("the Wi-Fi alarm is stopped", shadowOf(alarms).getNextScheduledAlarm());
		// Turning the switch off clears the punched-in flag along with the alarm.
		assertFalse(WifiPunchService.isWifiPunchIn(app));
		Preference all = settings.findPreference("sync_all");
		tap(open(settings, "manual_sync"), "sync_all");
		assertEquals("Synchronizing...", all.getSummary());
		// The Sync all summary returns to its idle text once everything has synced.
		waitFor("the sync of everything", () -> "Tap to sync all".equals(all.getSummary()));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The Out punch was sent, which shows as a notification.
		assertTrue(shadowOf(notifications).getAllNotifications().stream()
				.anyMatch(n -> shadowOf(n).getContentText().toString().startsWith("You are Punch Out at ")));
	}

	/** The checks of the change-password dialog, then a change the server keeps. */
	@Test
	public void changePassword() throws Exception {
		SettingsActivity settings = openSettings("asha", "asha123", 1);
		tap(settings.getListView(), "change_password");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each step holds the current, new and confirm passwords and the expected toast. Together
		// they show the checks in order: empty current, empty new, empty confirm, current password
		// differing from the stored one, and confirm differing from new.
		String[][] steps = { { "", "", "", "Enter current password" }, { "asha", "", "", "Enter new password" },
				{ "asha", "new1", "", "Enter confirm password" }, { "asha", "new1", "new1", "Current password not match" },
				{ "asha123", "new1", "new2", "Confirm password not match" } };
		for (String[] step : steps) {
			((EditText) dialog.findViewById(R.id.editCurrentPassword)).setText(step[0]);
			((EditText) dialog.findViewById(R.id.editNewPassword)).setText(step[1]);
			((EditText) dialog.findViewById(R.id.editConfirmPassword)).setText(step[2]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(step[3], lastToast());
			// The dialog stays open after every refused step.
			assertTrue(dialog.isShowing());
		}
		((EditText) dialog.findViewById(R.id.editConfirmPassword)).setText("new1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the change", () -> !dialog.isShowing());
		assertEquals("new1", WalletLoginService.getPassword(app));
		// Refresh settings signs in again with the stored password, which the server now takes.
		tap(settings.getListView(), "refreshSettings");
		waitFor("the new session", () -> WalletLoginService.getSessionID(app) != null);
		// The fresh session proves the server accepted the new password.
		assertFalse(new WalletLoginService(app).isRequiredLogin());
	}

	/** Logs copied as a zip, sent by mail, and the app's files cleared. */
	@Test
	public void logsAndAppData() throws Exception {
		SettingsActivity settings = openSettings("asha", "asha123", 1);
		File root = FileTypeHelper.getRootPath(app);
		tap(settings.getListView(), "debug_copy_to_sdcard");
		assertEquals("Logs get copied to your SD Card", lastToast());
		// Exactly one archive named Dump_*.zip is written to the app's root folder.
		assertEquals(1, root.list((dir, name) -> name.startsWith("Dump_") && name.endsWith(".zip")).length);
		// Clears earlier activity intents, so the next started activity is the mail intent.
		shadowOf(app).clearNextStartedActivities();
		tap(settings.getListView(), "debug_send_mail");
		assertEquals("Logs sent to your mail Id", lastToast());
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertNotNull(mail.getExtras().get(Intent.EXTRA_STREAM));
		tap(settings.getListView(), "clear_app_data");
		assertEquals("App data get cleared from SD Card", lastToast());
		// Clearing app data removes the root folder itself.
		assertFalse(root.exists());
	}

	/** A login without some menus or regularization loses their sync rows; GPS auto punch starts and stops the geofence. */
	@Test
	public void hiddenMenusLoseTheirRowsAndGpsAutoPunch() throws Exception {
		// Loads the server's seed, removes two employee menus and sets GeoAutoPunch for every
		// employee, then restarts the server from the edited copy.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(WalletServer.SEED)), "UTF-8")).getAsJsonObject();
		seed.getAsJsonObject("menus").getAsJsonArray("employee").remove(new JsonPrimitive("OLMS My Over Time"));
		seed.getAsJsonObject("menus").getAsJsonArray("employee").remove(new JsonPrimitive("OLMS My Leave"));
		seed.getAsJsonArray("employees").forEach(e -> e.getAsJsonObject().addProperty("GeoAutoPunch", true));
		Path file = Files.createTempFile("seed", ".json");
		file.toFile().deleteOnExit();
		Files.write(file, seed.toString().getBytes("UTF-8"));
		server.stop();
		server = WalletServer.start(0, file);
		SettingsActivity settings = openSettings("john", "john123", 2);
		// The rows tied to the removed menus are gone. The Wi-Fi auto punch row is also absent for
		// this login.
		for (String hidden : new String[] { "sync_overtime", "sync_leaverequest", "leave_request", "sync_my_deviation_request", "wifi_auto_punch" })
			assertNull(hidden, settings.findPreference(hidden));
		// The time-log sync row remains.
		assertNotNull(settings.findPreference("sync_timelog"));
		shadowOf(app).clearStartedServices();
		tap(settings.getListView(), "gps_auto_punch");
		// Ticking GPS auto punch starts the geofence service with the set action, and unticking it
		// starts the service with the stop action.
		assertEquals(GeoPunchService.ACTION_SET_GEOFENCH, shadowOf(app).getNextStartedService().getAction());
		assertTrue(SettingsActivity.isGpsAutoPunchOn(app));
		tap(settings.getListView(), "gps_auto_punch");
		assertEquals(GeoPunchService.ACTION_STOP_GEOFENCH, shadowOf(app).getNextStartedService().getAction());
	}

	/** Logs in, waits for the first sync and opens Settings from the dashboard's drawer. */
	private SettingsActivity openSettings(String user, String password, int companyId) {
		// Signs in to the given company and waits for the first sync so the drawer and settings
		// are filled.
		DashboardActivity dashboard = openDashboard(user, password, companyId);
		waitFor("the first sync", () -> ManualSync.firstSyncDone(dashboard));
		ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
		// Matches drawer entries by their NavItem name.
		for (int i = 0; i < drawer.getCount(); i++)
			if ("Settings".equals(((NavItem) drawer.getItemAtPosition(i)).name))
				drawer.performItemClick(null, i, i);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		// Ensures the tap started Settings before building that activity from the recorded intent.
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/**
	 * Takes the next started service and requires it to be WalletSyncService.
	 */
	private Intent startedSyncService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(WalletSyncService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens a sub-screen and returns the list its dialog shows. */
	private ListView open(SettingsActivity settings, String screen) {
		tap(settings.getListView(), screen);
		// A PreferenceScreen's rows show in its dialog, under the standard list id.
		return (ListView) ((PreferenceScreen) settings.findPreference(screen)).getDialog().findViewById(android.R.id.list);
	}

	/** Taps the row of a preference as a person would. */
	static void tap(ListView list, String key) {
		int position = position(list, key);
		// Clicks with a row view built by the adapter, passing the position as the id, as a real
		// tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static int position(ListView list, String key) {
		for (int i = 0; i < list.getCount(); i++)
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey()))
				return i;
		// fail throws, so the -1 below is never returned; the language still needs a return there.
		fail(key + " is not shown");
		return -1;
	}
}
