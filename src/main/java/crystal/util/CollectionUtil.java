package crystal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtil {

	/**
	 * Gives the text that join puts in for an item.
	 */
	public interface ToString<T> {
		public String getString(T t);
	}

	/**
	 * The items' texts with separator between them; an empty collection gives "".
	 */
	public static <T> String join(Collection<T> collection, String separator, ToString<T> toString) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (T t : collection) {
			if (!first)
				builder.append(separator);
			first = false;
			builder.append(toString.getString(t));
		}
		return builder.toString();
	}

	/**
	 * A new modifiable list holding the array's items.
	 */
	public static <T> List<T> getList(T[] array) {
		List<T> list = new ArrayList<T>(array.length);
		for (T t : array) {
			list.add(t);
		}
		return list;
	}
}
