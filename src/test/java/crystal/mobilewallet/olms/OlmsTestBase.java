package crystal.mobilewallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import crystal.mobilewallet.AppTestBase;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.DashboardActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.fragment.mine.MineHistoryFragment;
import crystal.mobilewallet.service.ManualSync;
import crystal.views.CalendarView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Opens OLMS as a person does (login, first sync, dashboard drawer) and works its screens. */
public abstract class OlmsTestBase extends AppTestBase {

	/** From the app's start: logs in, waits for the first sync and picks OLMS in the dashboard's drawer. */
	protected OLMSHomeActivity openOlms(String user, String password, int companyId) {
		DashboardActivity dashboard = openDashboard(user, password, companyId);
		waitFor("the first sync", () -> ManualSync.firstSyncDone(dashboard));
		clickDrawer(dashboard, "OLMS");
		Intent olms = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(OLMSHomeActivity.class.getName(), olms.getComponent().getClassName());
		olmsController = Robolectric.buildActivity(OLMSHomeActivity.class, olms).setup();
		return olmsController.get();
	}

	/** The OLMS activity last opened, to recreate it. */
	protected ActivityController<OLMSHomeActivity> olmsController;
	private String savedLogin;

	/**
	 * The OLMS activity recreated from its saved state with no login saved, as when its process ended and was started
	 * again after a log-off.
	 */
	protected OLMSHomeActivity recreateWithoutLogin() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		savedLogin = prefs.getString("LoginBean", null);
		prefs.edit().remove("LoginBean").commit();
		Field singleton = Login.class.getDeclaredField("_Singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		// With no login the restored screen's action-bar list has no entries. A device's spinner then selects nothing;
		// Robolectric's reports position 0 at once unless it runs the real selection.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			return recreate();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** The login saved again, as signing in does, and the OLMS activity recreated with it. */
	protected OLMSHomeActivity recreateWithLogin() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LoginBean", savedLogin).commit();
		Login.loadSingleInstance(app);
		return recreate();
	}

	/** The screen the activity showed is restored under the welcome screen a new activity opens; Back brings it up. */
	private OLMSHomeActivity recreate() {
		olmsController.recreate();
		idle();
		olmsController.get().onBackPressed();
		idle();
		return olmsController.get();
	}

	protected static void clickDrawer(BaseActivity activity, String name) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (name.equals(drawer.getItemAtPosition(i).toString())) {
				drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
				idle();
				return;
			}
		}
		fail("no drawer entry " + name);
	}

	/** The entries of the activity's drawer as listed. */
	protected static List<String> drawer(OLMSHomeActivity olms) {
		ListView drawer = (ListView) olms.findViewById(R.id.left_drawer);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++)
			names.add(drawer.getItemAtPosition(i).toString());
		return names;
	}

	protected static Fragment content(BaseActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** My History from the drawer, then the named view from its action-bar list. */
	protected static Fragment showHistory(OLMSHomeActivity olms, String view) {
		clickDrawer(olms, "My History");
		MineHistoryFragment history = (MineHistoryFragment) content(olms);
		ActionBar actionBar = olms.getSupportActionBar();
		for (int i = 0; i < actionBar.getNavigationItemCount(); i++) {
			if (history.DrawerList.get(i).name.equals(view)) {
				actionBar.setSelectedNavigationItem(i);
				idle();
				return history.getChildFragmentManager().findFragmentById(R.id.layout);
			}
		}
		throw new AssertionError("no view " + view + " in My History");
	}

	protected static CalendarView calendar(Fragment fragment) {
		return (CalendarView) fragment.getView().findViewById(R.id.calendarView);
	}

	/** The days of the calendar's page (the Monday on or before the 1st, then 42 days) up to today. */
	protected static List<Date> pageDays(CalendarView calendar) {
		Calendar day = calendar.getCalendar();
		while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			day.add(Calendar.DATE, -1);
		List<Date> days = new ArrayList<Date>();
		for (int i = 0; i < 42 && !day.getTime().after(new Date()); i++, day.add(Calendar.DATE, 1))
			days.add(day.getTime());
		return days;
	}

	protected static void previousMonth(CalendarView calendar) {
		calendar.findViewById(R.id.lib_calendar_previous).performClick();
	}

	/** A finger tap on the day's cell of the shown page. */
	protected static void tap(CalendarView calendar, Date date) {
		int cell = pageDays(calendar).indexOf(date);
		// A second apart, as a person taps: quicker taps make a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tapCell(calendar, cell);
	}

	/** A finger tap on the cell (0 the top left) of the shown page's 6-week grid, from the Monday on or before the 1st. */
	protected static void tapCell(CalendarView calendar, int cell) {
		View month = calendar.getChildAt(calendar.getChildCount() - 1);
		int week = month.getResources().getDimensionPixelSize(R.dimen.lib_calendar_week_height);
		float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = week + (cell / 7 + 0.5f) * (month.getHeight() - week) / 6;
		long now = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Picks the action-bar menu entry as a person does. */
	protected static void menu(BaseActivity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the shown progress dialog ("Loading...", "Refreshing...") to close. */
	protected void waitForProgress(String message) {
		Dialog progress = latestDialog();
		assertEquals(message, String.valueOf(shadowOf((AlertDialog) progress).getMessage()));
		waitFor(message, () -> !progress.isShowing());
	}

	/** The title and rows of the latest list dialog as shown. */
	protected static List<String> listDialog() {
		AlertDialog dialog = (AlertDialog) latestDialog();
		List<String> texts = new ArrayList<String>();
		texts.add(String.valueOf(shadowOf(dialog).getTitle()));
		ListAdapter adapter = dialog.getListView() == null ? null : dialog.getListView().getAdapter(); // none while a progress shows
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			texts.addAll(texts(adapter.getView(i, null, dialog.getListView())));
		return texts;
	}

	/** The buttons of the latest dialog as shown, left to right. */
	protected static List<String> buttons() {
		AlertDialog dialog = (AlertDialog) latestDialog();
		List<String> texts = new ArrayList<String>();
		for (int which : new int[] { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE })
			texts.addAll(texts(dialog.getButton(which)));
		return texts;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A web call to the server stand-in as the user, as another device would make it. */
	protected JsonElement serverCall(String user, String password, String method, JsonObject body) throws Exception {
		JsonObject login = new JsonObject();
		login.addProperty("CompanyId", 1);
		login.addProperty("UserName", user);
		login.addProperty("Password", password);
		HttpURLConnection auth = post("Authentication/Authenticate", login, null);
		String session = auth.getHeaderField("SessionId");
		auth.getInputStream().close();
		HttpURLConnection call = post(method, body, session);
		try (java.io.InputStream in = call.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("d");
		}
	}

	private HttpURLConnection post(String method, JsonObject body, String session) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/WalletMobile/" + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (session != null)
			c.setRequestProperty("SessionId", session);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
		assertEquals(200, c.getResponseCode());
		return c;
	}
}
