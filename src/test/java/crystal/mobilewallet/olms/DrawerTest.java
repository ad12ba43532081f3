/*
 * Robolectric tests of the OLMS drawer's own entries, driven through ActivityController so the
 * lifecycle between screens is explicit. The favourites test pauses the home screen and starts
 * FavouriteActivity. It then edits the slots through the pick and drag helpers, destroys that
 * screen, and checks the saved preference string. Resuming the home screen then shows its drawer
 * rebuilt from that preference. The punch-clock test checks that the clock ticks and that a tap on
 * its face leads through a confirmation dialog to the screen finishing.
 */
package crystal.mobilewallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import crystal.mobilewallet.DashboardActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.service.ManualSync;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The OLMS drawer's own entries: the favourites and the punch clock. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerTest extends OlmsTestBase {

	/** A manager's first visit heads the drawer with the default list; he picks, reorders and removes, and the drawer follows. */
	@Test
	public void favourites() throws Exception {
		DashboardActivity dashboard = openDashboard("ravi", "ravi123", 1);
		waitFor("the first sync", () -> ManualSync.firstSyncDone(dashboard));
		clickDrawer(dashboard, "OLMS");
		// OLMS home is built from the intent that the dashboard's drawer started, and is kept as a
		// controller so it can be paused and resumed.
		ActivityController<OLMSHomeActivity> home = Robolectric.buildActivity(OLMSHomeActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
		OLMSHomeActivity olms = home.get();
		// Ravi has no saved favourites, so his drawer lists the default set for a manager.
		assertEquals(Arrays.asList("Favourites", "Approvals", "Today's Summary", "Team Effective Hours", "Team Report", "My Requests",
				"Leave Balance", "Manage Favourites", "Mine"), drawer(olms).subList(0, 9));

		clickDrawer(olms, "Manage Favourites");
		Intent manage = shadowOf(olms).getNextStartedActivity();
		// Pausing home here lets home.resume() later replay a return from the favourites screen.
		home.pause();
		ActivityController<FavouriteActivity> controller = Robolectric.buildActivity(FavouriteActivity.class, manage).setup();
		FavouriteActivity favourites = controller.get();
		ListView slots = (ListView) favourites.findViewById(R.id.list_addItems);
		pick(slots, 6, "My Profile");
		// Leave Balance is already a favourite, so the picker refuses it and slot 7 stays empty.
		pick(slots, 7, "Leave Balance");
		assertEquals("Already Exists", lastToast());
		// Approvals dragged down one row, then Team Report's delete icon.
		drag(slots, 0, 1);
		// After Approvals moved down, the slots read Today's Summary, Approvals, Team Effective
		// Hours, Team Report, so row 3 is Team Report.
		row(slots, 3).findViewById(android.R.id.button1).performClick();
		idle();
		System.out.println("Screen: " + screenshot(favourites, "favourites"));
		assertEquals(Arrays.asList("Today's Summary", "Approvals", "Team Effective Hours", "My Requests", "Leave Balance", "My Profile",
				"Tap to add a favourite"), slots(slots));
		// The preference is read only after the whole teardown, so the order is saved by the time
		// the screen is destroyed.
		controller.pause().stop().destroy();
		// Favourites are saved as one comma-separated string of keys, in slot order.
		assertEquals("manager_today_summary,manager_approval,manager_team_effective_hours,my_requests,my_balance_leave,my_profile",
				PreferenceManager.getDefaultSharedPreferences(app).getString(FavouriteActivity.OLMS_FAVOURITE, null));

		// Resuming home makes its drawer follow the new favourites, with Team Report gone and My
		// Profile added.
		home.resume();
		assertEquals(Arrays.asList("Favourites", "Today's Summary", "Approvals", "Team Effective Hours", "My Requests", "Leave Balance",
				"My Profile", "Manage Favourites", "Mine"), drawer(olms).subList(0, 9));
		clickDrawer(olms, "Today's Summary");
		assertEquals("Today's Summary", olms.getSupportActionBar().getTitle());
	}

	/** The punch clock opens from the drawer, ticks, and a tap confirms the punch and closes it. */
	@Test
	public void punchClock() throws Exception {
		OLMSHomeActivity olms = openOlms("asha", "asha123", 1);
		clickDrawer(olms, "Punch Clock");
		VirtualPunchActivity clock = Robolectric.buildActivity(VirtualPunchActivity.class, shadowOf(olms).getNextStartedActivity()).setup().get();
		TextView time = (TextView) clock.findViewById(R.id.textTime);
		String shown = time.getText().toString();
		// Both a real second and a second of looper time pass, so the shown time changes whichever
		// of the two clocks the screen follows.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(shown, time.getText().toString());
		System.out.println("Screen: " + screenshot(clock, "punch_clock"));

		View face = clock.findViewById(R.id.layout);
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP 50 ms apart at the same point make a tap on the clock face.
		face.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		face.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertEquals("Punch successfully.", String.valueOf(shadowOf(dialog).getMessage()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(clock.isFinishing());
	}

	/** A tap on the slot, and the item's row in the picker "Select An Item". */
	private static void pick(ListView slots, int slot, String item) {
		// The slot's position also serves as its item id.
		slots.performItemClick(row(slots, slot), slot, slot);
		Dialog picker = latestDialog();
		assertEquals("Select An Item", String.valueOf(shadowOf(picker).getTitle()));
		// The picker's list is the first child of the dialog's content view.
		ListView items = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < items.getCount(); i++)
			if (item.equals(items.getItemAtPosition(i).toString()))
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
		idle();
	}

	/** A long press on the row, the finger moved onto the other row, and lifted. */
	private static void drag(ListView slots, int from, int to) {
		View row = row(slots, from), target = row(slots, to);
		float x = row.getWidth() / 3f;
		long now = SystemClock.uptimeMillis();
		slots.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, 0));
		// Idling through the tap and long-press timeouts plus 100 ms lets the long press start the
		// drag before the finger moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		now = SystemClock.uptimeMillis();
		// The finger moves to the target row's vertical centre at the same x, then lifts there 50
		// ms later.
		slots.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, target.getTop() + target.getHeight() / 2f, 0));
		slots.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, target.getTop() + target.getHeight() / 2f, 0));
		idle();
	}

	private static View row(ListView slots, int position) {
		// Child views are indexed from the first visible row; with row 2 first on screen, position
		// 3 is child 1.
		return slots.getChildAt(position - slots.getFirstVisiblePosition());
	}

	/** The names the slots show, up to the first empty one. */
	private static List<String> slots(ListView slots) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < slots.getChildCount(); i++) {
			// Each row's first text is the name of the item in that slot.
			String name = texts(slots.getChildAt(i)).get(0);
			names.add(name);
			// The empty-slot placeholder is kept in the list, and it ends the list.
			if (name.equals("Tap to add a favourite"))
				break;
		}
		return names;
	}
}
