/*
 * Robolectric tests of the employee's own OLMS screens, run at a 360×640 dp xhdpi screen size.
 * Each test opens OLMS, picks a My History view or a drawer screen, and checks what the calendar
 * or list shows from the phone's copy. The test then changes data on the server through
 * serverCall, either as the employee's punches or as a manager's decisions, and the view's Refresh
 * menu item must bring the change in. Paging back past the synced range must load a month from the
 * server behind a Loading... progress. The helpers share the CalendarView from calendar(...), and
 * findDay, pageToServerMonth and showLastWorkedDay leave it on the page where they stop, so later
 * steps act on that page.
 */
package crystal.mobilewallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.ILeaveRequest;
import crystal.mobilewallet.olms.beans.IOverTime;
import crystal.mobilewallet.olms.beans.IPermissionOnDuty;
import crystal.mobilewallet.olms.beans.ITimeLog;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.beans.MyPermissionOnDuty;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.fragment.mine.MineAttendanceFragment;
import crystal.mobilewallet.olms.fragment.mine.MineDeviationFragment;
import crystal.mobilewallet.olms.fragment.mine.MineEarlyGoingFragment;
import crystal.mobilewallet.olms.fragment.mine.MineEffectiveHoursFragment;
import crystal.mobilewallet.olms.fragment.mine.MineExcessStayFragment;
import crystal.mobilewallet.olms.fragment.mine.MineHistoryFragment;
import crystal.mobilewallet.olms.fragment.mine.MineLateFragment;
import crystal.mobilewallet.olms.fragment.mine.MineShiftFragment;
import crystal.mobilewallet.olms.fragment.mine.MyLeaveBalanceFragment;
import crystal.mobilewallet.olms.fragment.mine.MyLeaveFragment;
import crystal.mobilewallet.olms.fragment.mine.MyOnDutyFragment;
import crystal.mobilewallet.olms.fragment.mine.MyOverTimeFragment;
import crystal.mobilewallet.olms.fragment.mine.MyPermissionFragment;
import crystal.mobilewallet.olms.fragment.mine.MyProfileFragment;
import crystal.mobilewallet.olms.fragment.mine.MyTimeLogFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.util.WalletContants;
import crystal.mobilewallet.view.MeterView;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.TableHelper;
import crystal.views.CalendarView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** The employee's own OLMS views, opened from the app's start against the server stand-in. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineViewsTest extends OlmsTestBase {
	/**
	 * Counts the out-punches aggregateView makes within one test, so each punch lands five minutes
	 * after the last: 22:30, then 22:35, then 22:40. JUnit builds a new instance for each test, so
	 * the count starts at 0 in every test.
	 */
	private int punches;

	@Test
	public void attendanceCalendar() throws Exception {
		// On top of the shared checks, the Help legend must list these six entries in this order,
		// the last one with its trailing space.
		CalendarView calendar = aggregateView(openOlms("asha", "asha123", 1), "Attendance", MineAttendanceFragment.class,
				"Week Off", "Holiday", "Leave or FH/SH", "Unswipe", "Single Punch", "Deviation ");
		// aggregateView has left the calendar on the month loaded from the server, so the Early
		// Going day is searched for there or one month further back.
		assertNotNull("the seeded regularization", findDay(calendar, d -> "Early Going".equals(((IAggregateData) d).getdType())));
	}

	@Test
	public void regularizationCalendar() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		// The Deviation view is opened once here to read the pending day, and opened again through
		// aggregateView for the full set of checks.
		CalendarView calendar = calendar(showHistory(olms, "Deviation"));
		// The seed's pending request, drawn with its status.
		Date pending = findDay(calendar, d -> "Late".equals(((IAggregateData) d).getdType()));
		// "P" is the status code the pending seeded request carries in the cached record.
		assertEquals("P", ((IAggregateData) calendar.getCache(pending)).getdRequestStatus());
		aggregateView(olms, "Deviation", MineDeviationFragment.class, "Deviation", "Week Off", "Holiday", "Leave");
	}

	@Test
	public void lateAndEarlyGoingCalendars() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		// No legend is passed, so aggregateView skips the Help step for these two views.
		aggregateView(olms, "Late", MineLateFragment.class);
		aggregateView(olms, "Early Going", MineEarlyGoingFragment.class);
	}

	@Test
	public void excessStayEffectiveHoursAndShiftCalendars() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		aggregateView(olms, "Excess Stay", MineExcessStayFragment.class);
		// Each view has its own legend; Excess Stay passes none, so its Help step is skipped.
		aggregateView(olms, "Effective Hours", MineEffectiveHoursFragment.class, "Week Off", "Holiday", "Leave or FH/SH", "Unswipe",
				"Single Punch");
		aggregateView(olms, "Shift", MineShiftFragment.class, "Week Off", "Holiday", "Leave or FH/SH", "No Shift");
	}

	/**
	 * The attendance view named: the synced month shows at once from the phone's copy, a Refresh brings a punch
	 * recorded on the server since, Help shows the legend (when the view has one), and a month before the range on
	 * the phone is loaded from the server.
	 */
	private CalendarView aggregateView(OLMSHomeActivity olms, String name, Class<?> type, String... legend) throws Exception {
		// If this same dialog is still the latest once the view is shown, no Loading... progress
		// was opened, so the month came from the phone's copy.
		Dialog before = latestDialog();
		Fragment view = showHistory(olms, name);
		// The class must match exactly; a subclass of the expected fragment would fail.
		assertEquals(type, view.getClass());
		CalendarView calendar = calendar(view);
		assertSame("no Loading...", before, latestDialog());
		// Every day of the page needs a cached record carrying its own date. A day without a
		// record fails with a NullPointerException on the cast value.
		for (Date day : pageDays(calendar))
			assertEquals(day, ((IAggregateData) calendar.getCache(day)).getDate());
		// This pages the calendar back until the worked day is shown, so the refreshed record can
		// be read from the cache.
		Date worked = showLastWorkedDay(olms, calendar);
		// The first call in a test punches out at 22:30, the second at 22:35, and so on, so each
		// new punch is later than any earlier out-punch that day.
		Date out = at(worked, 22, 30 + 5 * punches++);
		punch(out, "O");
		menu(olms, R.id.action_refresh);
		waitForProgress("Refreshing...");
		// The cached record now has the server's new punch as its last out-punch, which shows the
		// Refresh pulled it in.
		assertEquals(out, ((IAggregateData) calendar.getCache(worked)).getLastOutPunch());
		if (legend.length > 0) {
			menu(olms, R.id.action_help);
			assertEquals("Legend", listDialog().get(0));
			// The list's first line is the "Legend" title. Only the next legend.length lines are
			// compared, so more lines after them would not fail the check.
			assertEquals(Arrays.asList(legend), listDialog().subList(1, legend.length + 1));
		}
		// The month reached here comes from the server, and it must still give every shown day its
		// own record.
		pageToServerMonth(calendar);
		for (Date day : pageDays(calendar))
			assertEquals(day, ((IAggregateData) calendar.getCache(day)).getDate());
		return calendar;
	}

	@Test
	public void historySwitchesViews() {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		clickDrawer(olms, "My History");
		MineHistoryFragment history = (MineHistoryFragment) content(olms);
		List<Class<?>> views = Arrays.asList(MineAttendanceFragment.class, MineDeviationFragment.class, MyLeaveFragment.class,
				MyPermissionFragment.class, MyOnDutyFragment.class, MineLateFragment.class, MineEarlyGoingFragment.class,
				MineExcessStayFragment.class, MineEffectiveHoursFragment.class, MyOverTimeFragment.class, MyTimeLogFragment.class,
				MineShiftFragment.class);
		// The action bar has one navigation item for each entry of views, twelve in all, in the
		// same order.
		assertEquals(views.size(), olms.getSupportActionBar().getNavigationItemCount());
		for (int i = views.size() - 1; i >= 0; i--) {
			olms.getSupportActionBar().setSelectedNavigationItem(i);
			// idle() lets the pending fragment transaction run before the child at R.id.layout is
			// read.
			idle();
			assertEquals(views.get(i), history.getChildFragmentManager().findFragmentById(R.id.layout).getClass());
		}
	}

	@Test
	public void dayTimeLog() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		CalendarView calendar = calendar(showHistory(olms, "Attendance"));
		// This finds a plain past working day: it has a shift, lies before today, and has no
		// deviation and no deviation type.
		Date date = findDay(calendar, d -> ((IAggregateData) d).getShiftStart() != null && ((IAggregateData) d).beforeToday()
				&& !((IAggregateData) d).hasDeviation() && ((IAggregateData) d).getdType() == null);
		IAggregateData day = calendar.getCache(date);
		// Field punches out and in at noon, with their place and remarks.
		geoPunch(at(date, 12, 0), "O");
		geoPunch(at(date, 12, 5), "I");
		menu(olms, R.id.action_refresh);
		waitForProgress("Refreshing...");
		// Tapping the day opens the day's punch list.
		tap(calendar, date);
		// Each field punch brings its own rows (label, time, place, remarks, Map) between the
		// day's first in-punch and last out-punch.
		assertEquals(Arrays.asList(Constants.MMM_DD_YYYY.format(date), time(day.getFirstInPunch()),
				"Punch Out", "12:00 PM", "MG Road, Bengaluru", "Client visit", "Map", "Punch In", "12:05 PM", "MG Road, Bengaluru",
				"Client visit", "Map", time(day.getLastOutPunch())), listDialog());
	}

	@Test
	public void dayRegularizationHistory() {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		CalendarView calendar = calendar(showHistory(olms, "Attendance"));
		// A pending request from the phone's copy: no new request while it is pending.
		Date day = findDay(calendar, d -> "Late".equals(((IAggregateData) d).getdType()));
		// The day's request is read from the phone's copy, so the dialog fills at once without
		// waiting.
		tap(calendar, day);
		String title = "Regularization Request - " + Constants.MMM_DD_YYYY.format(day);
		assertEquals(Arrays.asList(title, "Deviation", "Pending", "Present", "Full Day", "Traffic jam"), listDialog());
		// While the request is pending there is no Request button, only Time Log and Close.
		assertEquals(Arrays.asList("Time Log", "Close"), buttons());
		// A rejected request of a month before the range on the phone comes from the server, and may be asked again.
		pageToServerMonth(calendar);
		day = findDay(calendar, d -> "Early Going".equals(((IAggregateData) d).getdType()));
		tap(calendar, day);
		String oldTitle = "Regularization Request - " + Constants.MMM_DD_YYYY.format(day);
		// The month is fetched from the server, so the test waits until the dialog's first line
		// names this day before comparing.
		waitFor("the day's requests", () -> listDialog().get(0).equals(oldTitle));
		assertEquals(Arrays.asList(oldTitle, "Deviation", "Rejected", "Present", "Full Day", "Client call ran late",
				"Punches show an early exit"), listDialog());
		// A rejected request adds a Request button ahead of the other two.
		assertEquals(Arrays.asList("Request", "Time Log", "Close"), buttons());
	}

	@Test
	public void leaveCalendar() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		CalendarView calendar = shownAtOnce(olms, "Leave");
		// The manager decides a shown leave on the server; a Refresh shows the decision.
		Date day = findDay(calendar, d -> true);
		ILeaveRequest leave = last(calendar.getCache(day));
		// An already rejected leave is approved instead, so the decision always changes the
		// status. For example, PENDING is sent "R", while REJECTED is sent "A".
		boolean reject = leave.getLeaveStatus() != RequestStatusEnum.REJECTED;
		JsonObject decision = new JsonObject();
		decision.addProperty("LeaveId", leave.getLeaveId());
		decision.addProperty("Status", reject ? "R" : "A");
		decision.addProperty("RejectReason", "Team is short");
		// The manager's login sends the decision to the server.
		serverCall("ravi", "ravi123", "Leave/ApproveOrRejectLeave", decision);
		menu(olms, R.id.action_refresh);
		waitForProgress("Refreshing...");
		leave = last(calendar.getCache(day));
		assertEquals(reject ? RequestStatusEnum.REJECTED : RequestStatusEnum.APPROVED, leave.getLeaveStatus());
		tap(calendar, day);
		// Only these rows are required, in any order, because the dialog may hold more rows.
		assertTrue(listDialog().containsAll(Arrays.asList(Constants.MMM_DD_YYYY.format(day), leave.getLeaveStatus().toString(),
				leave.getReasons())));
		menu(olms, R.id.action_help);
		assertEquals(Arrays.asList("Legend", "Approved", "Pending", "Rejected", "Forwarded"), listDialog());
		pageToServerMonth(calendar);
		// The leave seeded in the month before the synced range must be read from the server.
		assertEquals("Dental care", ((ILeaveRequest) last(calendar.getCache(findDay(calendar, d -> true)))).getReasons());
	}

	@Test
	public void leaveAcrossPage() throws Exception {
		OLMSHomeActivity olms = openOlms("deepa", "deepa123", 1);
		CalendarView calendar = shownAtOnce(olms, "Leave");
		// One page back, so the new leave can reach past both ends of this page.
		previousMonth(calendar);
		// A leave from 10 days before the page's first day to 10 days after its last.
		Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
		from.setTime(pageDays(calendar).get(0));
		from.add(Calendar.DATE, -10);
		to.setTime(from.getTime());
		// With a 42-day page whose first day is F, from is F−10 and to is F−10+61 = F+51, which is
		// the page's last day (F+41) plus 10.
		to.add(Calendar.DATE, 10 + 42 + 9);
		JsonObject leave = new JsonObject();
		leave.addProperty("FromDate", Constants.DATE_FORMAT.format(from.getTime()));
		leave.addProperty("FromDayType", "F");
		leave.addProperty("ToDate", Constants.DATE_FORMAT.format(to.getTime()));
		leave.addProperty("ToDayType", "F");
		leave.addProperty("LeaveTypeId", 4);
		leave.addProperty("Remarks", "Long travel");
		serverCall("deepa", "deepa123", "Leave/ApplyLeave", leave);
		menu(olms, R.id.action_refresh);
		waitForProgress("Refreshing...");
		// Day 20 of the page lies well inside the leave.
		Date day = pageDays(calendar).get(20);
		tap(calendar, day);
		assertTrue(listDialog().toString(), listDialog().containsAll(Arrays.asList(Constants.MMM_DD_YYYY.format(day), "Loss of Pay",
				"Pending", "Long travel")));
	}

	@Test
	public void permissionAndOnDutyWithoutEndTime() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		// The phone's copy holds permissions and on duties whose end time is not known yet.
		TableHelper<MyPermissionOnDuty> pods = new PermissionOnDutyService(olms).getMyPODDatabase();
		// Every stored permission and on-duty loses its end time, and the change is written back
		// to the phone's table.
		for (MyPermissionOnDuty pod : pods.getList(null, null, null, null)) {
			pod.setEndDateTime(null);
			pods.update(null, pod);
		}
		// Each pair is a view name and the remarks of one of its seeded records.
		for (String[] view : new String[][] { { "Permission", "School visit" }, { "On Duty", "Client audit" } }) {
			CalendarView calendar = shownAtOnce(olms, view[0]);
			Date day = findDay(calendar, d -> view[1].equals(((IPermissionOnDuty) last(d)).getRemarks()));
			IPermissionOnDuty pod = last(calendar.getCache(day));
			// The page is drawn as on the screen, then the day tapped.
			screenshot(olms, "no_end_time");
			tap(calendar, day);
			// With no end time, the dialog has no end-time row between the start time and the
			// hours.
			assertEquals(Arrays.asList(Constants.MMM_DD_YYYY.format(day), time(pod.getStartDateTime()), pod.getHour(),
					pod.getPermissionStatus().toString(), view[1]), listDialog());
		}
	}

	@Test
	public void permissionAndOnDutyCalendars() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		CalendarView calendar = podView(olms, "Permission", "School visit");
		// Paging back past the synced range must load the server month's seeded permission.
		pageToServerMonth(calendar);
		assertEquals("Bank visit", ((IPermissionOnDuty) last(calendar.getCache(findDay(calendar, d -> true)))).getRemarks());
		podView(olms, "On Duty", "Client audit");
	}

	/** The calendar of the My History view named, shown at once from the phone's copy (no "Loading..."). */
	private static CalendarView shownAtOnce(OLMSHomeActivity olms, String name) {
		Dialog before = latestDialog();
		CalendarView calendar = calendar(showHistory(olms, name));
		// The latest dialog is still the same one, so no progress dialog was opened.
		assertSame("no Loading...", before, latestDialog());
		return calendar;
	}

	/** The manager rejects a shown request of the view on the server; the view's Refresh shows it rejected. */
	private CalendarView podView(OLMSHomeActivity olms, String name, String remarks) throws Exception {
		CalendarView calendar = shownAtOnce(olms, name);
		// This finds the day whose final request carries the given remarks.
		Date day = findDay(calendar, d -> remarks.equals(((IPermissionOnDuty) last(d)).getRemarks()));
		IPermissionOnDuty pod = last(calendar.getCache(day));
		JsonObject decision = new JsonObject();
		decision.addProperty("PODId", pod.getPermissionOnDutyId());
		decision.addProperty("Status", "R");
		decision.addProperty("RejectReason", "Not needed");
		// The record's entry type goes along with the decision, so one call serves both
		// permissions and on-duties.
		decision.addProperty("EntryType", pod.getEntryTypeId());
		serverCall("ravi", "ravi123", "PermissionOnDuty/ApproveOrRejectPOD", decision);
		menu(olms, R.id.action_refresh);
		waitForProgress("Refreshing...");
		// The refreshed cache must hold the rejection.
		assertEquals(RequestStatusEnum.REJECTED, ((IPermissionOnDuty) last(calendar.getCache(day))).getPermissionStatus());
		tap(calendar, day);
		// The start and end times come from the record read before the refresh, and the status row
		// must read "Rejected".
		assertEquals(Arrays.asList(Constants.MMM_DD_YYYY.format(day), time(pod.getStartDateTime()), time(pod.getEndDateTime()),
				pod.getHour(), "Rejected", remarks), listDialog());
		menu(olms, R.id.action_help);
		assertEquals(Arrays.asList("Legend", "Approved", "Pending", "Rejected", "Forwarded"), listDialog());
		return calendar;
	}

	@Test
	public void overTimeCalendar() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		CalendarView calendar = shownAtOnce(olms, "Over Time");
		Date worked = showLastWorkedDay(olms, calendar);
		punch(at(worked, 20, 30), "O");
		menu(olms, R.id.action_refresh);
		waitForProgress("Refreshing...");
		// The dialog below shows 06:00 PM to 08:30 PM, so an out-punch at 20:30 gives 20:30 −
		// 18:00 = 02:30 hours.
		assertEquals("02:30", Constants.HH_MM_24_HOURS.format(((IOverTime) calendar.getCache(worked)).getHours()));
		tap(calendar, worked);
		// This dialog is not a list dialog, so its texts are read from the window's whole view
		// tree.
		assertEquals(Arrays.asList(Constants.MMM_DD_YYYY.format(worked), "06:00 PM", "08:30 PM", "OK"),
				texts(latestDialog().getWindow().getDecorView()));
		// Over-time of a day before the range on the phone.
		Date old = oldWorkday();
		// A full day of punches on the old day, with the same 20:30 out-punch, should give the
		// same 02:30.
		punch(at(old, 8, 55), "I");
		punch(at(old, 20, 30), "O");
		pageToServerMonth(calendar);
		assertEquals("02:30", Constants.HH_MM_24_HOURS.format(((IOverTime) calendar.getCache(old)).getHours()));
	}

	@Test
	public void timeLogCalendar() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		CalendarView calendar = shownAtOnce(olms, "Time Log");
		Date worked = showLastWorkedDay(olms, calendar);
		// The number of punches cached for the day before the new one is added.
		int punched = ((List<?>) calendar.getCache(worked)).size();
		Date out = at(worked, 21, 0);
		punch(out, "O");
		menu(olms, R.id.action_refresh);
		waitForProgress("Refreshing...");
		List<ITimeLog> logs = calendar.getCache(worked);
		// Exactly one log is added, and the newest punch comes last.
		assertEquals(punched + 1, logs.size());
		assertEquals(out, logs.get(logs.size() - 1).getDateTime());
		tap(calendar, worked);
		// The expected dialog is the day's date followed by each log's time, in cache order.
		List<String> rows = new ArrayList<String>(Arrays.asList(Constants.MMM_DD_YYYY.format(worked)));
		for (ITimeLog log : logs)
			rows.add(time(log.getDateTime()));
		assertEquals(rows, listDialog());
		pageToServerMonth(calendar);
		// The server month must show at least one day with logs.
		assertNotNull(findDay(calendar, d -> true));
	}

	@Test
	public void leaveBalanceMeters() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		clickDrawer(olms, "Leave Balance");
		assertTrue(content(olms) instanceof MyLeaveBalanceFragment);
		ListView list = (ListView) content(olms).getView().findViewById(R.id.list);
		// The manager rejects a leave of this year on the server; a Refresh gives its days back.
		JsonObject leave = null;
		// Picks the employee's leave that is in a state contained in "PA" (such as P or A) and
		// whose FromDate ends with this year. When several match, the last one in the server's
		// list wins.
		for (JsonElement e : serverCall("ravi", "ravi123", "Leave/SyncSubordinatesLeaveRequest", new JsonObject()).getAsJsonArray()) {
			JsonObject l = e.getAsJsonObject();
			if (l.get("EmployeeId").getAsInt() == 101 && "PA".contains(l.get("Status").getAsString())
					&& l.get("FromDate").getAsString().endsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))))
				leave = l;
		}
		View row = null;
		// The row whose first text, trimmed, is the leave's type. When several match, the last one
		// wins.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).get(0).trim().equals(leave.get("Type").getAsString()))
				row = list.getChildAt(i);
		List<String> before = texts(row);
		MeterView meter = (MeterView) row.findViewById(R.id.meter);
		// Opening and used are read from the row's meter, and days is the leave's length.
		double opening = meter.getTotal(), used = meter.getValue(), days = leave.get("LeaveDays").getAsDouble();
		assertEquals(Arrays.asList("Opening(" + number(opening) + ")", "Used(" + number(used) + ")"), before.subList(2, 4));
		// Closing is parsed from the fifth text by dropping every character except digits and
		// dots.
		double closing = Double.parseDouble(before.get(4).replaceAll("[^0-9.]", ""));
		JsonObject decision = new JsonObject();
		decision.add("LeaveId", leave.get("LeaveId"));
		decision.addProperty("Status", "R");
		decision.addProperty("RejectReason", "Team is short");
		serverCall("ravi", "ravi123", "Leave/ApproveOrRejectLeave", decision);
		menu(olms, R.id.action_refresh);
		waitForProgress("Refreshing...");
		// Rejecting a leave moves its days from Used to Closing and leaves Opening as it was. For
		// example, used 5, closing 7 and days 2 become Used(3) and Closing(9).
		assertEquals(Arrays.asList(before.get(0), before.get(1), "Opening(" + number(opening) + ")", "Used(" + number(used - days) + ")",
				"Closing(" + number(closing + days) + ")"), texts(row));
		assertEquals(used - days, meter.getValue(), 0);
	}

	@Test
	public void profile() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		// The phone's copy of the profile is gone (as after Settings' Reset while offline).
		new EmployeeService(olms).getMyProfileSyncHelper().reset();
		clickDrawer(olms, "My Profile");
		assertTrue(content(olms) instanceof MyProfileFragment);
		// With no stored profile, the screen shows a toast and hides its view.
		assertEquals("Unable to load Profile.", lastToast());
		View profile = content(olms).getView();
		assertEquals(View.GONE, profile.getVisibility());
		menu(olms, R.id.action_refresh);
		waitForProgress("Refreshing...");
		// The Refresh fetches the profile from the server and shows the view again.
		assertEquals(View.VISIBLE, profile.getVisibility());
		assertTrue(texts(profile).containsAll(Arrays.asList("CD101", "Asha", "Rao", "Ravi Kumar", "asha.rao@crystal.example")));
	}

	/**
	 * Pages back to the first month before the range on the phone (the synced range starts two months back); that
	 * month comes from the server, with "Loading...".
	 */
	private void pageToServerMonth(CalendarView calendar) {
		Dialog before = latestDialog();
		// Pages back one month at a time until a new dialog appears, which is the server load's
		// progress. More than six pages fails.
		for (int page = 1; latestDialog() == before; page++) {
			assertTrue("a month loaded from the server", page <= 6);
			previousMonth(calendar);
		}
		// Waits until the Loading... progress has finished.
		waitForProgress("Loading...");
	}

	/** A day of the shown page, or else of the page before, whose cached value satisfies the condition. */
	private static Date findDay(CalendarView calendar, Predicate<Object> condition) {
		// Looks at the shown page, then at the page one month back. On success the calendar stays
		// on the page where the day was found. On failure it ends two months back, since the
		// update step also runs after the second page.
		for (int page = 0; page < 2; page++, previousMonth(calendar), idle())
			for (Date day : pageDays(calendar))
				if (calendar.getCache(day) != null && condition.test(calendar.getCache(day)))
					return day;
		throw new AssertionError("no such day shown");
	}

	@SuppressWarnings("unchecked")
	private static <T> T last(Object list) {
		// Returns the list's final element; an empty list throws IndexOutOfBoundsException.
		return ((List<T>) list).get(((List<T>) list).size() - 1);
	}

	/** Shows the last day before today with a shift and an in-punch, from the phone's copy of the attendance. */
	private static Date showLastWorkedDay(OLMSHomeActivity olms, CalendarView calendar) {
		Date worked = null;
		// Scans every stored attendance record, keeping the last match in list order.
		for (MyAggregateData d : new AggregateDataService(olms).getMyAggregateDatabase().getList(null, null, "date", null))
			if (d.getShiftStart() != null && d.getFirstInPunch() != null && d.beforeToday())
				worked = d.getDate();
		// Pages back until the day appears on the shown page.
		while (!pageDays(calendar).contains(worked))
			previousMonth(calendar);
		return worked;
	}

	/** A working day (Monday to Friday) 88 days back: in the first month before the synced range, whatever today is. */
	private static Date oldWorkday() {
		Calendar day = DateTimeHelper.getDatePart(Calendar.getInstance());
		day.add(Calendar.DATE, -88);
		// Moves forward past a weekend, for example from a Saturday 88 days back to the Monday 86
		// days back.
		while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			day.add(Calendar.DATE, 1);
		return day.getTime();
	}

	private static String number(double value) {
		// Uses the app's own leave-balance format, so expected texts match the screen exactly.
		return WalletContants.LEAVE_BALANCE_FORMATTER.format(value);
	}

	private static String time(Date time) {
		// Formats times as the dialogs show them, such as "12:00 PM".
		return Constants.HH_MM_12_HOURS.format(time);
	}

	private static Date at(Date day, int hour, int minute) {
		// Only the hour and minute are set; seconds and milliseconds stay as they are in the given
		// date.
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTime();
	}

	/** A punch of the user recorded on the server since the phone's last sync. */
	private void punch(Date at, String inOut) throws Exception {
		// Sent as the employee's own Wi-Fi punch.
		serverCall("asha", "asha123", "Common/InsertWifiPunch", punchJson(at, inOut));
	}

	/** A field punch, with its place and remarks. */
	private void geoPunch(Date at, String inOut) throws Exception {
		JsonObject punch = punchJson(at, inOut);
		// The entry method "V" and the location fields mark the punch as a field punch.
		punch.addProperty("EntryMethod", "V");
		punch.addProperty("Latitude", 12.9716);
		punch.addProperty("Longitude", 77.5946);
		punch.addProperty("Accuracy", 20);
		punch.addProperty("Address", "MG Road, Bengaluru");
		punch.addProperty("Remarks", "Client visit");
		serverCall("asha", "asha123", "Common/InsertGeoPunch", punch);
	}

	private static JsonObject punchJson(Date at, String inOut) {
		JsonObject punch = new JsonObject();
		// The full date-time format is used so the server stores the exact minute, and inOut is
		// "I" or "O".
		punch.addProperty("InOutDateTime", Constants.FULL_DATE_TIME_FORMAT.format(at));
		punch.addProperty("InOut", inOut);
		return punch;
	}
}
