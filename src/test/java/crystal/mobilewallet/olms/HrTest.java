package crystal.mobilewallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.olms.beans.EmployeeAggregateData;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.fragment.hr.HRForwardLeaveFragment;
import crystal.mobilewallet.olms.fragment.hr.HRLeaveEntryFragment;
import crystal.mobilewallet.olms.fragment.hr.HRReportFragment;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.views.CalendarView;
import crystal.views.DatePickerButton;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/** The HR user's jobs, signed in as the seed's HR user meena, from OLMSHomeActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HrTest extends OlmsTestBase {

	/** Leave entry for an employee found by a paged search; the employee then sees the leave, pending. */
	@Test
	public void leaveEntry() throws Exception {
		OLMSHomeActivity olms = openOlms("meena", "meena123", 1);
		clickDrawer(olms, "Leave Entry");
		HRLeaveEntryFragment entry = (HRLeaveEntryFragment) content(olms);
		View form = entry.getView();
		form.findViewById(R.id.buttonApply).performClick();
		assertEquals("Select an Employee", lastToast());
		// Back from the employee picker returns to the form.
		form.findViewById(R.id.layoutEmployee).performClick();
		idle();
		olms.onBackPressed();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layoutLeaveRequest).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.layoutEmployeeList).getVisibility());

		form.findViewById(R.id.layoutEmployee).performClick();
		idle();
		Fragment picker = entry.getChildFragmentManager().findFragmentById(R.id.layoutEmployeeList);
		ListView list = (ListView) picker.getView().findViewById(R.id.employeeList);
		// The company's 11 employees, by name, come in two pages of 10 (the second loads as its row shows).
		waitFor("the second page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		List<String> all = names(list);
		assertEquals(11, new TreeSet<String>(all).size());
		assertEquals(new ArrayList<String>(new TreeSet<String>(all)), all);
		EditText search = (EditText) picker.getView().findViewById(R.id.editEmployee);
		search.setText("deepa");
		assertEquals(List.of("Deepa Pillai"), names(list));
		search.setText("vikram");
		assertEquals(List.of("Vikram Shah"), names(list));
		// A page found for "deepa" (cached, so at once) but shown only after the text changed is dropped.
		search.setText("deepa");
		list.getAdapter().getView(0, null, list);
		Thread.sleep(500);
		search.setText("vikram");
		assertEquals(List.of("Vikram Shah"), names(list));
		search.setText("deepa");
		assertEquals(List.of("Deepa Pillai"), names(list));
		shot(olms, "hr_leave_entry_search");
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals("Deepa Pillai", ((TextView) form.findViewById(R.id.textEmployeeName)).getText().toString());

		Spinner types = (Spinner) form.findViewById(R.id.spinnerTypeOfLeaves);
		for (int i = 0; i < types.getCount(); i++)
			if (((LeaveType) types.getItemAtPosition(i)).getLeaveShortName().equals("CL"))
				types.setSelection(i);
		Date day = nextWorkingDay(10);
		((DatePickerButton) form.findViewById(R.id.editStartDate)).setDate(day);
		((DatePickerButton) form.findViewById(R.id.editEndDate)).setDate(day);
		((EditText) form.findViewById(R.id.editRemarks)).setText("Called in: family event");
		form.findViewById(R.id.buttonApply).performClick();
		dialog("Leave applied successfully");

		JsonObject leave = leaveOf(sync("deepa", "deepa123", "Leave/SyncMyLeaveRequests"), day);
		assertEquals("P", leave.get("Status").getAsString());
		assertEquals("Called in: family event", leave.get("Reason").getAsString());
	}

	/** An employee's pending leave, picked on the calendar, forwarded to another manager, who then has it to approve. */
	@Test
	public void forwardLeave() throws Exception {
		// Vikram applies for sick leave on his device, for the first working day from today (on the calendar's first page).
		Date day = nextWorkingDay(0);
		JsonObject apply = new JsonObject();
		apply.addProperty("FromDate", Constants.DATE_FORMAT.format(day));
		apply.addProperty("FromDayType", "F");
		apply.addProperty("ToDate", Constants.DATE_FORMAT.format(day));
		apply.addProperty("ToDayType", "F");
		apply.addProperty("LeaveTypeId", "2");
		apply.addProperty("Remarks", "Fever");
		apply.addProperty("CompOffId", "0");
		serverCall("vikram", "vikram123", "Leave/ApplyLeave", apply);
		OLMSHomeActivity olms = openOlms("meena", "meena123", 1);
		clickDrawer(olms, "Forward Leave");
		HRForwardLeaveFragment forward = (HRForwardLeaveFragment) content(olms);
		ListView employees = (ListView) step(forward).getView().findViewById(R.id.employeeList);
		// Only the employees with a leave waiting for approval.
		assertEquals(List.of("Asha Rao", "Meena Iyer", "Vikram Shah"), names(employees));
		employees.performItemClick(null, 2, 2);
		idle();

		CalendarView calendar = calendar(step(forward));
		waitFor("vikram's leaves", () -> calendar.getCache(day) != null);
		tapDay(calendar, day);
		List<String> rows = listDialog();
		assertEquals("Select a Leave", rows.get(0));
		assertEquals("Fever", rows.get(rows.size() - 1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();

		ListView managers = (ListView) step(forward).getView().findViewById(R.id.employeeList);
		assertEquals(List.of("Kiran Nair", "Ravi Kumar", "Sunita Menon"), names(managers));
		shot(olms, "hr_forward_manager");
		managers.performItemClick(null, 0, 0);
		dialog("Leave Forwarded successfully").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The flow starts again.
		assertEquals(HRForwardLeaveFragment.PickEmployeeFragment.class, step(forward).getClass());

		// Kiran's next sync brings the leave to decide; ravi's marks it as no longer his.
		JsonObject kiran = leaveOf(sync("kiran", "kiran123", "Leave/SyncSubordinatesLeaveRequest"), day);
		assertEquals("F", kiran.get("Status").getAsString());
		assertEquals(false, kiran.get("IsForwarded").getAsBoolean());
		assertEquals(true, leaveOf(sync("ravi", "ravi123", "Leave/SyncSubordinatesLeaveRequest"), day).get("IsForwarded").getAsBoolean());
	}

	/**
	 * An employee's all-in-one report: each of its eleven views loads the employee's page from the server, and HR
	 * regularizes a day of deviation, which the refreshed calendar then shows.
	 */
	@Test
	public void allInOneReport() throws Exception {
		// Kept among the favourites, so its drawer entry is within the four that a screen recreated without a login lists
		// (one checked further down fails the drawer's layout).
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(FavouriteActivity.OLMS_FAVOURITE, "hr_all_in_one_report").commit();
		OLMSHomeActivity olms = openOlms("meena", "meena123", 1);
		clickDrawer(olms, "All in One Report");
		Fragment search = content(olms);
		ListView list = (ListView) search.getView().findViewById(R.id.employeeList);
		names(list);
		((EditText) search.getView().findViewById(R.id.editEmployee)).setText("asha");
		assertEquals(List.of("Asha Rao"), names(list));
		list.performItemClick(null, 0, 0);
		idle();
		HRReportFragment report = (HRReportFragment) content(olms);
		List<String> views = List.of("Attendance", "Leave", "Permission", "On duty", "Late", "Early Going", "Excess Stay", "Effective Hour",
				"Over Time", "Time Log", "Shift");
		assertEquals(views.size(), olms.getSupportActionBar().getNavigationItemCount());
		for (int i = views.size() - 1; i >= 0; i--) {
			assertEquals(views.get(i), report.DrawerList.get(i).name);
			olms.getSupportActionBar().setSelectedNavigationItem(i);
			CalendarView calendar = loaded(report);
			// The aggregate views get every day of the page; the others what the last weeks of asha's seed hold.
			if (views.get(i).equals("Leave") || views.get(i).equals("Permission") || views.get(i).equals("On duty") || views.get(i).equals("Time Log")
					|| views.get(i).equals("Over Time"))
				assertTrue(views.get(i), !filledDays(calendar).isEmpty() || previous(report, calendar));
			else
				assertTrue(views.get(i), calendar.getCache(DateTimeHelper.getTodayDate()) instanceof IAggregateData);
		}
		shot(olms, "hr_report_attendance");

		CalendarView calendar = calendar(step(report));
		IAggregateData deviation = deviation(calendar);
		if (deviation == null) {
			previous(report, calendar);
			deviation = deviation(calendar);
		}
		tap(calendar, deviation.getDate());
		assertEquals(List.of(Constants.MMM_DD_YYYY.format(deviation.getDate()), "Regularization Request", "Time Log"), listDialog());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) request.findViewById(R.id.editReason)).setText("Biometric reader was down");
		request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForProgress("Submitting...");
		Date day = deviation.getDate();
		waitFor("the refreshed day", () -> ((IAggregateData) calendar.getCache(day)).getdType() != null);
		tap(calendar, day);
		waitFor("the day's requests", () -> listDialog().get(0).startsWith("Regularization Request - "));
		assertEquals(List.of("Approved", "Present", "Full Day", "Biometric reader was down"), listDialog().subList(2, 6));
		JsonObject regularized = null;
		for (JsonElement r : sync("asha", "asha123", "Deviation/SyncMyDeviationRequest"))
			if (r.getAsJsonObject().get("DeviationDate").getAsString().equals(Constants.DATE_FORMAT.format(day)))
				regularized = r.getAsJsonObject();
		assertEquals("HR", regularized.get("RequestBy").getAsString());
		assertEquals("A", regularized.get("RequestStatus").getAsString());

		// Recreated from its saved state with no login saved (its process ended after a log-off), the report's
		// attendance, late and early-going views each still show the employee's name.
		latestDialog().dismiss();
		OLMSHomeActivity shown = olms;
		for (String view : List.of("Attendance", "Late", "Early Going")) {
			HRReportFragment shownReport = (HRReportFragment) content(shown);
			shown.getSupportActionBar().setSelectedNavigationItem(views.indexOf(view));
			loaded(shownReport);
			Fragment fragment = step(shownReport);
			Fragment restored = step(content(recreateWithoutLogin()));
			assertEquals(fragment.getClass(), restored.getClass());
			assertTrue(view, texts(restored.getView()).contains("Asha Rao"));
			shown = recreateWithLogin();
		}
	}

	/** Today's present and absent counts, the paged list of everyone's day that bears them out, its search, and a report from it. */
	@Test
	public void todaySummary() throws Exception {
		OLMSHomeActivity olms = openOlms("meena", "meena123", 1);
		clickDrawer(olms, "Today's Summary");
		View screen = content(olms).getView();
		ListView list = (ListView) screen.findViewById(R.id.teamList);
		waitFor("the 11 employees", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11 && list.getAdapter().getItem(10) != null);
		int present = 0, absent = 0;
		for (int i = 0; i < 11; i++) {
			EmployeeAggregateData day = (EmployeeAggregateData) list.getAdapter().getItem(i);
			present += day.getFirstInPunch() != null ? 1 : 0;
			absent += status(list, i).contains("No Punch") ? 1 : 0;
		}
		assertEquals(String.valueOf(present), ((TextView) screen.findViewById(R.id.textPresent)).getText().toString());
		assertEquals(String.valueOf(absent), ((TextView) screen.findViewById(R.id.textAbsent)).getText().toString());
		shot(olms, "hr_today_summary");

		((EditText) screen.findViewById(R.id.editEmployee)).setText("rao");
		waitFor("the search", () -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(1) != null);
		assertEquals("Lakshmi Rao", ((EmployeeAggregateData) list.getAdapter().getItem(1)).getEmployeeName());
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals("Lakshmi Rao", ((TextView) step(content(olms)).getView().findViewById(R.id.textEmployee)).getText().toString());
	}

	/** The day summary by the login's Location attribute, then by Department within Chennai, its employees and one's report. */
	@Test
	public void daySummary() throws Exception {
		OLMSHomeActivity olms = openOlms("meena", "meena123", 1);
		assertTrue(olms.NavList.toString(), olms.NavList.toString().contains("Location Summary, Department Summary"));
		clickDrawer(olms, "Location Summary");
		View screen = content(olms).getView();
		ListView list = (ListView) screen.findViewById(R.id.teamList);
		waitFor("the locations", () -> list.getAdapter() != null);
		assertEquals("Location", olms.getSupportActionBar().getTitle());
		List<String> locations = rows(list);
		assertEquals(List.of("Bengaluru", "Chennai"), List.of(locations.get(0), locations.get(3)));
		assertEquals(((TextView) screen.findViewById(R.id.textPresent)).getText().toString(), sum(locations, 1));
		assertEquals(((TextView) screen.findViewById(R.id.textAbsent)).getText().toString(), sum(locations, 2));
		((EditText) screen.findViewById(R.id.editEmployee)).setText("chen");
		waitFor("the filter", () -> rows(list).size() == 3);
		assertEquals("Chennai", rows(list).get(0));
		list.performItemClick(null, 0, 0);
		idle();

		View chennai = content(olms).getView();
		ListView departments = (ListView) chennai.findViewById(R.id.teamList);
		waitFor("the departments", () -> departments.getAdapter() != null);
		assertEquals("Department", olms.getSupportActionBar().getTitle());
		List<String> rows = rows(departments);
		assertEquals(List.of("Finance", "Operations"), List.of(rows.get(0), rows.get(3)));
		assertEquals(locations.get(4), ((TextView) chennai.findViewById(R.id.textPresent)).getText().toString());
		assertEquals(locations.get(4), sum(rows, 1));
		shot(olms, "hr_day_summary");
		departments.performItemClick(null, 1, 1);
		idle();

		ListView employees = (ListView) content(olms).getView().findViewById(R.id.teamList);
		waitFor("the employees", () -> employees.getAdapter() != null && employees.getAdapter().getCount() == 5 && employees.getAdapter().getItem(4) != null);
		assertEquals("Kiran Nair", ((EmployeeAggregateData) employees.getAdapter().getItem(3)).getEmployeeName());
		employees.performItemClick(null, 3, 3);
		idle();
		assertEquals("Kiran Nair", ((TextView) step(content(olms)).getView().findViewById(R.id.textEmployee)).getText().toString());
	}

	/** An associate's profile from the search over all employees. */
	@Test
	public void associateProfile() throws Exception {
		OLMSHomeActivity olms = openOlms("meena", "meena123", 1);
		clickDrawer(olms, "Associate Profile");
		View search = content(olms).getView();
		ListView list = (ListView) search.findViewById(R.id.employeeList);
		names(list);
		((EditText) search.findViewById(R.id.editEmployee)).setText("CD110");
		assertEquals(List.of("Farhan Ali"), names(list));
		list.performItemClick(null, 0, 0);
		waitFor("the profile", () -> olms.findViewById(R.id.scrollView) != null && olms.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		List<String> texts = texts(olms.findViewById(R.id.scrollView));
		assertTrue(texts.toString(), texts.containsAll(List.of("CD110", "Accounts Executive", "Chennai", "Kiran Nair")));
		shot(olms, "hr_associate_profile");
	}

	/** The screen as a person sees it once the drawer has slid shut. */
	private static void shot(OLMSHomeActivity olms, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screenshot(olms, name);
	}

	/** The status a row of the employees' day list shows. */
	private static String status(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textEmpStatus)).getText().toString();
	}

	/** Each row of a day summary as shown: name, present, absent. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.addAll(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	private static String sum(List<String> rows, int column) {
		int sum = 0;
		for (int i = column; i < rows.size(); i += 3)
			sum += Integer.parseInt(rows.get(i));
		return String.valueOf(sum);
	}

	/** The report's view once its page has loaded without a failure. */
	private CalendarView loaded(HRReportFragment report) {
		Fragment view = step(report);
		waitFor("the page", () -> latestDialog() == null || !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
		assertTrue("no failure", latestDialog() == null || latestDialog() instanceof ProgressDialog || !latestDialog().isShowing());
		return calendar(view);
	}

	/** Goes to the previous month and tells whether its page holds something. */
	private boolean previous(HRReportFragment report, CalendarView calendar) {
		previousMonth(calendar);
		idle();
		loaded(report);
		return !filledDays(calendar).isEmpty();
	}

	/** A past day of the page with punches and a deviation not yet regularized. */
	private static IAggregateData deviation(CalendarView calendar) {
		for (Date day : pageDays(calendar)) {
			IAggregateData data = calendar.getCache(day);
			if (data != null && data.hasDeviation() && data.getFirstInPunch() != null && data.getdType() == null && !data.isvCompleted() && data.beforeToday())
				return data;
		}
		return null;
	}

	/** The child fragment a multi-step HR screen shows now. */
	private static Fragment step(Fragment host) {
		idle();
		return host.getChildFragmentManager().findFragmentById(R.id.layoutHRReport);
	}

	/** The days of the calendar's page (42 from the Monday on or before the 1st) that hold something. */
	private static List<Date> filledDays(CalendarView calendar) {
		List<Date> days = new ArrayList<Date>();
		for (Date day : page(calendar))
			if (calendar.getCache(day) != null)
				days.add(day);
		return days;
	}

	private static List<Date> page(CalendarView calendar) {
		Calendar day = calendar.getCalendar();
		while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			day.add(Calendar.DATE, -1);
		List<Date> days = new ArrayList<Date>();
		for (int i = 0; i < 42; i++, day.add(Calendar.DATE, 1))
			days.add(day.getTime());
		return days;
	}

	/** A finger tap on a day of the shown page, today or later too. */
	private static void tapDay(CalendarView calendar, Date date) {
		tapCell(calendar, page(calendar).indexOf(date));
	}

	/** Waits for the dialog with the message and returns it. */
	private AlertDialog dialog(String message) {
		waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The names the search list shows, once the page being loaded has come. */
	private List<String> names(ListView list) {
		waitFor("the page", () -> {
			idle();
			return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(list.getAdapter().getCount() - 1) != null;
		});
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Employee) list.getAdapter().getItem(i)).getEmployeeName());
		return names;
	}

	/** The working day (Monday to Friday) at least the given days from today. */
	private static Date nextWorkingDay(int days) {
		Calendar day = Calendar.getInstance();
		day.setTime(DateTimeHelper.getTodayDate(days));
		while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			day.add(Calendar.DATE, 1);
		return day.getTime();
	}

	/** A first sync's answer to another user's device. */
	private JsonArray sync(String user, String password, String method) throws Exception {
		JsonObject request = new JsonObject();
		request.add("SyncDate", null);
		request.addProperty("FromDate", "01/01/2000");
		request.addProperty("ToDate", "01/01/2100");
		return serverCall(user, password, method, request).getAsJsonArray();
	}

	private static JsonObject leaveOf(JsonArray leaves, Date day) {
		for (JsonElement l : leaves)
			if (l.getAsJsonObject().get("FromDate").getAsString().equals(Constants.DATE_FORMAT.format(day)))
				return l.getAsJsonObject();
		throw new AssertionError("no leave on " + day);
	}
}
