package crystal.android.actionbar;

import android.app.Application;
import android.os.Looper;

import crystal.log.ListenerAlreadyAddedException;
import crystal.log.Logger;
import crystal.log.impl.sqlite.SqliteLogger;

/**
 * Application to intercept on startup and add listeners
 * 
 */
public class LogEnabledApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Add default listener
		try {
			// A listener that is already registered only prints the stack trace, and startup goes
			// on to set up uncaught-exception logging.
			Logger.addListener(new SqliteLogger(this, "General"));
		} catch (ListenerAlreadyAddedException e) {
			e.printStackTrace();
		}
		// set uncaught exception logging
		Logger.setUncatchExceptions(this);
	}

	/**
	 * starts a separate thread that prepares and runs the main looper,
	 * swallowing any exception it throws
	 */
	public void initAlternateMainLooper() {
		new AlternateMainLooper().start();
	}

	/**
	 * Any exception from preparing or running the looper is swallowed, so the thread just ends.
	 */
	public class AlternateMainLooper extends Thread {
		@Override
		public void run() {
			Thread.currentThread().setName("Alternate Main Looper");
			try {
				Looper.prepareMainLooper();
				Looper.loop();
			} catch (Exception e) {
			}
		}
	}
}
