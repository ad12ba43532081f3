/*
 * Verifies that the application class Robolectric starts has already registered a SqliteLogger
 * named General with Logger. It also checks that an uncaught exception on any thread is written to
 * that same database. Entries are counted by querying the Log table of the General file directly.
 */
package crystal.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import crystal.log.impl.sqlite.SqliteLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** LogEnabledApplication: its SQLite logger, registered once, and the logging of uncaught exceptions. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private int logged(String text) {
		// A separate read-only connection to the General file, closed in finally so each count
		// leaves no handle open.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("General").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The % on both sides lets the text match anywhere in Message, so a prefix or a stack
		// trace around it still counts.
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM Log WHERE Message LIKE ?", new String[] { "%" + text + "%" })) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void applicationLogsEntriesAndUncaughtExceptions() throws Exception {
		try {
			// A second logger under the same name must be refused; reaching fail means the
			// application's logger is missing or the duplicate check is not applied.
			Logger.addListener(new SqliteLogger(app, "General"));
			fail("the application registers the General logger once");
		} catch (ListenerAlreadyAddedException expected) {
		}
		Logger.write("Test", "an entry", LogEntry.LogLevel.INFO);
		assertEquals(1, logged("an entry"));

		Thread thread = new Thread(() -> {
			throw new IllegalStateException("nobody caught this");
		});
		thread.start();
		// join returns only after the thread has died, and the uncaught-exception handler runs on
		// that thread before it dies, so the entry is already written when the count is taken.
		thread.join();
		assertEquals(1, logged("nobody caught this"));
	}
}
