/*
 * Drives the dashboard that follows a login, against a WalletServer that some tests restart on the
 * same port with changed seed data. open builds DashboardActivity one lifecycle step at a time so
 * a fragment callback can capture the first-time setup screen's view. The cards and drawer helpers
 * read the list adapters rather than the visible rows. The tests cover the first sync's progress
 * and stored rows, a failed first sync, cards from synced data with tap and swipe, drawer
 * navigation, the Help and Exit menu, back handling, and the settings refresh and log out.
 */
package crystal.mobilewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.EIPHomeActivity;
import crystal.mobilewallet.eip.ShowProfileAndSendWishes;
import crystal.mobilewallet.eip.beans.Announcement;
import crystal.mobilewallet.eip.cardproviders.AllAnniversaryProvider;
import crystal.mobilewallet.eip.cardproviders.NewJoineeProvider;
import crystal.mobilewallet.fragment.AboutFragment;
import crystal.mobilewallet.fragment.CardDashboardFragment;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.olms.OLMSHomeActivity;
import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.service.WalletLoginService;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.mobilewallet.virtualpunch.VirtualPunchActivity;
import crystal.server.WalletServer;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/** The dashboard LoginActivity opens, its first sync and its cards. */
public class DashboardTest extends AppTestBase {
	/**
	 * Set by the lifecycle callback registered in open; stays null in tests that build the
	 * dashboard without open.
	 */
	private View setupScreen;
	/**
	 * Kept so menuHelpAndExit can hand the dashboard's result back to the LoginActivity that
	 * started it.
	 */
	private LoginActivity login;

