/*
 * Stand-in for com.commonsware.cwac.adapter.EndlessAdapter of CommonsWare's cwac-endless library
 * (with the AdapterWrapper of cwac-adapter folded in), which is not served by Maven Central. Only
 * what HRDaySummaryFragment, HRTodaysSummaryFragment and SearchEmployeeFragment call is here: the
 * four-argument constructor, cacheInBackground, appendCachedData, restartAppending and getContext,
 * plus the adapter methods a ListView needs.
 *
 * It wraps a list adapter and adds one extra row at the end while appending is on. When that row is
 * first shown it inflates the pending view and runs cacheInBackground on a background thread; when
 * that returns, appendCachedData runs on the UI thread, the adapter is refreshed, and appending goes
 * on only if cacheInBackground answered true.
 */
package com.commonsware.cwac.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
	private static final String TAG = "EndlessAdapter";

	private final ListAdapter wrapped;
	private final Context context;
	private final int pendingResource;
	private boolean keepOnAppending;
	private View pendingView;

	/**
	 * Fetches the next page off the UI thread. Returns true when more pages may follow.
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/**
	 * Moves the page fetched by cacheInBackground into the wrapped adapter's data, on the UI thread.
	 */
	protected abstract void appendCachedData();

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource, boolean keepOnAppending) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		this.keepOnAppending = keepOnAppending;

		// Changes of the wrapped adapter are passed on to whoever observes this one.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Turns appending on again, so the pending row comes back and the next page is loaded.
	 */
	public void restartAppending() {
		keepOnAppending = true;
	}

	@Override
	public int getCount() {
		if (keepOnAppending) {
			return wrapped.getCount() + 1;
		}
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		if (position >= wrapped.getCount()) {
			return null;
		}
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		if (position >= wrapped.getCount()) {
			return -1;
		}
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == wrapped.getCount()) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		return wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (position >= wrapped.getCount()) {
			return false;
		}
		return wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == wrapped.getCount() && keepOnAppending) {
			// One load at a time: the pending view exists exactly while a load runs.
			if (pendingView == null) {
				pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
				new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			return pendingView;
		}
		return wrapped.getView(position, convertView, parent);
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return cacheInBackground();
			} catch (Exception e) {
				// A failed page ends appending, as the library's default onException does.
				Log.e(TAG, "Exception in cacheInBackground()", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean keepGoing) {
			keepOnAppending = keepGoing;
			appendCachedData();
			pendingView = null;
			notifyDataSetChanged();
		}
	}
}
