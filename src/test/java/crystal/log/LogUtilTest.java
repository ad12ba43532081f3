/*
 * Checks LogUtil.copyLogsAndSendMail under Robolectric. The method writes a Dump_ zip of the app's
 * root folder into that folder. It starts an ACTION_SEND intent carrying the zip only when a
 * recipient is given. When the zip's path cannot be written it shows a toast and sends nothing.
 * Both tests read started activities from the application's shadow, and each read consumes the
 * intent it returns.
 */
package crystal.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import crystal.util.FileTypeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.zip.ZipFile;

/** LogUtil's zip of the app's data folder, logs included, kept or mailed. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void logsAreZippedAndMailed() throws Exception {
		LogUtil.copyLogsAndSendMail(app, "Logs", "body", null);
		// The filter matches the Dump_ prefix LogUtil gives the zip; the count is taken before the
		// mailing call further down, so only the first call's zip is seen.
		File[] dumps = FileTypeHelper.getRootPath(app).listFiles((dir, name) -> name.startsWith("Dump_"));
		assertEquals(1, dumps.length);
		try (ZipFile zip = new ZipFile(dumps[0])) {
			// The entry's path is relative to the data folder, so the SQLite databases go into the
			// zip with the folder's layout kept.
			assertTrue(zip.getEntry("databases/General") != null);
		}
		// With a null recipient the zip is made but no activity is started.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		LogUtil.copyLogsAndSendMail(app, "Logs", "body", "support@vendor.example");
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].equals("support@vendor.example"));
		assertTrue(mail.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void zipThatCannotBeWrittenIsReported() {
		// A folder standing where the zip is to be written (this minute's name and the next's).
		for (long minute : new long[] { 0, 60000 })
			FileTypeHelper.getFileInRoot(app, "Dump_" + LogUtil.GENERATOR.format(new Date(System.currentTimeMillis() + minute)) + ".zip").mkdirs();
		// A directory occupies the zip's path, so the output cannot be opened; the failure is
		// reported by toast rather than thrown.
		LogUtil.copyLogsAndSendMail(app, "Logs", "body", "support@vendor.example");
		assertEquals("Unable to create Zip", ShadowToast.getTextOfLatestToast());
		// No mail intent follows a failed zip, even though a recipient was given.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