	/** Logs in and opens the dashboard LoginActivity starts, keeping the view of its first-time setup screen. */
	private ActivityController<DashboardActivity> open(String user, String password) {
		login = login(user, password, 1);
		waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
		// Only create runs here, so the callback is registered before the later lifecycle steps.
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
				shadowOf(login).getNextStartedActivity()).create();
		// The false argument registers for this manager's own fragments only, not those of child
		// managers.
		controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
				if (f instanceof DashboardActivity.FirstTimeSetupFragment)
					setupScreen = v;
			}
		}, false);
		// The remaining steps of setup, run now that the callback is in place.
		return controller.start().postCreate(null).resume().visible();
	}

	private static ListView cardList(DashboardActivity dashboard) {
		return (ListView) dashboard.findViewById(R.id.listCards);
	}

	private List<ICard> cards(DashboardActivity dashboard) {
		// The list exists only once the setup screen has given way to the cards; each read after
		// that goes through the adapter, so rows off screen count too.
		waitFor("the cards", () -> cardList(dashboard) != null);
		List<ICard> cards = new ArrayList<ICard>();
		for (int i = 0; i < cardList(dashboard).getAdapter().getCount(); i++)
			cards.add((ICard) cardList(dashboard).getAdapter().getItem(i));
		return cards;
	}

	/** The first sync shows its progress, stores what the server returned, then the cards. */
	@Test
	public void firstSyncShowsProgressThenCards() throws Exception {
		DashboardActivity dashboard = open("asha", "asha123").get();
		// firstSyncDone reads the stored state, so the wait ends when the sync has finished rather
		// than when the screen changes.
		waitFor("the first sync", () -> ManualSync.firstSyncDone(app));
		ProgressBar progress = (ProgressBar) setupScreen.findViewById(R.id.progressHorizontal);
		// After the sync the determinate bar is still shown and the circular one gone; a maximum
		// above ten that the progress has reached shows a stepwise bar that ended full.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, setupScreen.findViewById(R.id.progressCircular).getVisibility());
		assertTrue(progress.getMax() > 10);
		assertEquals(progress.getMax(), progress.getProgress());

		// Reads the stored leave requests through the app's own table helper and closes it after
		// the count.
		TableHelper<MyLeaveRequest> leaves = DataSetHelper.getTableHelper(app, WalletDatabase.class, MyLeaveRequest.class);
		// The expected count comes from the server for the same user and company, so the test does
		// not depend on the seed's numbers.
		assertEquals(new ServerSide(server, "asha", "asha123", 1).leaveRequests(), leaves.getList(null, null, null, null).size());
		leaves.close();
		assertTrue(cards(dashboard).size() > 5);
		assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CardDashboardFragment);
		// The sync service has been started by the time the cards show.
		assertEquals(WalletSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** A first sync the server fails ends in a dialog that can send the logs. */
	@Test
	public void failedFirstSyncOffersLogs() throws Exception {
		LoginActivity login = login("asha", "asha123", 1);
		waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
		// Stopped after the login but before the dashboard is built, so only the first sync's
		// calls fail.
		server.stop();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		// The message is checked as well, so an earlier dialog that is still the latest does not
		// end the wait.
		waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Unable to sync. Please try again later".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ok", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button is the one that sends the logs; the positive one only reads Ok.
		failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the click posted before the mail intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(dashboard).getNextStartedActivity();
		assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// A failed first sync leaves the first-sync state unset.
		assertFalse(ManualSync.firstSyncDone(app));
	}

	/**
	 * The cards of the providers from the synced data of a manager; a card kind hidden by its
	 * EIP_Card setting (birthdays, EIP_Card_3) is left out; a tap opens what the card says; a
	 * swiped card stays dismissed when the cards are read again.
	 */
	@Test
	public void cardsFromSyncedData() throws Exception {
		// The server is restarted on the same port with changed seed data before anyone logs in.
		int port = server.getPort();
		server.stop();
		server = WalletServer.start(port, ServerSide.seed(seed -> {
			// Setting EIP_Card_3 to "-1" in the company's settings is what the Birthday check
			// below relies on.
			ServerSide.record(seed, "companies", "CompanyId", 1).getAsJsonObject("_settings").addProperty("EIP_Card_3", "-1");
			seed.getAsJsonObject("shifts").getAsJsonObject("G").add("weekOff", new JsonArray());
			JsonObject vikram = ServerSide.record(seed, "employees", "EmployeeId", 103);
			// Only the last character of the seeded pattern of employee 103 is replaced; the rest
			// is kept.
			String pattern = vikram.get("_pattern").getAsString();
			vikram.addProperty("_pattern", pattern.substring(0, pattern.length() - 1) + "A");
		}));
		// Logs in as another user of company 1, the manager named in the test's comment.
		ActivityController<DashboardActivity> controller = open("ravi", "ravi123");
		DashboardActivity dashboard = controller.get();
		waitFor("the first sync", () -> ManualSync.firstSyncDone(app));
		List<ICard> cards = cards(dashboard);
		// A sorted set makes the compared string independent of card order and of several cards
		// from one provider.
		TreeSet<Integer> providers = new TreeSet<Integer>();
		ICard wedding = null;
		for (ICard card : cards) {
			providers.add(card.getProviderId());
			assertFalse(card instanceof AllAnniversaryProvider.Birthday);
			if (card instanceof AllAnniversaryProvider.WeddingAniversary)
				wedding = card;
		}
		// The whole string is compared, so providers 6 and 7 must yield no card and every other
		// listed one at least one.
		assertEquals("[1, 2, 3, 4, 5, 8, 9, 10, 11]", providers.toString());
		assertNotNull(wedding);
		assertTrue(cards.stream().anyMatch(c -> c instanceof AllAnniversaryProvider.ServiceAniversary));
		assertTrue(cards.stream().anyMatch(c -> c instanceof NewJoineeProvider.NewJoinees));

		ListView list = cardList(dashboard);
		int at = cards.indexOf(wedding);
		// With a null view, the position and the id passed are both the card's index.
		list.performItemClick(null, at, at);
		Intent wishes = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(ShowProfileAndSendWishes.class.getName(), wishes.getComponent().getClassName());
		// The types extra tells the wishes screen which occasion the card was for.
		assertEquals("wedding", wishes.getStringExtra("types"));

		// The list is expected to begin with an announcement, so the top row on screen is that
		// card.
		ICard first = cards.get(0);
		assertTrue(first instanceof Announcement);
		// getChildAt(0) is the top row on screen, which is position 0 because the list has not
		// been scrolled.
		swipe(list, list.getChildAt(0));
		// The adapter is read again, so the swiped card must be gone from the data and not just
		// from the screen.
		assertFalse(cards(dashboard).contains(first));
		// Pausing and resuming makes the dashboard build its cards again; the dismissal must
		// survive that.
		controller.pause().resume();
		// A condition that is already true still idles the main looper once, so the reload's
		// posted work runs.
		waitFor("the cards again", () -> true);
		int announcements = 0;
		for (ICard card : cards(dashboard)) {
			if (card instanceof Announcement) {
				announcements++;
				assertFalse(card.getId() == first.getId());
			}
		}
		// Exactly one announcement remains, and its id differs from the dismissed one.
		assertEquals(1, announcements);
	}

	/** A finger drawn sideways over most of the row. */
	private void swipe(ListView list, View row) {
		long down = SystemClock.uptimeMillis();
		// The finger starts a tenth of the way into the row, at its vertical centre.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() / 10f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of 0.15 of the width each take the finger from 0.1 to 0.7 of the row: 0.1 + 4
		// × 0.15.
		for (int i = 1; i <= 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + row.getWidth() * 0.15f * i, y, 0));
		// The release is at the same x as the last move, 50 ms after the touch began, so it adds
		// no further distance.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + row.getWidth() * 0.6f, y, 0));
		// Half a second of looper time lets the dismiss animation and its callback finish before
		// the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static ListView drawer(DashboardActivity dashboard) {
		return (ListView) dashboard.findViewById(R.id.left_drawer);
	}

	private static String drawerNames(DashboardActivity dashboard) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < drawer(dashboard).getAdapter().getCount(); i++)
			names.add(drawer(dashboard).getAdapter().getItem(i).toString());
		// A list's toString gives the "[a, b]" form the tests compare against.
		return names.toString();
	}

	/** Taps a drawer entry and returns the activity it starts, if any. */
	private static Intent tap(DashboardActivity dashboard, String name) {
		ListView drawer = drawer(dashboard);
		// Each entry whose name matches is tapped, not only the first.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (drawer.getAdapter().getItem(i).toString().equals(name))
				drawer.performItemClick(null, i, i);
		// Entries that swap a fragment instead of starting an activity, such as About, leave this
		// null.
		return shadowOf(dashboard).getNextStartedActivity();
	}

	/** The drawer opens the modules, Field Punch (VirtualPunch_Enabled is "true" here), Settings and About. */
	@Test
	public void drawerOpensModules() throws Exception {
		DashboardActivity dashboard = open("asha", "asha123").get();
		waitFor("the first sync", () -> ManualSync.firstSyncDone(app));
		// The whole list is compared, so the order of the entries is checked too.
		assertEquals("[OLMS, EIP, Field Punch, Settings, About]", drawerNames(dashboard));
		Intent olms = tap(dashboard, "OLMS");
		assertEquals(OLMSHomeActivity.class.getName(), olms.getComponent().getClassName());
		// The default of true makes a missing extra fail as well as a true one.
		assertFalse(olms.getBooleanExtra(BaseActivity.SHOW_TOAST_ON_BACK, true));
		// Building each module shows it starts on the synced data without throwing.
		Robolectric.buildActivity(OLMSHomeActivity.class, olms).setup();
		Intent eip = tap(dashboard, "EIP");
		assertEquals(EIPHomeActivity.class.getName(), eip.getComponent().getClassName());
		assertFalse(eip.getBooleanExtra(BaseActivity.SHOW_TOAST_ON_BACK, true));
		Robolectric.buildActivity(EIPHomeActivity.class, eip).setup();
		assertEquals(VirtualPunchActivity.class.getName(), tap(dashboard, "Field Punch").getComponent().getClassName());
		Intent settings = tap(dashboard, "Settings");
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		Robolectric.buildActivity(SettingsActivity.class, settings).setup();
		tap(dashboard, "About");
		// About replaces the fragment in content_frame, so the test waits on the fragment and not
		// on an intent.
		waitFor("the About page", () -> dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutFragment);
		assertEquals("About", dashboard.getSupportActionBar().getTitle());
	}

	/** Help: the manual's address cannot be reached here, so the download fails; Exit, and back pressed twice. */
	@Test
	public void menuHelpAndExit() throws Exception {
		DashboardActivity dashboard = open("asha", "asha123").get();
		waitFor("the first sync", () -> ManualSync.firstSyncDone(app));
		// As on these machines, the manual's address is out of reach: any host but this one fails at once.
		ProxySelector network = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
						: new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			// Left empty; the refused connection reaches the downloading code as an IOException.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			shadowOf(dashboard).clickMenuItem(R.id.menuActionHelp);
			assertEquals("User Manual", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			waitFor("the download to fail", () -> "Unable to download. Try again later."
					.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		} finally {
			// Restored in finally so a failing assertion does not leave the JVM-wide selector in
			// place for later tests.
			ProxySelector.setDefault(network);
		}

		shadowOf(dashboard).clickMenuItem(R.id.menuExit);
		Intent exit = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), exit.getComponent().getClassName());
		// The Exit extra with FLAG_ACTIVITY_CLEAR_TASK clears the task down to a LoginActivity
		// that finishes itself on start, as the next check shows.
		assertTrue(exit.getBooleanExtra("Exit", false));
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(Robolectric.buildActivity(LoginActivity.class, exit).setup().get().isFinishing());

		// The first back press only warns by toast; the second finishes the dashboard.
		dashboard.onBackPressed();
		assertEquals("Press back again to exit", lastToast());
		assertFalse(dashboard.isFinishing());
		dashboard.onBackPressed();
		assertTrue(dashboard.isFinishing());
		// Hands the login screen the result the dashboard leaves on finishing; it then closes as
		// well.
		shadowOf(login).receiveResult(dashboard.getIntent(), android.app.Activity.RESULT_CANCELED, null);
		waitFor("the login screen to close", () -> login.isFinishing());
	}

	/** Taps a preference of the settings screen as a person does. */
	private void tapPreference(SettingsActivity settings, String key) {
		// The preference list is filled only after setup, so its adapter is awaited.
		waitFor("the settings list", () -> settings.getListView().getAdapter() != null);
		// The root adapter's positions match the list's rows, so the same index serves for the
		// click.
		android.widget.ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) instanceof android.preference.Preference && key.equals(((android.preference.Preference) items.getItem(i)).getKey()))
				settings.getListView().performItemClick(null, i, i);
	}

	/**
	 * Refresh settings signs in again and keeps the server's new settings (here Field Punch
	 * turned off); Log out removes the account from the phone and ends the process.
	 */
	@Test
	public void settingsRefreshAndLogOut() throws Exception {
		DashboardActivity dashboard = open("asha", "asha123").get();
		waitFor("the first sync", () -> ManualSync.firstSyncDone(app));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tap(dashboard, "Settings")).setup().get();

		int port = server.getPort();
		server.stop();
		// The restarted server turns VirtualPunch_Enabled off for company 1.
		server = WalletServer.start(port, ServerSide.seed(seed -> ServerSide.record(seed, "companies", "CompanyId", 1)
				.getAsJsonObject("_settings").addProperty("VirtualPunch_Enabled", "false")));
		// The current session is kept to show that the refresh signed in again with a new one.
		String session = WalletLoginService.getSessionID(app);
		tapPreference(settings, "refreshSettings");
		waitFor("the new settings", () -> "false".equals(Login.getSingleton().getSettings("VirtualPunch_Enabled")));
		assertNotNull(WalletLoginService.getSessionID(app));
		assertNotEquals(session, WalletLoginService.getSessionID(app));
		// A dashboard built without an intent reads the refreshed settings, so Field Punch is gone
		// from its drawer.
		DashboardActivity next = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertEquals("[OLMS, EIP, Settings, About]", drawerNames(next));

		File database = app.getDatabasePath("Wallet.db");
		assertTrue(database.exists());
		shadowOf(app).clearStartedServices();
		final int[] exitStatus = { -1 };
		SecurityManager before = System.getSecurityManager();
		// Log out calls System.exit; this manager lets every other check pass and turns the exit
		// into a SecurityException after recording its status, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkPermission(java.security.Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			// The exception from checkExit ends the tap; it is ignored here and the state after
			// log out is checked instead.
			tapPreference(settings, "log_out");
		} catch (SecurityException e) {
		} finally {
			// Restored in finally so later tests run without the override.
			System.setSecurityManager(before);
		}
		assertEquals(0, exitStatus[0]);
		// Log out empties the default preferences, clears the Login singleton, deletes Wallet.db
		// and stops the sync service.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
		assertNull(Login.getSingleton());
		assertFalse(database.exists());
		assertEquals(WalletSyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// After log out a new process must start again from the server URL form.
		LoginTest.restartProcess(app);
		assertNotNull(startApp().get().findViewById(R.id.editServerURL));
	}
}
