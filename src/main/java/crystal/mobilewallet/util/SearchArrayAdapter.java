/*
 * Supports an auto-complete adapter. Filtering calls the subclass's search, the results replace
 * the adapter's contents, and the chosen item is stored as a span over its text so getSelected can
 * read the object back from the edit field.
 */
package crystal.mobilewallet.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchArrayAdapter<T> extends ArrayAdapter<T> {

	public SearchArrayAdapter(Context context, int resource, List<T> results) {
		super(context, resource, results);
	}

	public abstract List<T> search(CharSequence str);

	@Override
	public Filter getFilter() {
		return new SearchFilter();
	}

	public CharSequence convertObjectToString(Object resultValue) {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				resultValue.toString());
		// The span object is the item itself and covers the whole text, which is what getSelected
		// looks up by class.
		builder.setSpan(resultValue, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Returns the first span of type kclass, or null when the text has none.
	 */
	public static <T> T getSelected(Spanned editable, Class<T> kclass) {
		T result = null;
		Object[] spans = editable.getSpans(0, editable.length(), kclass);
		if (spans != null && spans.length > 0) {
			@SuppressWarnings("unchecked")
			T response = (T) spans[0];
			result = response;
		}
		return result;
	}

	public class SearchFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence str) {
			FilterResults filterResults = new FilterResults();
			// An empty or null query gives an empty list rather than every item.
			if (str == null || str.length() == 0) {
				filterResults.values = new ArrayList<T>();
				filterResults.count = 0;
			} else {
				// search runs on the Filter's worker thread and must not return null, because
				// size() is called on the result.
				List<T> result = search(str);
				filterResults.values = result;
				filterResults.count = result.size();
			}
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread and replaces the adapter contents wholesale before notifying.
			List<T> filtered = (List<T>) results.values;
			SearchArrayAdapter.this.clear();
			for (T t : filtered) {
				SearchArrayAdapter.this.add(t);
			}
			SearchArrayAdapter.this.notifyDataSetChanged();
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return convertObjectToString(resultValue);
		}
	}
}
