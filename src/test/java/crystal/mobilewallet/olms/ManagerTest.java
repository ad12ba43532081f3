package crystal.mobilewallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.MyApproval;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.SubordinatesDeviationRequest;
import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.olms.beans.SubordinatesPermissionOnDuty;
import crystal.mobilewallet.olms.fragment.manager.MyApprovalFragment;
import crystal.mobilewallet.olms.fragment.manager.SubordinateHistoryFragment;
import crystal.mobilewallet.olms.fragment.manager.TodaySummaryFragment;
import crystal.mobilewallet.olms.reminder.ReminderBroadcastReceiver;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.util.Constants;
import crystal.util.sqlite.TableHelper;
import crystal.views.CalendarView;
import crystal.views.OnDayListener;
import crystal.webservice.beans.Post;
import crystal.webservice.service.SyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The manager's jobs, signed in as the seed's manager ravi, from OLMSHomeActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ManagerTest extends OlmsTestBase {

	/** The team's pending requests, filtered by type; approve, reject and forward reach the server on the next sync. */
	@Test
	public void approvals() throws Exception {
		OLMSHomeActivity olms = openOlms();
		pick(olms, "Approvals");
		ListView list = (ListView) olms.findViewById(R.id.list);
		waitFor("the approvals", () -> list.getVisibility() == View.VISIBLE);
		shot(olms, "manager_approvals");
		// Pending leaves of asha, vikram and meena, asha's on duty and vikram's permission, the two regularizations.
		assertEquals(7, list.getCount());

		olms.getSupportActionBar().setSelectedNavigationItem(MyApprovalFragment.SHOW_PERMISSION);
		waitFor("the filter", () -> list.getCount() == 1);
		assertTrue(items(list).get(0).getRequest() instanceof SubordinatesPermissionOnDuty);
		olms.getSupportActionBar().setSelectedNavigationItem(MyApprovalFragment.SHOW_ALL);
		waitFor("all requests", () -> list.getCount() == 7);

		// asha's two-day leave goes up to ravi's manager; vikram's one-day leave is ravi's to approve.
		SubordinatesLeaveRequest ashaLeave = (SubordinatesLeaveRequest) request(list, 101, SubordinatesLeaveRequest.class);
		View ashaRow = row(list, ashaLeave);
		assertEquals(View.GONE, ashaRow.findViewById(R.id.buttonApprove).getVisibility());
		ashaRow.findViewById(R.id.buttonForward).performClick();
		SubordinatesLeaveRequest vikramLeave = (SubordinatesLeaveRequest) request(list, 103, SubordinatesLeaveRequest.class);
		row(list, vikramLeave).findViewById(R.id.buttonApprove).performClick();

		SubordinatesPermissionOnDuty permission = (SubordinatesPermissionOnDuty) request(list, 103, SubordinatesPermissionOnDuty.class);
		row(list, permission).findViewById(R.id.buttonReject).performClick();
		AlertDialog reject = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		reject.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Enter the reason for rejection", lastToast());
		assertTrue(reject.isShowing());
		((EditText) reject.findViewById(R.id.editRejectReason)).setText("Month-end closing");
		reject.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		SubordinatesDeviationRequest deviation = (SubordinatesDeviationRequest) request(list, 101, SubordinatesDeviationRequest.class);
		row(list, deviation).findViewById(R.id.buttonApprove).performClick();
		waitFor("the rows to go", () -> list.getCount() == 3);
		assertNotNull(Post.getPost(olms, "approveLeave=" + ashaLeave.getLeaveId()));

		// The next background sync sends the queued decisions first.
		Robolectric.buildService(WalletSyncService.class, new Intent(SyncService.ACTION_START_SYNC)).create().startCommand(0, 1);
		waitFor("the decisions to be sent", () -> Post.getPost(olms, "approveLeave=" + ashaLeave.getLeaveId()) == null
				&& Post.getPost(olms, "approveDeviation=" + deviation.getDeviationRequestId()) == null);

		// The subordinates' next syncs see the new status.
		assertEquals("F", status(sync("asha", "asha123", "Leave/SyncMyLeaveRequests"), "LeaveId", ashaLeave.getLeaveId(), "Status"));
		assertEquals("A", status(sync("asha", "asha123", "Deviation/SyncMyDeviationRequest"), "DeviationRequestId",
				deviation.getDeviationRequestId(), "RequestStatus"));
		assertEquals("A", status(sync("vikram", "vikram123", "Leave/SyncMyLeaveRequests"), "LeaveId", vikramLeave.getLeaveId(), "Status"));
		JsonArray pods = sync("vikram", "vikram123", "PermissionOnDuty/SyncMyPermissionOnDuty");
		assertEquals("R", status(pods, "PermissionOnDutyId", permission.getPermissionOnDutyId(), "Status"));
		assertEquals("Month-end closing", status(pods, "PermissionOnDutyId", permission.getPermissionOnDutyId(), "RejectReason"));
		// The forwarded leave now waits for ravi's manager, among the requests she decides.
		JsonArray upper = sync("sunita", "sunita123", "Leave/SyncSubordinatesLeaveRequest");
		assertEquals("F", status(upper, "LeaveId", ashaLeave.getLeaveId(), "Status"));
		assertEquals("false", status(upper, "LeaveId", ashaLeave.getLeaveId(), "IsForwarded"));

		// A row's history opens the subordinate's history on that kind of request.
		row(list, request(list, 101, SubordinatesPermissionOnDuty.class)).findViewById(R.id.imgPermHistory).performClick();
		waitFor("the history", () -> content(olms) instanceof SubordinateHistoryFragment);
		int shown = olms.getSupportActionBar().getSelectedNavigationIndex();
		assertEquals("On Duty", ((SubordinateHistoryFragment) content(olms)).DrawerList.get(shown).name);
	}

	/** A pending regularization of a subordinate whose name the phone's copy lacks shows without a name. */
	@Test
	public void approvalWithoutName() throws Exception {
		OLMSHomeActivity olms = openOlms();
		TableHelper<MySubordinates> team = new EmployeeService(olms).getSubordinateDatabase();
		MySubordinates asha = team.getItem(null, 101);
		asha.setEmployeeName(null);
		team.update(null, asha);
		pick(olms, "Approvals");
		ListView list = (ListView) olms.findViewById(R.id.list);
		waitFor("the approvals", () -> list.getVisibility() == View.VISIBLE);
		View row = row(list, request(list, 101, SubordinatesDeviationRequest.class));
		assertEquals("", ((TextView) row.findViewById(R.id.textEmpName)).getText().toString());
		assertTrue(texts(row).contains("Traffic jam"));
	}

	/** A reminder set from an approval row fires later as the approve/reject notification; with manager notifications off it says so. */
	@Test
	public void reminder() throws Exception {
		OLMSHomeActivity olms = openOlms();
		pick(olms, "Approvals");
		ListView list = (ListView) olms.findViewById(R.id.list);
		waitFor("the approvals", () -> list.getVisibility() == View.VISIBLE);
		SubordinatesLeaveRequest leave = (SubordinatesLeaveRequest) request(list, 103, SubordinatesLeaveRequest.class);
		row(list, leave).findViewById(R.id.imgLeaveReminder).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("An Alert-reminder is set for leave  ", lastToast());
		waitFor("the row to go", () -> list.getCount() == 6);

		AlarmManager alarms = (AlarmManager) olms.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(ReminderBroadcastReceiver.class.getName()))
				alarm = a;
		assertNotNull(alarm);
		assertEquals(3600000, alarm.triggerAtTime - System.currentTimeMillis(), 60000);
		shadowOf(alarms).fireAlarm(alarm);
		waitFor("the broadcast", () -> true);
		NotificationManager notifications = (NotificationManager) olms.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(100000 + (int) leave.getLeaveId());
		assertNotNull(notification);
		assertEquals("Vikram Shah", shadowOf(notification).getContentTitle().toString());
		assertEquals("Approve", notification.actions[0].title.toString());
		assertEquals("Reject", notification.actions[1].title.toString());
		Intent approve = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		assertEquals(OLMSHomeActivity.ACTION_SUB_ORD_LEAVE_APPROVE_OR_REJECT, approve.getAction());
		assertEquals("A", approve.getStringExtra("Action"));

		PreferenceManager.getDefaultSharedPreferences(olms).edit().putBoolean("manager_notify", false).commit();
		SubordinatesPermissionOnDuty permission = (SubordinatesPermissionOnDuty) request(list, 103, SubordinatesPermissionOnDuty.class);
		row(list, permission).findViewById(R.id.imgPODReminder).performClick();
		assertEquals("Manager notification is turned off. Pls check the setting", lastToast());
		assertEquals(6, list.getCount());
	}

	/** Today's present and absent counts of the team, each subordinate listed; a tap opens that subordinate's history. */
	@Test
	public void todaySummary() throws Exception {
		OLMSHomeActivity olms = openOlms();
		pick(olms, "Today's Summary");
		ListView team = (ListView) olms.findViewById(R.id.teamList);
		waitFor("the team", () -> team.getCount() == 3);
		int present = 0;
		JsonObject today = dates(new Date(), new Date());
		today.addProperty("EmployeeId", -1);
		for (JsonElement day : call("ravi", "ravi123", "Common/GetSubordinatesAggregateData", today))
			if (day.getAsJsonObject().has("FirstInPunch") || day.getAsJsonObject().has("OnDuty") || day.getAsJsonObject().has("Permission"))
				present++;
		List<String> texts = texts(olms.findViewById(R.id.layoutEmployeeList));
		assertEquals(String.valueOf(present), ((TextView) olms.findViewById(R.id.textPresent)).getText().toString());
		assertEquals(String.valueOf(3 - present), ((TextView) olms.findViewById(R.id.textAbsent)).getText().toString());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Asha Rao", "Vikram Shah", "Meena Iyer")));
		shot(olms, "manager_today_summary");

		team.performItemClick(null, 0, 0);
		waitFor("the history", () -> content(olms) instanceof SubordinateHistoryFragment);

		// Recreated from its saved state with no login saved (its process ended after a log-off), the history's
		// attendance, late and early-going views each still show the subordinate's name. (Today's Summary, a favourite,
		// is within the four drawer entries such a screen lists; one checked further down fails the drawer's layout.)
		String name = ((TodaySummaryFragment.EmployeeDetail) team.getItemAtPosition(0)).employee.getEmployeeName();
		OLMSHomeActivity shown = olms;
		for (String view : Arrays.asList("Attendance", "Late", "Early Going")) {
			SubordinateHistoryFragment history = (SubordinateHistoryFragment) content(shown);
			int position = 0;
			while (!history.DrawerList.get(position).name.equals(view))
				position++;
			shown.getSupportActionBar().setSelectedNavigationItem(position);
			Fragment fragment = history.DrawerList.get(position).fragment;
			waitFor(view, () -> fragment.isResumed() && !progressShowing());
			Fragment restored = content(recreateWithoutLogin()).getChildFragmentManager().findFragmentById(R.id.layout);
			assertEquals(fragment.getClass(), restored.getClass());
			assertTrue(view, texts(restored.getView()).contains(name));
			shown = recreateWithLogin();
		}
	}

	/** The team's effective hours of a day, from the cache for the last working day, from the server for a day outside it. */
	@Test
	public void teamEffectiveHours() throws Exception {
		OLMSHomeActivity olms = openOlms();
		pick(olms, "Team Effective Hours");
		ListView team = (ListView) olms.findViewById(R.id.employeeList);
		waitFor("the team", () -> team.getCount() == 3);
		// Every subordinate had a shift on a working day.
		assertTrue(texts(team).toString(), !texts(team).contains("No Shift"));
		shot(olms, "manager_team_effective_hours");

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -70);
		while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			day.add(Calendar.DATE, -1);
		olms.findViewById(R.id.textTodayDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the day from the server", () -> team.getCount() == 3);
		assertTrue(texts(team).toString(), !texts(team).contains("No Shift"));
	}

	/** Pick a subordinate, then each view of the history; on the attendance the manager raises a regularization. */
	@Test
	public void teamReport() throws Exception {
		OLMSHomeActivity olms = openOlms();
		SubordinateHistoryFragment history = history(olms, 103);
		assertEquals(11, history.DrawerList.size());
		for (int i = history.DrawerList.size() - 1; i >= 0; i--) {
			olms.getSupportActionBar().setSelectedNavigationItem(i);
			Fragment view = history.DrawerList.get(i).fragment;
			waitFor(history.DrawerList.get(i).name, () -> view.isResumed() && !progressShowing());
			assertTrue(history.DrawerList.get(i).name, texts(view.getView()).contains("Vikram Shah"));
		}
		shot(olms, "manager_team_report");

		// The attendance view: last month's first day with an unregularized deviation.
		Fragment attendance = history.DrawerList.get(0).fragment;
		CalendarView calendar = find(attendance.getView(), CalendarView.class);
		calendar.findViewById(R.id.lib_calendar_previous).performClick();
		waitFor("last month", () -> loaded(attendance));
		Calendar day = calendar.getCalendar();
		IAggregateData data = calendar.getCache(day.getTime());
		while (data == null || !data.hasDeviation() || data.getdType() != null) {
			day.add(Calendar.DATE, 1);
			assertTrue("a deviation last month", day.getTime().before(new Date()));
			data = calendar.getCache(day.getTime());
		}
		((OnDayListener) attendance).onDateClicked(day.getTime());
		if (data.getFirstInPunch() != null)
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog request = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) request.findViewById(R.id.editReason)).setText("Bus breakdown");
		request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Date date = day.getTime();
		waitFor("the regularization", () -> calendar.getCache(date) != null && ((IAggregateData) calendar.getCache(date)).getdType() != null);
		JsonObject raised = call("vikram", "vikram123", "Deviation/SyncMyDeviationRequest", dates(date, date)).get(0).getAsJsonObject();
		assertEquals("Manager", raised.get("RequestBy").getAsString());
		assertEquals("Bus breakdown", raised.get("Reason").getAsString());

		// The month before the synced window comes from the server and joins the cache. A week later the
		// cache is pruned back to the window; that month then comes from the server again.
		calendar.findViewById(R.id.lib_calendar_previous).performClick();
		waitFor("the month before", () -> loaded(attendance));
		PreferenceManager.getDefaultSharedPreferences(olms).edit()
				.putLong("SyncSubordinatesAggregateData_ClearDataDate", System.currentTimeMillis() - 86400000L).commit();
		Fragment pruned = history(olms, 103).DrawerList.get(0).fragment;
		waitFor("this month", () -> loaded(pruned));
		CalendarView month = find(pruned.getView(), CalendarView.class);
		month.findViewById(R.id.lib_calendar_previous).performClick();
		month.findViewById(R.id.lib_calendar_previous).performClick();
		waitFor("the month before, again", () -> loaded(pruned));
	}

	/** Mail a subordinate the deviations of the shown month; none gives "No Deviation to send". */
	@Test
	public void mailDeviations() throws Exception {
		OLMSHomeActivity olms = openOlms();
		Fragment attendance = history(olms, 103).DrawerList.get(0).fragment;
		waitFor("the attendance", () -> loaded(attendance));
		CalendarView calendar = find(attendance.getView(), CalendarView.class);

		// Two months ahead nothing has happened yet.
		calendar.findViewById(R.id.lib_calendar_next).performClick();
		calendar.findViewById(R.id.lib_calendar_next).performClick();
		shadowOf(olms).clickMenuItem(R.id.action_mail);
		assertEquals("No Deviation to send", lastToast());

		// Four months back lies before the punches the server holds: every working day lacks them.
		for (int i = 0; i < 6; i++)
			calendar.findViewById(R.id.lib_calendar_previous).performClick();
		waitFor("the month from the server", () -> loaded(attendance));
		shadowOf(olms).clickMenuItem(R.id.action_mail);
		Intent mail = shadowOf(olms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("vikram.shah@crystal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check the below Deviations"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("\t\tNo in-out punch\n"));
	}

	/** A subordinate's profile from the server, with call, SMS and mail. */
	@Test
	public void teamProfile() throws Exception {
		OLMSHomeActivity olms = openOlms();
		pick(olms, "Team Profile");
		waitFor("the team", () -> olms.findViewById(R.id.employeeList) != null && ((ListView) olms.findViewById(R.id.employeeList)).getCount() == 3);
		ListView team = (ListView) olms.findViewById(R.id.employeeList);
		team.performItemClick(null, position(team, 103), 0);
		waitFor("the profile", () -> olms.findViewById(R.id.scrollView) != null && olms.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		List<String> texts = texts(olms.findViewById(R.id.scrollView));
		assertTrue(texts.toString(), texts.contains("CD103") && texts.contains("9800000103"));
		// The profile's date of confirmation is in a form the app does not read; the fields after it still show.
		assertTrue(texts.toString(), texts.contains("Associate"));
		shot(olms, "manager_team_profile");

		shadowOf(olms).clickMenuItem(R.id.action_call);
		Intent dial = shadowOf(olms).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9800000103", dial.getDataString());
		shadowOf(olms).clickMenuItem(R.id.action_email_msg);
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		List<String> choices = new ArrayList<String>();
		for (int i = 0; i < picker.getListView().getCount(); i++)
			choices.add(texts(picker.getListView().getAdapter().getView(i, null, picker.getListView())).toString());
		int sms = -1, mail = -1;
		for (int i = 0; i < choices.size(); i++) {
			sms = sms < 0 && choices.get(i).contains("9800000103") ? i : sms;
			mail = mail < 0 && choices.get(i).contains("vikram.shah@crystal.example") ? i : mail;
		}
		shadowOf(picker).clickOnItem(sms);
		assertEquals("smsto:9800000103", shadowOf(olms).getNextStartedActivity().getDataString());
		shadowOf(olms).clickMenuItem(R.id.action_email_msg);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mail);
		assertEquals("vikram.shah@crystal.example", shadowOf(olms).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** Signs ravi in and opens OLMS from the dashboard's drawer. */
	private OLMSHomeActivity openOlms() {
		return openOlms("ravi", "ravi123", 1);
	}

	/** Taps the drawer entry of that name. */
	private void pick(BaseActivity activity, String name) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++)
			if (name.equals(String.valueOf(drawer.getItemAtPosition(i)))) {
				drawer.performItemClick(null, i, 0);
				waitFor(name, () -> true);
				return;
			}
		fail("no drawer entry " + name);
	}

	private static List<MyApproval> items(ListView list) {
		List<MyApproval> items = new ArrayList<MyApproval>();
		for (int i = 0; i < list.getCount(); i++)
			items.add((MyApproval) list.getItemAtPosition(i));
		return items;
	}

	private static Object request(ListView list, int employeeId, Class<?> kind) {
		for (MyApproval approval : items(list))
			if (kind.isInstance(approval.getRequest()) && approval.getEmployee().getEmployeeId() == employeeId)
				return approval.getRequest();
		throw new AssertionError("no " + kind.getSimpleName() + " of " + employeeId);
	}

	/** The row showing that request, scrolled into view. */
	private View row(ListView list, Object request) {
		for (int i = 0; i < list.getCount(); i++)
			if (((MyApproval) list.getItemAtPosition(i)).getRequest() == request) {
				list.setSelection(i);
				final int position = i;
				waitFor("the row", () -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		throw new AssertionError("no row");
	}

	/** What the user's next sync of that method brings (another device: the user signs in there). */
	private JsonArray sync(String user, String password, String method) throws Exception {
		return call(user, password, method, dates(new Date(0), new GregorianCalendar(2100, 0, 1).getTime()));
	}

	/** A first sync's request: everything from..to. */
	private static JsonObject dates(Date from, Date to) {
		JsonObject request = new JsonObject();
		request.add("SyncDate", null);
		request.addProperty("FromDate", Constants.DATE_FORMAT.format(from));
		request.addProperty("ToDate", Constants.DATE_FORMAT.format(to));
		return request;
	}

	/** The server's answer to the user (signed in on another device) for that request. */
	private JsonArray call(String user, String password, String method, JsonObject request) throws Exception {
		return serverCall(user, password, method, request).getAsJsonArray();
	}

	/** The screen once the drawer has slid away. */
	private static void shot(BaseActivity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screenshot(activity, name);
	}

	/** Opens the team report on that subordinate's history. */
	private SubordinateHistoryFragment history(OLMSHomeActivity olms, int employeeId) {
		Fragment before = content(olms);
		pick(olms, "Team Report");
		ListView team = (ListView) olms.findViewById(R.id.employeeList);
		waitFor("the team", () -> team.getCount() == 3);
		team.performItemClick(null, position(team, employeeId), 0);
		waitFor("the history", () -> content(olms) instanceof SubordinateHistoryFragment && content(olms) != before);
		return (SubordinateHistoryFragment) content(olms);
	}

	/** The list position of that subordinate. */
	private static int position(ListView list, int employeeId) {
		for (int i = 0; i < list.getCount(); i++)
			if (((MySubordinates) list.getItemAtPosition(i)).getEmployeeId() == employeeId)
				return i;
		throw new AssertionError("no subordinate " + employeeId);
	}

	/** True once the calendar view of that fragment holds the first day of the month it shows. */
	private static boolean loaded(Fragment fragment) {
		CalendarView calendar = fragment.isResumed() ? find(fragment.getView(), CalendarView.class) : null;
		return calendar != null && calendar.getCache(calendar.getCalendar().getTime()) != null;
	}

	private static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	private static <T extends View> T find(View view, Class<T> kind) {
		if (kind.isInstance(view))
			return kind.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), kind);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String status(JsonArray items, String idKey, long id, String key) {
		for (JsonElement e : items)
			if (e.getAsJsonObject().get(idKey).getAsLong() == id)
				return e.getAsJsonObject().get(key).getAsString();
		throw new AssertionError("no " + idKey + " " + id);
	}
}
