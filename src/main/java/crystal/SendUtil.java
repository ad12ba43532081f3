package crystal;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the intents that open a mail or SMS composer.
 */
public class SendUtil {

	public static Intent composeMail(String body, String[] to) {
		return composeMail(body, to, null, null);
	}

	/**
	 * One attachment gives ACTION_SEND, several give ACTION_SEND_MULTIPLE. A null to, attachments
	 * or subject is left out of the intent.
	 */
	public static Intent composeMail(String body, String[] to, File[] attachments, String subject) {
		Intent intent;
		if (attachments != null && attachments.length > 1) {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (File file : attachments) {
				uris.add(Uri.fromFile(file));
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			if (attachments != null && attachments.length == 1)
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachments[0]));
		}
		intent.setType("message/rfc822");
		if (to != null)
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		if (subject != null)
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	/**
	 * Opens the SMS composer for the numbers, separated by ';'.
	 */
	public static Intent composeMessage(String body, String[] numbers) {
		StringBuilder to = new StringBuilder();
		for (String number : numbers) {
			if (to.length() > 0)
				to.append(';');
			to.append(number);
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", body);
		return intent;
	}
}
