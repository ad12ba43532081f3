package crystal.util;

import org.apache.http.Header;

import java.text.ParseException;
import java.util.Date;

/**
 * Reads the response headers the web services send.
 */
public class HeaderUtil {

	/**
	 * The value of the first header of that name, compared ignoring case; null when there is
	 * none.
	 */
	public static String getValue(Header[] headers, String name) {
		if (headers == null)
			return null;
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase(name))
				return header.getValue();
		}
		return null;
	}

	/**
	 * The SyncDate header, written in Constants.FULL_DATE_TIME_FORMAT; null when it is missing or
	 * cannot be read.
	 */
	public static Date getSyncDate(Header[] headers) {
		String value = getValue(headers, Constants.SYNC_DATE);
		if (value == null)
			return null;
		try {
			synchronized (Constants.FULL_DATE_TIME_FORMAT) {
				return Constants.FULL_DATE_TIME_FORMAT.parse(value);
			}
		} catch (ParseException e) {
			return null;
		}
	}
}
