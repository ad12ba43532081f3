package crystal.mobilewallet.eip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import crystal.mobilewallet.AppTestBase;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.DashboardActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.nav.NavItem;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.server.EipMethods;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The EIP screens as a person reaches them: login, the dashboard's drawer, EIP, and EIP's own drawer. */
abstract class EipTestBase extends AppTestBase {

	/** Logs in, waits for the first sync and opens EIP from the dashboard's drawer. */
	protected EIPHomeActivity openEip(String user, String password) {
		DashboardActivity dashboard = openDashboard(user, password, 1);
		waitFor("the first sync", () -> ManualSync.firstSyncDone(dashboard));
		return Robolectric.buildActivity(EIPHomeActivity.class, drawer(dashboard, "EIP")).setup().get();
	}

	/** Taps the drawer entry; returns the activity it starts, if any. */
	protected Intent drawer(BaseActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < activity.NavList.size(); i++)
			if (activity.NavList.get(i) instanceof NavItem && ((NavItem) activity.NavList.get(i)).name.equals(name))
				list.performItemClick(null, i, i);
		settle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Lets the main thread run its due work, layout and short animations. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The shown row of the list whose texts include the text. */
	protected static View row(ListView list, String text) {
		settle();
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row \"" + text + "\" in " + texts(list));
	}

	/** Taps the list's row whose texts include the text. */
	protected static void tapRow(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** A finger drawn from x0 to x1 across the view (x0 == x1: a tap). */
	protected static void touch(View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		if (x0 != x1)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x0 == x1 ? x0 : x1 - v.getTranslationX(), y, 0));
		settle();
	}

	/** The next activity the screen started, waiting for it. */
	protected Intent started(Activity activity) {
		waitFor("an activity started by " + activity.getClass().getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A file on the device, as a file chooser hands it back. */
	protected Intent chosenFile(String name, String content) throws Exception {
		File file = new File(app.getExternalFilesDir("Download"), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		}
		return new Intent().setData(Uri.fromFile(file));
	}

	/** Runs the app's background sync, as its alarm does, and waits for its end. */
	protected void syncInBackground() {
		WalletSyncService sync = Robolectric.buildService(WalletSyncService.class).create().startCommand(0, 1).get();
		waitFor("the background sync", () -> shadowOf(sync).isStoppedBySelf());
	}

	/** What the server holds of a kind, found by a field's value. */
	protected JsonObject stored(String kind, String key, String value) {
		for (JsonObject o : EipMethods.stored(server, kind))
			if (o.has(key) && o.get(key).getAsString().equals(value))
				return o;
		return null;
	}
}
