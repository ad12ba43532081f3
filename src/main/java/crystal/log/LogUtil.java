package crystal.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import crystal.SendUtil;
import crystal.util.FileTypeHelper;
import crystal.util.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Util model; does logger specific job
 * 
 */
public class LogUtil {
	/**
	 * will be used to generate the zip name
	 */
	public final static SimpleDateFormat GENERATOR = new SimpleDateFormat("dd_MM_yyy hh_mm a", Locale.US);

	/**
	 * zips the application's data folder, leaving out the lib and cache
	 * folders, into a new Dump zip file in the application's root folder. Then
	 * opens the email composer with the zip as attachment if sendToEmail is not
	 * null; otherwise just leaves the zip in the application's root folder. If
	 * the zip cannot be created shows the message to user.
	 * 
	 * @param context
	 *            the application context
	 * @param title
	 *            subject of the email
	 * @param body
	 *            body of the email
	 * @param sendToEmail
	 *            an email to send to; pass null to only create the zip; pass
	 *            empty not to add any send to
	 */
	public static void copyLogsAndSendMail(Context context, String title, String body, String sendToEmail) {
		// getFilesDir() is the "files" folder inside the app's data folder, so its parent is the
		// whole data folder that gets zipped.
		File dataFolder = context.getFilesDir().getParentFile();
		// generate the zip file
		File zip = FileTypeHelper.getFileInRoot(context, "Dump_" + GENERATOR.format(new Date()) + ".zip");
		try {
			ZipUtil.zip(dataFolder, zip, new String[] { "lib", "cache" });
		} catch (Exception e1) {
			Log.e("CopyLog", "Error", e1);
			Toast.makeText(context, "Unable to create Zip", Toast.LENGTH_SHORT).show();
			// Returns before composing, so no mail is ever opened without a zip.
			return;
		}
		if (sendToEmail != null) {
			// A blank or whitespace-only address passes no recipients, so the composer opens with
			// an empty "to" field.
			Intent intent = SendUtil.composeMail(body, sendToEmail.trim().length() == 0 ? null : new String[] { sendToEmail }, new File[] { zip },
					title);
			// Needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
