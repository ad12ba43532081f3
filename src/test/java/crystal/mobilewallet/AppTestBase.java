/*
 * Base for the app's Robolectric tests. Before each test it starts a WalletServer on a free port
 * and resets two static singletons that would otherwise carry state from one test to the next. It
 * also grants the permissions the login screen checks. The helpers drive the real activities:
 * login fills and taps the connect and login forms, and waitFor pumps the main looper while
 * replies come back on other threads. openDashboard builds the activity LoginActivity started, and
 * texts and screenshot read what is on screen.
 */
package crystal.mobilewallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import crystal.mobilewallet.beans.Company;
import crystal.mobilewallet.beans.Login;
import crystal.server.WalletServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in in-process and drives the app as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected WalletServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port; tests that restart it read getPort first so
		// the URL the app stored still reaches it.
		server = WalletServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// A device starts each run in a new process; here the app's classes live on between tests.
		for (Field singleton : new Field[] { Login.class.getDeclaredField("_Singleton"),
				Class.forName("crystal.mobilewallet.service.ManualSync$FirstTimeSync").getDeclaredField("singleton") }) {
			// setAccessible is needed to write fields not visible from here; set(null, null)
			// clears the static value so the next use builds it again.
			singleton.setAccessible(true);
			singleton.set(null, null);
		}
		// Granted up front so LoginActivity goes straight to its form instead of stopping at the
		// permission request; a test that wants the request denies one afterwards.
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.WAKE_LOCK",
				"android.permission.CHANGE_NETWORK_STATE", "android.permission.GET_ACCOUNTS",
				"android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
				"android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.READ_PHONE_STATE",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
	}

	@After
	public void stopServer() {
		// Stops whichever instance the field holds last, so a server restarted inside a test is
		// the one shut down.
		server.stop();
	}

	/** Runs the main looper until the condition holds; the web calls answer on other threads. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// The deadline is checked only after the condition fails, so a condition already true
		// returns even when the time is up.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// idle runs the messages posted to the main thread so far, including callbacks from
			// the web threads; without it no reply would ever reach the UI.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Fails the test with the name of what was awaited once 60 seconds have passed.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// The 20 ms pause lets background threads progress between polls; an interrupt is
				// rethrown unchecked so callers need no throws clause.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected ActivityController<LoginActivity> startApp() {
		// setup runs create, start, postCreate, resume and visible, so the first screen is laid
		// out before any view is looked up.
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
	}

	/** From the app's start: types the server's URL, picks the user's company, and logs in. */
	protected LoginActivity login(String user, String password, int companyId) {
		final LoginActivity login = startApp().get();
		((EditText) login.findViewById(R.id.editServerURL)).setText(server.getUrl());
		// Connect asks the server for its companies; the spinner exists only after that reply,
		// hence the wait.
		login.findViewById(R.id.buttonConnect).performClick();
		waitFor("the login form", () -> login.findViewById(R.id.spinnerCompany) != null);
		Spinner companies = (Spinner) login.findViewById(R.id.spinnerCompany);
		// The company is chosen by id, not position; when none matches the spinner keeps its
		// default selection.
		for (int i = 0; i < companies.getCount(); i++)
			if (((Company) companies.getItemAtPosition(i)).getCompanyId() == companyId)
				companies.setSelection(i);
		((EditText) login.findViewById(R.id.editUserName)).setText(user);
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		// Returns right after the tap while the login reply is still pending, so callers wait for
		// the started activity themselves.
		login.findViewById(R.id.buttonLogin).performClick();
		return login;
	}

	/** Logs in and waits for the dashboard that LoginActivity opens. */
	protected DashboardActivity openDashboard(String user, String password, int companyId) {
		LoginActivity login = login(user, password, companyId);
		// peek leaves the intent in place so the next line can take it with
		// getNextStartedActivity.
		waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(DashboardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a person sees on the activity's screen. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden or gone view is skipped together with all its children, so only what shows on
		// screen is collected.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		// Empty texts are left out; edit fields count as well, being TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** Draws the activity's window into a PNG (under Robolectric's native graphics). */
	protected static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a width or height of zero makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder has to exist or the
		// stream cannot be opened.
		File file = new File("target", name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
