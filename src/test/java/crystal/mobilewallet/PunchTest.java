/*
 * Drives the app's punch flows end to end under Robolectric: field punch from its screen, Wi-Fi
 * auto punch fired by its alarm, and geofence punch driven by GPS fixes. Each test signs in
 * through openDashboard, waits for the first sync and reaches a screen through the drawer. It then
 * feeds the app simulated fixes, scan results and alarms, and runs the services that get started
 * itself with runStartedServices. Results are read back from the local VirtualPunch table, the
 * shown notifications and the time logs TimeLogService returns. The fixes counter is shared by
 * every simulateFix call within a test, so each new fix carries a later elapsed-realtime stamp.
 */
package crystal.mobilewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import crystal.mobilewallet.beans.VirtualPunch;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.ITimeLog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.virtualpunch.VirtualPunchActivity;
import crystal.mobilewallet.wifipunch.WifiAlarmBroadcastReciever;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.beans.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Field punch, Wi-Fi auto punch and geofence punch against the server stand-in. */
public class PunchTest extends AppTestBase {
	/**
	 * Counts the fixes simulated in the current test, which sets each fix's elapsed-realtime
	 * stamp. JUnit 4 makes a new instance for every test, so the count starts again at 0.
	 */
	private int fixes;

	/** A punch In with a fix is stored, queued and listed as unsynced; the next sync sends it, marks it synced, shows it as a time log and notifies. */
	@Test
	public void fieldPunchIsQueuedSentOnNextSyncAndNotified() {
		// A fresh fix with 20 m accuracy passes the screen's checks. fieldPunchChecks shows that a
		// 6-minute-old fix and a 150 m fix are both refused.
		simulateFix(0, 20);
		VirtualPunchActivity screen = openFieldPunch("asha", "asha123");
		screen.findViewById(R.id.buttonPunch).performClick();
		// Clicking Punch only opens the remarks dialog. Nothing is stored until its positive
		// button is clicked.
		AlertDialog remarks = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) remarks.findViewById(R.id.editRemarks)).setText("Client visit");
		remarks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		VirtualPunch punch = punches().get(0);
		// The time is formatted as the unsynced list, the notification and the time-log row show
		// it, so the later assertions can compare exact text.
		String time = Constants.HH_MM_12_HOURS.format(punch.getPunchDateTime());
		// The stored latitude equals the simulated fix's latitude, which ties the punch to that
		// fix. isSynced is still false because no sync has run yet.
		assertEquals(Arrays.asList("I", "Client visit", false, 12.9716), Arrays.asList(punch.getInOut(), punch.getRemarks(), punch.isSynced(), punch.getLatitude()));
		// The punch's request id keys a queued Post. The Post being present means the send is
		// pending, and its absence after the sync means it was sent.
		assertNotNull("queued", Post.getPost(app, punch.getRequestId()));
		// After an In punch the spinner preselects Out for the next punch.
		assertEquals("Out", ((Spinner) screen.findViewById(R.id.spinnerInOut)).getSelectedItem());

		// The check after the punch lists it under "Unsync Punch".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Idling the main looper for 3 s lets the screen's delayed check run, and that check adds
		// the unsynced menu item.
		assertEquals("Unsync Punch", menu(screen).findItem(R.id.menuNotSynced).getTitle());
		shadowOf(screen).clickMenuItem(R.id.menuNotSynced);
		ListView unsynced = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals(1, unsynced.getCount());
		// The row shows the punch type, the formatted time, an "Unknown" column and the remarks.
		assertEquals(Arrays.asList("Punch In", time, "Unknown", "Client visit"), texts(unsynced.getAdapter().getView(0, null, unsynced)));

		// Running the started services performs the sync. waitFor then polls until the punch is
		// marked synced and a notification has been posted.
		runStartedServices();
		waitFor("the punch sent and synced", () -> punches().get(0).isSynced() && notifications().size() > 0);
		assertNull("sent", Post.getPost(app, punch.getRequestId()));
		assertEquals(Arrays.asList("Field Punch", "You are Punch in at " + time), notifications().get(0));
		List<ITimeLog> logs = todaysTimeLogs();
		// The adapter used by the day's time-log dialog is built directly. The last log is the
		// newest one, and its row ends with a Map action.
		assertEquals(Arrays.asList("Punch In", time, "Unknown", "Client visit", "Map"),
				texts(new AbstractDayTimeLogDialog.Adapter(screen, logs).getView(logs.size() - 1, null, null)));
		// A further 10 s idle lets the check run again. With nothing left unsynced, the menu item
		// is removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull("nothing left unsynced", menu(screen).findItem(R.id.menuNotSynced));
	}

	/** The field punch's checks, each message once: no fix yet, an old fix, an inaccurate fix, blank mandatory remarks, a second punch in the same minute. */
	@Test
	public void fieldPunchChecks() {
		// The screen is opened before any fix exists, so the first click meets the no-location
		// check.
		VirtualPunchActivity screen = openFieldPunch("vikram", "vikram123");
		View button = screen.findViewById(R.id.buttonPunch);
		expectToast("Please wait...We are finding your current location", button::performClick);
		// A fix 6 minutes old is refused as old.
		simulateFix(6 * 60000, 20);
		expectToast("This location is very old. Please check GPS connectivity.", button::performClick);
		// A fix 1 minute old passes the age check but is refused at 150 m accuracy. The age limit
		// therefore lies between 1 and 6 minutes, and the accuracy limit between 20 and 150 m.
		simulateFix(60000, 150);
		expectToast("This location is not accurate. Please check GPS connectivity.", button::performClick);
		simulateFix(0, 20);
		// The duplicate check at the end needs both punches to fall in the same minute.
		waitUntilMinuteHasRoom();
		button.performClick();
		AlertDialog remarks = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Blank remarks are refused by a toast, and the positive button does not close the dialog.
		expectToast("Please enter the remarks", () -> remarks.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertTrue("the remarks dialog stays", remarks.isShowing());
		((EditText) remarks.findViewById(R.id.editRemarks)).setText("Site survey");
		remarks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(1, punches().size());
		// A second punch in the same minute is refused, and the message names the first punch's
		// time. The row count stays 1.
		expectToast("You have already punch at " + DateTimeHelper.TimeFormat.format(punches().get(0).getPunchDateTime()), button::performClick);
		assertEquals(1, punches().size());
	}

	/** Opened before the location permission is given, the screen asks for it and waits; granted, location updates start. */
	@Test
	public void fieldPunchWaitsForLocationPermission() {
		DashboardActivity dashboard = openDashboard("asha", "asha123", 1);
		waitFor("the first sync", () -> ManualSync.firstSyncDone(dashboard));
		// Both location permissions are denied after the first sync, so the next screen opens
		// without them.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		VirtualPunchActivity screen = openFromDrawer(dashboard, "Field Punch", VirtualPunchActivity.class);
		waitFor("the screen", () -> true);
		// The Punch button stays disabled until location updates can start.
		assertFalse(screen.findViewById(R.id.buttonPunch).isEnabled());
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		// The test answers the screen's own permission request itself: it grants the permissions
		// on the shadow and then calls the result callback with one grant for each of the two
		// permissions requested.
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		waitFor("location updates", () -> screen.findViewById(R.id.buttonPunch).isEnabled());
	}

	/** The alarm fires in the shift; a scan finding the office SSID and BSSID punches In, one without it punches Out, each sent as InsertWifiPunch. */
	@Test
	public void wifiAutoPunchInAndOut() {
		// The Wi-Fi auto punch preference is written before signing in, so it is already on when
		// the app starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsActivity.WIFI_AUTO_PUNCH, true).commit();
		DashboardActivity dashboard = openDashboard("priya", "priya123", 2);
		waitFor("the first sync", () -> ManualSync.firstSyncDone(dashboard));
		// Running the started services after the first sync lets the app set up its Wi-Fi alarm
		// before any scan.
		runStartedServices();

		// This scan result carries the office network's SSID and BSSID, so the punch is In.
		scanAfterAlarm(ShadowScanResult.newInstance("LabsWifi", "66:77:88:99:AA:BB", "[WPA2]", -50, 2412));
		waitFor("the punch In sent", () -> notifications().size() == 1);
		assertEquals("Wifi Auto Punch", notifications().get(0).get(0));
		assertTrue(notifications().get(0).get(1).startsWith("You are Punch In at "));

		// A scan without the office network turns the earlier In into an Out.
		scanAfterAlarm(ShadowScanResult.newInstance("Cafe", "12:34:56:78:9a:bc", "[WPA2]", -60, 2437));
		waitFor("the punch Out sent", () -> notifications().size() == 2);
		assertTrue(notifications().get(1).get(1).startsWith("You are Punch Out at "));
		List<ITimeLog> logs = todaysTimeLogs();
		// The day's logs come back in order, In before Out, and both carry the punch method
		// "Wifi".
		assertEquals(Arrays.asList("I", "Wifi", "O", "Wifi"), Arrays.asList(logs.get(0).getInOut(), logs.get(0).getPunchMethod(), logs.get(1).getInOut(), logs.get(1).getPunchMethod()));
	}

	/** Vikram ticks GPS auto punch; a fix in the office circle notifies "Enter", one outside "Exit"; unticked, a fix raises nothing. */
	@Test
	public void geofencePunchEnterAndExit() {
		DashboardActivity dashboard = openDashboard("vikram", "vikram123", 1);
		waitFor("the first sync", () -> ManualSync.firstSyncDone(dashboard));
		runStartedServices();
		ListView settings = openFromDrawer(dashboard, "Settings", SettingsActivity.class).getListView();
		// The first tap ticks GPS auto punch. The services run next set up the geofence.
		SettingsTest.tap(settings, SettingsActivity.GPS_AUTO_PUNCH);
		runStartedServices();
		// A fix close to the office latitude falls inside the circle.
		simulateFix(12.9720, 0, 20);
		runStartedServices();
		// Index 0 is read again after the exit fix, so the Exit notice takes the slot the Enter
		// notice held.
		assertEquals(Arrays.asList("Geofench", "Enter"), notifications().get(0));
		// A latitude of 12.9900 lies outside the circle.
		simulateFix(12.9900, 0, 20);
		runStartedServices();
		assertEquals(Arrays.asList("Geofench", "Exit"), notifications().get(0));

		// The second tap unticks GPS auto punch, and the services run next stop the geofence.
		SettingsTest.tap(settings, SettingsActivity.GPS_AUTO_PUNCH);
		runStartedServices();
		simulateFix(12.9720, 0, 20);
		// With the geofence stopped, a fix inside the circle starts no service, and the last
		// notice stays Exit.
		assertNull("nothing sent", shadowOf(app).peekNextStartedService());
		assertEquals(Arrays.asList("Geofench", "Exit"), notifications().get(0));
	}

	/**
	 * Signs in to company 1 and opens Field Punch. The enabled button marks the moment location
	 * updates have started.
	 */
	private VirtualPunchActivity openFieldPunch(String user, String password) {
		DashboardActivity dashboard = openDashboard(user, password, 1);
		waitFor("the first sync", () -> ManualSync.firstSyncDone(dashboard));
		VirtualPunchActivity screen = openFromDrawer(dashboard, "Field Punch", VirtualPunchActivity.class);
		waitFor("location updates", () -> screen.findViewById(R.id.buttonPunch).isEnabled());
		return screen;
	}

	/**
	 * Matches drawer entries by their string form and clicks every entry that matches. Robolectric
	 * only records the intent an activity starts, so the activity is built here from the intent
	 * the dashboard started.
	 */
	private static <T extends Activity> T openFromDrawer(DashboardActivity dashboard, String entry, Class<T> screen) {
		ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++)
			if (String.valueOf(drawer.getItemAtPosition(i)).equals(entry))
				drawer.performItemClick(null, i, i);
		return Robolectric.buildActivity(screen, shadowOf(dashboard).getNextStartedActivity()).setup().get();
	}

	/** The options menu in the screen's action bar. */
	private static Menu menu(VirtualPunchActivity screen) {
		return ((Toolbar) screen.findViewById(R.id.action_bar)).getMenu();
	}

	/**
	 * Uses the office latitude, so callers vary only the age and the accuracy of the fix.
	 */
	private void simulateFix(long ageMillis, float accuracy) {
		simulateFix(12.9716, ageMillis, accuracy);
	}

	/** Sets a GPS fix at the latitude (the office's is 12.9716) on the device, taken ageMillis ago; each fix is 10 s after the previous on the elapsed clock. */
	private void simulateFix(double latitude, long ageMillis, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(77.5946);
		fix.setAccuracy(accuracy);
		// The wall-clock time sets how old the fix looks. For example, 6 * 60000 makes it 6
		// minutes old.
		fix.setTime(System.currentTimeMillis() - ageMillis);
		// The first fix gets 10 s of elapsed realtime, the second 20 s, and so on, so each fix is
		// strictly newer than the one before.
		fix.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
		// Sending the fix through the location manager's shadow delivers it to the app's
		// registered listeners.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor("the fix", () -> true);
	}

	/**
	 * Counts toasts before and after the action, so a message shown twice, or only a stale toast,
	 * fails the check.
	 */
	private void expectToast(String message, Runnable action) {
		int before = ShadowToast.shownToastCount();
		action.run();
		waitFor("the message", () -> true);
		assertEquals(message, lastToast());
		assertEquals("shown once", before + 1, ShadowToast.shownToastCount());
	}

	/** The same-minute check compares minutes, so the two punches must not straddle a minute's end. */
	private static void waitUntilMinuteHasRoom() {
		// Past second 50, sleeps in 0.5 s steps until the next minute starts. For example, at
		// 10:15:55 it sleeps about ten times and returns at 10:16:00.
		while (LocalTime.now().getSecond() > 50)
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked, so a Runnable-free helper needs no throws
				// clause.
				throw new RuntimeException(e);
			}
	}

	/** Fires the Wi-Fi alarm with these networks around, and runs the services it starts, then the next sync. */
	private void scanAfterAlarm(android.net.wifi.ScanResult network) {
		// The scan sees only the given network.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(network));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Fires only alarms whose pending intent targets WifiAlarmBroadcastReciever. The null
		// check skips intents that have only an action, such as the sync alarm.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent() != null
					&& shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(WifiAlarmBroadcastReciever.class.getName()))
				alarms.fireAlarm(alarm);
		waitFor("the alarm", () -> true);
		runStartedServices();
		// The sync alarm is matched by its action and fired after the punch services have run, so
		// that the sync sends the queued punch.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (crystal.webservice.service.SyncService.ACTION_START_SYNC.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				alarms.fireAlarm(alarm);
		waitFor("the sync alarm", () -> true);
		runStartedServices();
	}

	/** Runs the services the app has started, as Android would, including those they start in turn. */
	private void runStartedServices() {
		Intent intent;
		// Drains the queue of started services. Any service that another service starts joins the
		// queue and is run in its turn.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				// asSubclass throws if the component named in the intent is not a Service.
				Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				// Each service is created and sent one start command with flags 0 and start id 1.
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			waitFor("the service", () -> true);
		}
	}

	private List<VirtualPunch> punches() {
		// Null arguments apply no filter, so every stored punch is returned.
		return WalletDatabase.getHelper(app).getTableHelper(VirtualPunch.class).getList(null, null, null, null);
	}

	private List<List<String>> notifications() {
		List<List<String>> shown = new ArrayList<List<String>>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			shown.add(Arrays.asList(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
		return shown;
	}

	/** Today's time logs as the day's time-log dialog loads them. */
	private List<ITimeLog> todaysTimeLogs() {
		final List<ITimeLog> logs = new ArrayList<ITimeLog>();
		// Queries the range from today's date to the date one day later. A failed request throws
		// AssertionError, which fails the test.
		new TimeLogService(app).getMyDataInRange(DateTimeHelper.getTodayDate(), DateTimeHelper.getTodayDate(1), new IRequestListener<List<ITimeLog>>() {
			@Override
			public void onRequestCompleted(List<ITimeLog> data) {
				logs.addAll(data);
			}

			@Override
			public void onRequestFailed(String message) {
				throw new AssertionError(message);
			}
		});
		return logs;
	}
}
