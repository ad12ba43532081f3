package crystal.util;

import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Util {

	/**
	 * Reads the stream to its end. A negative length means the length is unknown.
	 */
	public static byte[] ReadToEOF(InputStream stream, long length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 && length < Integer.MAX_VALUE ? (int) length : 4096);
		byte[] buffer = new byte[4096];
		int count;
		while ((count = stream.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	/**
	 * The bytes read as UTF-8 text.
	 */
	public static String getStringFromByteArray(byte[] bytes) {
		return new String(bytes, Charset.forName("UTF-8"));
	}

	/**
	 * Copies the file over to, creating its folder when missing. A failure is logged and gives
	 * false.
	 */
	public static boolean copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (to.getParentFile() != null)
				to.getParentFile().mkdirs();
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			Log.e("Util", "Unable to copy " + from + " to " + to, e);
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A deep copy of a Serializable object, made by serializing and reading it back.
	 */
	public static Object copy(Object object) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Keeps the list position on the view (as its tag) for getPositionFromView.
	 */
	public static void setPositionForView(View view, int position) {
		view.setTag(Integer.valueOf(position));
	}

	/**
	 * The position set by setPositionForView; -1 when the view has none.
	 */
	public static int getPositionFromView(View view) {
		Object tag = view.getTag();
		return tag instanceof Integer ? (Integer) tag : -1;
	}
}
