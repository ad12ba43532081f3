package crystal.mobilewallet;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app as a device starts it, with a PNG of its screen and the texts it shows.
 * With -Dstart.user and -Dstart.password (and -Dstart.company, default 1) it signs in against the
 * server stand-in and shows the dashboard.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user");
		Activity screen;
		if (user == null) {
			screen = startApp().get();
		} else {
			DashboardActivity dashboard = openDashboard(user, System.getProperty("start.password", ""),
					Integer.parseInt(System.getProperty("start.company", "1")));
			waitFor("the first sync", () -> crystal.mobilewallet.service.ManualSync.firstSyncDone(dashboard));
			screen = dashboard;
		}
		waitFor("the screen", () -> true);
		System.out.println("Screen: " + screenshot(screen, "start"));
		System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
	}
}
