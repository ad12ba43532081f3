/*
 * Drives the app's background sync through Robolectric: a broadcast (boot, alarm or GCM receive)
 * starts a service under a wake lock, runWakefulService runs that service until the lock is
 * released, and the tests then read the rows the sync stored in WalletDatabase and the
 * notifications it posted. Each test signs in against the server held in the base class's server
 * field. It changes data there as another employee through ServerSide, triggers a sync and
 * compares rows, alarms or notification texts. The helpers use the app context and server from
 * AppTestBase.
 */
package crystal.mobilewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.server.WalletServer;
import crystal.util.Constants;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Background sync, push, and the notifications a sync raises. */
public class SyncTest extends AppTestBase {

	/**
	 * Reads every row of the bean's table, with null for all four query arguments; the finally
	 * closes the helper even when the query throws.
	 */
	private <T> List<T> rows(Class<T> bean) {
		TableHelper<T> table = DataSetHelper.getTableHelper(app, WalletDatabase.class, bean);
		try {
			return table.getList(null, null, null, null);
		} finally {
			table.close();
		}
	}

	/**
	 * Shadow of the system AlarmManager, used to inspect and fire the alarm the sync service
	 * schedules.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Each posted notification becomes "title: text"; tests compare the list's toString, so order
	 * and the ": " separator matter, e.g. "[Vikram Shah: Punch at 10:40 PM]".
	 */
	private List<String> notifications() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		return texts;
	}

	/** Runs the service the app started last, as the system does, until its wake lock is released. */
	private void runWakefulService(Class<? extends android.app.Service> service) {
		// getNextStartedService removes the intent from the queue, so each run needs a fresh
		// start; the class name check proves the broadcast started the expected service.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), start.getComponent().getClassName());
		// The starter must already hold the latest wake lock; the wait below passes only once the
		// service releases that same lock.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Drives onCreate and then onStartCommand, with flags 0 and start id 1, using the intent
		// the app started.
		Robolectric.buildService(service, start).create().startCommand(0, 1);
		waitFor("the wake lock to be released", () -> !lock.isHeld());
	}

	/** A GCM message from the server, as Google's service delivers it. */
	private void push(String message, boolean forManager) {
		// Clears earlier starts, so runWakefulService sees only the service this broadcast starts.
		shadowOf(app).clearStartedServices();
		// Every extra is a string, forManager included ("true" or "false"), and the category is
		// the app's package.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("version", "1").putExtra("message", message).putExtra("forManager", String.valueOf(forManager)));
		// Idling the main looper delivers the broadcast to its receiver before the started service
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		runWakefulService(GcmIntentService.class);
	}

	/** Logs in and lets the dashboard's first sync run to its end; returns the intent that opened the dashboard. */
	private Intent firstSynced(String user, String password) {
		// Only the intent is kept, so a test can build the dashboard again later with the same
		// extras.
		Intent dashboard = openDashboard(user, password, 1).getIntent();
		waitFor("the first sync", () -> ManualSync.firstSyncDone(app));
		return dashboard;
	}

	/**
	 * The boot broadcast starts WalletSyncService, which stores what the server returns and
	 * arms its alarm; the alarm starts it again; STOP_SYNC and the sync setting turned off leave
	 * no alarm.
	 */
	@Test
	public void backgroundSyncStoresAndKeepsItsAlarm() throws Exception {
		// Logs in and waits until the login screen starts its next activity, so the session exists
		// before the boot broadcast.
		LoginActivity login = login("asha", "asha123", 1);
		waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// peek leaves the intent queued, so runWakefulService can still take it.
		Intent start = shadowOf(app).peekNextStartedService();
		assertEquals("crystal.olms.START_SYNC", start.getAction());
		runWakefulService(WalletSyncService.class);
		// The number of stored own-leave rows must equal the number the server reports for the
		// same user and company.
		assertEquals(new ServerSide(server, "asha", "asha123", 1).leaveRequests(), rows(MyLeaveRequest.class).size());

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The repeat interval is the defaultSyncEvery string resource read as milliseconds.
		assertEquals(Long.parseLong(app.getString(R.string.defaultSyncEvery)), alarm.getIntervalMs());
		// Firing the alarm must start the same START_SYNC action again; idling delivers it.
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(app).peekNextStartedService();
		assertEquals("crystal.olms.START_SYNC", again.getAction());
		runWakefulService(WalletSyncService.class);
		// After the second run an alarm is still scheduled, so each sync re-arms it.
		assertTrue(alarms().peekNextScheduledAlarm() != null);

		Robolectric.buildService(WalletSyncService.class, new Intent(app, WalletSyncService.class).setAction("crystal.olms.STOP_SYNC"))
				.create().startCommand(0, 1);
		assertNull(alarms().peekNextScheduledAlarm());
		// commit writes synchronously, so the service started on the next line already reads sync
		// as false.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync", false).commit();
		Robolectric.buildService(WalletSyncService.class, new Intent(app, WalletSyncService.class)).create().startCommand(0, 1);
		assertNull(alarms().peekNextScheduledAlarm());
	}

	/**
	 * A later sync that brings a changed status of the user's own leave raises its
	 * notification and puts the leave on the dashboard as a card.
	 */
	@Test
	public void changedLeaveStatusIsNotified() throws Exception {
		// Uses the last PENDING leave found; the seed must hold at least one for this user.
		Intent dashboard = firstSynced("asha", "asha123");
		MyLeaveRequest pending = null;
		for (MyLeaveRequest leave : rows(MyLeaveRequest.class))
			if (leave.getLeaveStatus() == RequestStatusEnum.PENDING)
				pending = leave;
		assertTrue(notifications().isEmpty());

		// The manager approves it on the server ("A" status), so the next sync sees a changed
		// status.
		new ServerSide(server, "ravi", "ravi123", 1).call("Leave/ApproveOrRejectLeave",
				"{\"LeaveId\":" + pending.getLeaveId() + ",\"Status\":\"A\",\"RejectReason\":\"\"}");
		push("LeaveApprovedOrRejected", false);
		String type = null;
		// Looks up the leave type's description by id, as the notification title uses it.
		for (LeaveType t : rows(LeaveType.class))
			if (t.getLeaveDefinitionId() == pending.getLeaveTypeId())
				type = t.getLeaveDescription();
		assertEquals("[Your " + type + " Approved: " + Constants.DATE_FORMAT.format(pending.getFromDate()) + " to "
				+ Constants.DATE_FORMAT.format(pending.getToDate()) + "]", notifications().toString());

		// Rebuilds the dashboard from the saved intent so its cards reflect the stored approval.
		DashboardActivity screen = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
		waitFor("the cards", () -> screen.findViewById(R.id.listCards) != null);
		boolean leaveCard = false;
		android.widget.ListAdapter cards = ((android.widget.ListView) screen.findViewById(R.id.listCards)).getAdapter();
		for (int i = 0; i < cards.getCount(); i++)
			leaveCard |= ((ICard) cards.getItem(i)).getProviderId() == 7;
		assertTrue(leaveCard);
	}

	/**
	 * A push for a manager that a leave was applied runs the subordinates' sync and releases
	 * its wake lock; the new pending request is notified.
	 */
	@Test
	public void pushForManagerSyncsNewRequest() throws Exception {
		firstSynced("ravi", "ravi123");
		int before = rows(SubordinatesLeaveRequest.class).size();
		// Twenty days ahead, moved forward past Saturday (6) and Sunday (7); a Saturday becomes
		// the following Monday.
		java.time.LocalDate day = java.time.LocalDate.now().plusDays(20);
		while (day.getDayOfWeek().getValue() > 5)
			day = day.plusDays(1);
		// The same dd/MM/yyyy text appears in the expected notification below.
		String date = day.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		new ServerSide(server, "vikram", "vikram123", 1).call("Leave/ApplyLeave", "{\"FromDate\":\"" + date + "\",\"FromDayType\":\"F\",\"ToDate\":\""
				+ date + "\",\"ToDayType\":\"F\",\"LeaveTypeId\":\"1\",\"Remarks\":\"Wedding\",\"CompOffId\":\"0\"}");
		assertTrue(notifications().isEmpty());

		push("LeaveApplied", true);
		// The push must add exactly the one new subordinate request.
		assertEquals(before + 1, rows(SubordinatesLeaveRequest.class).size());
		assertEquals("[Vikram Shah:  Requested Leave on " + date + " to " + date + "]", notifications().toString());
	}

	/**
	 * With sub punch notifications on, a subordinate's new punch is notified once, also on a
	 * day that had no punch yet; a later sync with the same punch raises nothing.
	 */
	@Test
	public void subordinatePunchIsNotifiedOnce() throws Exception {
		int port = server.getPort();
		server.stop();
		// Restarts the server on the same port with the seed record of employee 104 changed: the
		// last character of its "_pattern" becomes "A".
		server = WalletServer.start(port, ServerSide.seed(seed -> {
			JsonObject meena = ServerSide.record(seed, "employees", "EmployeeId", 104);
			String pattern = meena.get("_pattern").getAsString();
			meena.addProperty("_pattern", pattern.substring(0, pattern.length() - 1) + "A");
		}));
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		ServerSide vikram = new ServerSide(server, "vikram", "vikram123", 1);
		// This punch is made before the first sync, so it is already stored and never notified.
		vikram.call("Common/InsertWifiPunch", "{\"InOutDateTime\":\"" + today + " 10:30:00.000 PM\",\"InOut\":\"I\"}");
		firstSynced("ravi", "ravi123");
		// The punch setting is turned on only after the first sync.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsActivity.SUB_PUNCH_NOTIFY, true).commit();

		vikram.call("Common/InsertWifiPunch", "{\"InOutDateTime\":\"" + today + " 10:40:00.000 PM\",\"InOut\":\"O\"}");
		push("PunchAdded", true);
		assertEquals("[Vikram Shah: Punch at 10:40 PM]", notifications().toString());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Same data again: the stored punch is not notified twice.
		push("PunchAdded", true);
		assertTrue(notifications().isEmpty());

		// A punch by an employee with no punch yet today must still be notified.
		new ServerSide(server, "meena", "meena123", 1).call("Common/InsertWifiPunch",
				"{\"InOutDateTime\":\"" + today + " 10:40:00.000 PM\",\"InOut\":\"I\"}");
		push("PunchAdded", true);
		assertEquals("[Meena Iyer: Punch at 10:40 PM]", notifications().toString());
	}
}
