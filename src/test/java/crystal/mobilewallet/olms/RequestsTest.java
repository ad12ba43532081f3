/*
 * Drives the OLMS request screens the way an employee would and checks the outcome from three
 * sides: the toasts and dialogs the app shows, the calendar cache behind My History, and the
 * server's replies to the manager's sync calls made with serverCall. Each test opens the app with
 * openOlms and then fills forms through openRequest, select, pickDate and pickTime. It presses
 * Apply through apply or submit, which assert the toast of a failed check. Every click is followed
 * by idle() so that posted work and new dialogs exist before an assertion, and waitFor polls
 * wherever the result depends on a network reply. Dates are computed from today and moved onto
 * weekdays by workday, so the expected seed data must also be relative to the current date.
 */
package crystal.mobilewallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.fragment.WelcomeFragment;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.mine.MyLeaveBalanceFragment;
import crystal.mobilewallet.olms.fragment.request.MyRequestLeaveFragment;
import crystal.views.CalendarView;
import crystal.views.DatePickerButton;
import crystal.views.TimePickerButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The employee's requests and their details, from OLMSHomeActivity against the server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RequestsTest extends OlmsTestBase {
	/**
	 * Dates travel as dd/MM/yyyy in the JSON fields compared here: FromDate, DeviationDate and the
	 * date part of StartDateTime. Locale.US keeps the formatted digits independent of the default
	 * locale.
	 */
	private static final DateTimeFormatter D = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.US);

	/** A valid leave is stored by the server for the manager, shows pending in the leave calendar, and the balance drops. */
	@Test
	public void applyLeave() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		// Two weeks ahead, pushed off a weekend. For example, if today plus 14 is a Saturday, the
		// leave falls on the following Monday, so it is always a future workday.
		LocalDate day = workday(LocalDate.now().plusDays(14));
		View form = openRequest(olms, "Leave");
		assertTrue(texts(form).contains("Your leave would be approved by Ravi Kumar"));
		select(form, R.id.spinnerTypeOfLeaves, "Casual Leave");
		// The balance is read before applying, so the one full-day leave can be expected to lower
		// the Closing figure by exactly one.
		double balance = Double.parseDouble(((TextView) form.findViewById(R.id.editBalance)).getText().toString());
		pickDate(form, R.id.editStartDate, day);
		((TextView) form.findViewById(R.id.editRemarks)).setText("Wedding");
		form.findViewById(R.id.buttonApply).performClick();
		// The instanceof check guards message(), which casts to AlertDialog. Without it, any other
		// kind of latest dialog would throw while polling.
		waitFor("the reply", () -> latestDialog() instanceof AlertDialog && "Leave applied successfully".equals(message(latestDialog())));
		System.out.println("Screen: " + screenshot(olms, "apply_leave"));
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Once the success dialog is confirmed, the form must be gone; the content frame may then
		// hold another fragment or nothing at all.
		assertTrue(content(olms) == null || !(content(olms) instanceof MyRequestLeaveFragment));

		// The manager's own sync of subordinate leaves must contain one with the leave's start
		// date and status P (pending).
		JsonElement team = serverCall("ravi", "ravi123", "Leave/SyncSubordinatesLeaveRequest", sync());
		boolean seen = false;
		for (JsonElement l : team.getAsJsonArray())
			seen |= l.getAsJsonObject().get("FromDate").getAsString().equals(D.format(day)) && "P".equals(l.getAsJsonObject().get("Status").getAsString());
		assertTrue("the manager's sync returns the leave", seen);

		clickDrawer(olms, "Leave Balance");
		// For example, a balance of 12.0 is expected to show as "Closing(11)". The int cast drops
		// any fractional part, so 11.5 would become "Closing(10)".
		assertTrue(texts(content(olms).getView()).contains("Closing(" + (int) (balance - 1) + ")"));
		Fragment leaves = showHistory(olms, "Leave");
		CalendarView calendar = calendar(leaves);
		// Moves forward month by month until the shown month's time is no earlier than midnight on
		// the 1st of the leave's month.
		while (calendar.getCalendar().getTime().before(date(day.withDayOfMonth(1)))) {
			calendar.findViewById(R.id.lib_calendar_next).performClick();
			idle();
		}
		// getCache stays null for a date until that month's data has loaded, so tapping before
		// that would find no day data.
		waitFor("the leave month", () -> calendar.getCache(date(day)) != null);
		// tapDay is used instead of tap because pageDays stops at today, and a future day would
		// not be found there (indexOf would give -1).
		tapDay(calendar, day);
		assertTrue(listDialog().toString(), listDialog().contains("Pending"));
		System.out.println("Screen: " + screenshot(olms, "leave_calendar"));
	}

	/** The leave form's checks in the form's order (type, dates, half days, comp off), and a refusal by the server shown as it says. */
	@Test
	public void leaveChecks() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		View form = openRequest(olms, "Leave");
		// next is the following workday; if day is a Friday, next is the Monday after it.
		LocalDate day = workday(LocalDate.now().plusDays(14)), next = workday(day.plusDays(1));
		apply(form, "Select the leave type");
		select(form, R.id.spinnerTypeOfLeaves, "Casual Leave");
		apply(form, "Enter from date");
		// A start after the end must fail the ordering check before any day-type check runs.
		pickDate(form, R.id.editStartDate, next);
		pickDate(form, R.id.editEndDate, day);
		apply(form, "From date should be less than To date");
		pickDate(form, R.id.editEndDate, next);
		select(form, R.id.spinnerStartDateType, "First Half");
		select(form, R.id.spinnerEndDateType, "Second Half");
		// Start and end are both next here, so a single date with two different day types is
		// refused.
		apply(form, "Invalid. Single date cannot have different day type");
		pickDate(form, R.id.editStartDate, day);
		select(form, R.id.spinnerEndDateType, "Full Day");
		// Two dates now, with a first half at the start followed by a full day at the end.
		apply(form, "Select full day in from date instead of first half");
		select(form, R.id.spinnerStartDateType, "Second Half");
		select(form, R.id.spinnerEndDateType, "First Half");
		// Second half at the start and first half at the end across two dates; the form expects
		// the user to verify this combination.
		apply(form, "Verify the selections");
		pickDate(form, R.id.editEndDate, day);
		// A single date again, now with second and first half. The expected text differs from the
		// earlier single-date message in spelling and spacing, and is matched exactly as the app
		// shows it.
		apply(form, "Invalid,Single Date cannot have different day type");

		// The seed's pending leave of asha starts on the third day from now (or the workday after).
		select(form, R.id.spinnerStartDateType, "Full Day");
		select(form, R.id.spinnerEndDateType, "Full Day");
		// Starting on the seed's pending leave makes the form's own checks pass, so the refusal
		// comes from the server instead.
		pickDate(form, R.id.editStartDate, workday(LocalDate.now().plusDays(3)));
		form.findViewById(R.id.buttonApply).performClick();
		waitFor("the refusal", () -> latestDialog().isShowing() && message(latestDialog()).startsWith("Leave already applied for"));
		// Dismissing makes sure that later waits see a new dialog rather than this one, which
		// would still be showing.
		latestDialog().dismiss();

		// A comp off is taken against a comp-off day before the leave.
		select(form, R.id.spinnerTypeOfLeaves, "Comp off");
		// Choosing Comp off swaps the balance field for the comp-off selector.
		assertEquals(View.VISIBLE, form.findViewById(R.id.layoutCompOff).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.layoutbalanceLeave).getVisibility());
		apply(form, "Select a CompOff date");
		pickDate(form, R.id.editStartDate, LocalDate.now().minusDays(30));
		form.findViewById(R.id.editCompOff).performClick();
		// The title is empty, then each row gives a date and its amount, then the total: 0.5 + 1.0
		// = 1.5.
		assertEquals(Arrays.asList("", D.format(LocalDate.now().minusDays(80)), "0.5", D.format(LocalDate.now().minusDays(1)), "1.0",
				"Total", "1.5"), compOffDays());
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
		idle();
		// The comp-off day picked at position 1 is after the leave's start 30 days back, so the
		// form refuses the leave.
		apply(form, "From date should be greater than Start date");
		pickDate(form, R.id.editStartDate, day);
		// With the start 14 or more days ahead, the 80-day-old comp-off day would be at least 94
		// days old by the leave, which is past 90, so only yesterday's is listed.
		form.findViewById(R.id.editCompOff).performClick();
		// The older day has expired (90 days) by then.
		assertEquals(D.format(LocalDate.now().minusDays(1)), compOffDays().get(1));
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
		idle();
		form.findViewById(R.id.buttonApply).performClick();
		waitFor("the reply", () -> latestDialog().isShowing() && "Leave applied successfully".equals(message(latestDialog())));
	}

	/** A permission and an on duty with the forms' checks; the server refuses an overlap, and the manager's sync returns both. */
	@Test
	public void applyPermissionAndOnDuty() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		LocalDate day = workday(LocalDate.now().plusDays(14));
		View form = openRequest(olms, "Permission");
		assertTrue(texts(form).contains("Your permission would be approved by Ravi Kumar"));
		apply(form, "Enter permission date");
		pickDate(form, R.id.editPermissionDate, day);
		apply(form, "Enter permission start time");
		pickTime(form, R.id.editStartTime, 15, 0);
		apply(form, "Enter permission end time");
		// An end of 14:00 before a start of 15:00 must trip the ordering check.
		pickTime(form, R.id.editEndTime, 14, 0);
		apply(form, "Enter start time before end time");
		pickTime(form, R.id.editEndTime, 16, 0);
		form.findViewById(R.id.buttonApply).performClick();
		waitFor("the reply", () -> latestDialog().isShowing() && "Permission applied successfully".equals(message(latestDialog())));
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// The on duty reuses the same day as the permission, so overlap with it can be tested.
		form = openRequest(olms, "On Duty");
		assertTrue(texts(form).contains("Your On duty would be approved by Ravi Kumar"));
		apply(form, "Enter on duty date");
		pickDate(form, R.id.editOndutyDate, day);
		apply(form, "Enter On duty start time");
		pickTime(form, R.id.editStartTime, 15, 30);
		apply(form, "Enter On duty End Time");
		pickTime(form, R.id.editEndTime, 17, 0);
		form.findViewById(R.id.buttonApply).performClick();
		// 15:30 to 17:00 overlaps the 15:00 to 16:00 permission, and the server names the
		// permission in its refusal.
		waitFor("the refusal", () -> latestDialog().isShowing() && message(latestDialog()).startsWith("Permission already applied from"));
		latestDialog().dismiss();
		// A start of 16:00 only meets the permission's end, and the server accepts it.
		pickTime(form, R.id.editStartTime, 16, 0);
		form.findViewById(R.id.buttonApply).performClick();
		waitFor("the reply", () -> latestDialog().isShowing() && "On duty applied successfully".equals(message(latestDialog())));
		System.out.println("Screen: " + screenshot(olms, "apply_onduty"));

		List<String> team = new ArrayList<String>();
		// Each record becomes its type, start time and status. For example, "Permission <date>
		// 03:00 PM P" shows that StartDateTime carries a 12-hour time after the date.
		for (JsonElement p : serverCall("ravi", "ravi123", "PermissionOnDuty/SyncSubordinatesPermissionOnDuty", sync()).getAsJsonArray())
			team.add(p.getAsJsonObject().get("Type").getAsString() + " " + p.getAsJsonObject().get("StartDateTime").getAsString() + " "
					+ p.getAsJsonObject().get("Status").getAsString());
		assertTrue(team.toString(),
				team.containsAll(Arrays.asList("Permission " + D.format(day) + " 03:00 PM P", "OnDuty " + D.format(day) + " 04:00 PM P")));
	}

	/** The leave, permission and on-duty forms for a user with no manager: each form says so and closes, and the drawer still opens other entries. */
	@Test
	public void formsCloseWithoutManager() {
		// This user has no manager, so every request form shows the toast and falls back to the
		// welcome screen.
		OLMSHomeActivity olms = openOlms("sunita", "sunita123", 1);
		for (String form : new String[] { "Leave", "Permission", "On Duty" }) {
			openRequest(olms, form);
			assertTrue(form, lastToast().startsWith("Manager is not assigned to you"));
			assertTrue(form, content(olms) instanceof WelcomeFragment);
		}
		clickDrawer(olms, "Leave Balance");
		assertTrue(content(olms) instanceof MyLeaveBalanceFragment);
	}

	/** A regularization request from a past deviation day, with its checks; the server stores it and the calendar shows it. */
	@Test
	public void regularization() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		CalendarView calendar = calendar(showHistory(olms, "Attendance"));
		IAggregateData day = null;
		// Searches this page and then earlier months for a deviation day with no request yet and
		// not completed, strictly before yesterday's midnight. The last match on a page wins,
		// which is the latest such day because pageDays is in ascending order.
		while (day == null) {
			for (Date d : pageDays(calendar)) {
				IAggregateData data = calendar.getCache(d);
				if (data.hasDeviation() && data.getdType() == null && !data.isvCompleted() && d.before(date(LocalDate.now().minusDays(1))))
					day = data;
			}
			if (day == null)
				previousMonth(calendar);
			// Waits for the first cell's data after a month change, and also on the final pass, so
			// that the next scan never reads an unloaded cache.
			waitFor("the month", () -> calendar.getCache(pageDays(calendar).get(0)) != null);
		}
		// The same date in the server's format, used both for the refusal text and for the
		// manager's sync.
		String date = D.format(day.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
		String shownDate = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(day.getDate());
		tap(calendar, day.getDate());
		// A day that has a punch first offers a choice list, and row 0 opens the request. A day
		// with no punch opens the request dialog directly.
		if (day.getFirstInPunch() != null) {
			assertEquals(Arrays.asList(shownDate, "Regularization Request", "Time Log"), listDialog());
			((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
			idle();
		}
		AlertDialog request = (AlertDialog) latestDialog();
		assertEquals("Regularization Request - " + shownDate, String.valueOf(shadowOf(request).getTitle()));
		submit(request, "Enter Reason");
		// select looks up views from a View, so the dialog's decor view is passed in.
		select(request.getWindow().getDecorView(), R.id.spinnerDayStatus, "Comp off");
		assertEquals(View.VISIBLE, request.findViewById(R.id.layoutCompOff).getVisibility());
		submit(request, "Select a CompOff date");
		request.findViewById(R.id.editCompOff).performClick();
		// Counts the texts shown, including the title.
		assertEquals(5, compOffDays().size());
		// Yesterday's comp-off day is not before the day.
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
		idle();
		// The refusal names the deviation date in dd/MM/yyyy form.
		submit(request, "Compoff date should be greater than " + date);

		select(request.getWindow().getDecorView(), R.id.spinnerDayStatus, "Present");
		((TextView) request.findViewById(R.id.editReason)).setText("Client visit");
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A valid request closes the dialog at once; the calendar updates later.
		assertTrue(!request.isShowing());
		// A final copy for the lambda. The wait ends when the cache holds a new object for the
		// date that has a request type.
		IAggregateData asked = day;
		waitFor("the calendar", () -> calendar.getCache(asked.getDate()) != asked
				&& ((IAggregateData) calendar.getCache(asked.getDate())).getdType() != null);
		IAggregateData shown = calendar.getCache(day.getDate());
		// The status letter P (pending) and the day-status name as the calendar now holds them.
		assertEquals("P Present", shown.getdRequestStatus() + " " + shown.getdDayStatusName());
		System.out.println("Screen: " + screenshot(olms, "regularization"));

		boolean seen = false;
		for (JsonElement r : serverCall("ravi", "ravi123", "Deviation/SyncSubordinatesDeviationRequest", sync()).getAsJsonArray())
			seen |= date.equals(r.getAsJsonObject().get("DeviationDate").getAsString())
					&& "Client visit".equals(r.getAsJsonObject().get("Reason").getAsString());
		assertTrue("the manager's sync returns the request", seen);
	}

	/** The manager's decisions reach the phone on a refresh as notifications, and each opens its detail screen. */
	@Test
	public void detailsFromNotifications() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		// Approves the first pending leave, then the first pending permission or on duty, rejects
		// the first permission, and approves the first pending regularization.
		decide("Leave/SyncMyLeaveRequests", "LeaveId", "Status", "P", "Leave/ApproveOrRejectLeave", "LeaveId", "A");
		decide("PermissionOnDuty/SyncMyPermissionOnDuty", "PermissionOnDutyId", "Status", "P", "PermissionOnDuty/ApproveOrRejectPOD", "PODId", "A");
		decide("PermissionOnDuty/SyncMyPermissionOnDuty", "PermissionOnDutyId", "Type", "Permission", "PermissionOnDuty/ApproveOrRejectPOD", "PODId", "R");
		decide("Deviation/SyncMyDeviationRequest", "DeviationRequestId", "RequestStatus", "P", "Deviation/ApproveOrRejectDeviation", "RequestId", "A");
		// Each history view's refresh pulls the decisions, which the app turns into notifications.
		for (String view : new String[] { "Leave", "Permission", "Attendance" }) {
			showHistory(olms, view);
			menu(olms, R.id.action_refresh);
			waitForProgress("Refreshing...");
		}

		List<String> shown = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// The content intent kept by the pending intent is replayed into a new activity, as a
			// tap on the notification would do.
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(OLMSHomeActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
			OLMSHomeActivity details = Robolectric.buildActivity(OLMSHomeActivity.class, tap).setup().get();
			List<String> texts = texts(content(details).getView());
			// When neither word appears, all shown texts are recorded instead, so a failure shows
			// what the screen held.
			String status = texts.contains("Approved") ? "Approved" : texts.contains("Rejected") ? "Rejected" : texts.toString();
			shown.add(details.getSupportActionBar().getTitle() + ": " + status);
			if (tap.getAction().equals(OLMSHomeActivity.ACTION_LEAVE_APPROVED))
				System.out.println("Screen: " + screenshot(details, "leave_details"));
		}
		// Sorting lets the comparison ignore the order in which notifications were posted.
		Collections.sort(shown);
		assertEquals(Arrays.asList("Leave Details: Approved", "On Duty Details: Approved", "Permission Details: Rejected",
				"Regularization Request: Approved"), shown);
	}

	/** The manager's decision on the first of the user's requests whose key has the value, as the manager's phone sends it. */
	private void decide(String sync, String idKey, String key, String value, String method, String requestId, String status) throws Exception {
		JsonObject request = sync();
		// ToDate two months ahead, added to the two-months-back FromDate, so that future requests
		// are included.
		request.addProperty("ToDate", D.format(LocalDate.now().plusMonths(2)));
		for (JsonElement r : serverCall("asha", "asha123", sync, request).getAsJsonArray())
			if (value.equals(r.getAsJsonObject().get(key).getAsString())) {
				JsonObject decision = new JsonObject();
				// Copies the request's id under the key the decision call takes, for example
				// PermissionOnDutyId into PODId.
				decision.add(requestId, r.getAsJsonObject().get(idKey));
				decision.addProperty("Status", status);
				// A rejection carries RejectReason, while an approval carries Remarks.
				decision.addProperty(status.equals("R") ? "RejectReason" : "Remarks", "Seen");
				serverCall("ravi", "ravi123", method, decision);
				return;
			}
		throw new AssertionError("no request with " + key + " " + value);
	}

	/** Waits for the list of comp-off days and returns it as shown. */
	private List<String> compOffDays() {
		// A progress dialog may still be latest with no list, so the wait lasts until the showing
		// dialog has a list view.
		waitFor("the comp-off days", () -> latestDialog().isShowing() && ((AlertDialog) latestDialog()).getListView() != null);
		return listDialog();
	}

	/**
	 * A failed check leaves the regularization dialog open, which the last assertion requires.
	 */
	private void submit(AlertDialog request, String toast) {
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(toast, lastToast());
		assertTrue(request.isShowing());
	}

	private void apply(View form, String toast) {
		form.findViewById(R.id.buttonApply).performClick();
		idle();
		assertEquals(toast, lastToast());
	}

	/** A workday on or after the day. */
	private static LocalDate workday(LocalDate day) {
		// Saturday moves to Monday, Sunday to Monday, and any weekday stays as it is.
		while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY)
			day = day.plusDays(1);
		return day;
	}

	private static JsonObject sync() {
		JsonObject request = new JsonObject();
		// A window starting two months back is wide enough to cover the requests these tests
		// create.
		request.addProperty("FromDate", D.format(LocalDate.now().minusMonths(2)));
		return request;
	}

	/** My Requests in the drawer (it opens its entries; the first of Favourites and Mine), then the entry. */
	private static View openRequest(OLMSHomeActivity olms, String name) {
		clickDrawer(olms, "My Requests");
		ListView drawer = (ListView) olms.findViewById(R.id.left_drawer);
		// The row is rebuilt from the adapter to reach its child entries; every child whose texts
		// contain the name is clicked.
		ViewGroup children = (ViewGroup) drawer.getAdapter().getView(drawer(olms).indexOf("My Requests"), null, drawer).findViewById(R.id.layoutChild);
		for (int c = 0; c < children.getChildCount(); c++)
			if (texts(children.getChildAt(c)).contains(name))
				children.getChildAt(c).performClick();
		idle();
		return content(olms).getView();
	}

	private static void select(View form, int spinner, String item) {
		Spinner s = (Spinner) form.findViewById(spinner);
		// Items match on their string form; if several match, the last one is selected, and the
		// assertion confirms the selection took effect.
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(String.valueOf(s.getItemAtPosition(i))))
				s.setSelection(i);
		idle();
		assertEquals(item, String.valueOf(s.getSelectedItem()));
	}

	/** A tap on the date button and the day picked in its dialog. */
	private static void pickDate(View form, int button, LocalDate day) {
		((DatePickerButton) form.findViewById(button)).performClick();
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		// DatePicker months are zero-based, so LocalDate's 1 to 12 is shifted down by one.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void pickTime(View form, int button, int hour, int minute) {
		((TimePickerButton) form.findViewById(button)).performClick();
		TimePickerDialog picker = (TimePickerDialog) latestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A finger tap on the day's cell of the shown page. */
	private static void tapDay(CalendarView calendar, LocalDate day) {
		LocalDate first = day.withDayOfMonth(1);
		// The cell is the day's distance from the Monday on or before the 1st. For example, when
		// the 1st is a Wednesday (value 3) and the day is the 10th, the result is 9 + 2 = 11: row
		// 1, column 4, which is Friday.
		tapCell(calendar, (int) (day.toEpochDay() - first.minusDays(first.getDayOfWeek().getValue() - 1).toEpochDay()));
	}

	private static String message(android.app.Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}

	private static Date date(LocalDate day) {
		// Midnight in the system zone, the key that getCache and the before-comparisons use here.
		return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
