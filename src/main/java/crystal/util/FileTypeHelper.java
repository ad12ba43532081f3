package crystal.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * The app's root folder (on the SD card when there is one) and file name / type helpers.
 */
public class FileTypeHelper {

	/**
	 * The app's folder on external storage, or its files folder when there is no external
	 * storage. The folder is created if missing.
	 */
	public static File getRootPath(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null)
			root = context.getFilesDir();
		if (!root.exists())
			root.mkdirs();
		return root;
	}

	public static File getFileInRoot(Context context, String fileName) {
		return new File(getRootPath(context), fileName);
	}

	/**
	 * An intent that opens the file with an app for its type.
	 */
	public static Intent getIntentForFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		return intent;
	}

	/**
	 * The file system path of a file: or content: Uri (the content's _data column).
	 * 
	 * @throws URISyntaxException
	 *             when the Uri leads to no path
	 */
	public static String getPath(Context context, Uri uri) throws URISyntaxException {
		String path = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
				if (cursor != null && cursor.moveToFirst())
					path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			} catch (Exception e) {
				// the provider has no path for it
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}
		if (path != null)
			return path;
		throw new URISyntaxException(uri.toString(), "No file path for the Uri");
	}

	/**
	 * The text after the last '.' of the name, lower case; "" when there is none.
	 */
	public static String getExtension(String fileName) {
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return "";
		return name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * The last segment of the path without its extension, e.g. /a/report.pdf gives report.
	 */
	public static String getFileNameWithoutExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * The MIME type of the name's extension; the any-type wildcard when it is unknown.
	 */
	public static String getMimeType(String fileName) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
		return type == null ? "*/*" : type;
	}
}
