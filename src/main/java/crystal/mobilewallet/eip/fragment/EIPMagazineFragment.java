/*
 * Lists magazines fetched through EIPService. When one is tapped, it downloads the magazine and
 * opens the file with an installed app that can handle it. onCreateView must run before
 * onActivityCreated, which wires the list to an adapter reading the shared magazinelist. Two
 * progress dialogs are kept: progressDialog for the list load and dialog for a download, each
 * dismissed and nulled by its matching callback.
 */
package crystal.mobilewallet.eip.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.eip.beans.Magazine;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.util.DialogHelper;
import crystal.util.FileTypeHelper;
import crystal.util.ViewHolderMap;
import crystal.views.NoRecordListView;
import crystal.webservice.IRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EIPMagazineFragment extends Fragment implements
		IRequestListener<List<Magazine>>, AdapterView.OnItemClickListener {

	/**
	 * Backing data for MagazineAdapter; onRequestCompleted replaces its contents in place and
	 * notifies the adapter instead of creating a new list.
	 */
	private ArrayList<Magazine> magazinelist = new ArrayList<Magazine>();
	private NoRecordListView magazine_list;

	private MagazineAdapter adapter;
	private ProgressDialog dialog;
	protected ProgressDialog progressDialog;
	private EIPService service;
	/**
	 * Set to false before each request and to true by every callback, so code after a service call
	 * can tell whether the result already arrived during that call.
	 */
	private boolean requestCompleted = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		service = new EIPService(getActivity());
		adapter = new MagazineAdapter(getActivity());
		magazine_list.setAdapter(adapter);
		loadData(false);
		magazine_list.setOnItemClickListener(this);
	}

	public void loadData(boolean force) {
		requestCompleted = false;
		// A dialog is shown only when the service returns true and no callback has fired yet; if
		// onRequestCompleted ran inside the call, a dialog shown here would stay on screen with no
		// callback left to dismiss it.
		if (service.getAllMagazines(force, this)) {
			if (!requestCompleted) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), null,
							"Loading...", true, true);
				}
				progressDialog.setCanceledOnTouchOutside(true);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		menu.findItem(R.id.action_help).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			loadData(true);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.eip_policies_layout, container,
				false);
		magazine_list = (NoRecordListView) view.findViewById(R.id.list);
		return view;
	}

	@Override
	public void onRequestCompleted(List<Magazine> data) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		magazinelist.clear();
		magazinelist.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestFailed(String message) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (getActivity() != null)
			DialogHelper.showDialog(getActivity(), null, message);
	}

	/**
	 * The magazine whose download is in flight. A repeat tap on the same item returns early, and a
	 * tap on another item replaces it, so the earlier listener no longer matches.
	 */
	Magazine lastMagazine = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Magazine requestMagazine = (Magazine) adapter.getItem(position);
		if (lastMagazine == requestMagazine) {
			return;
		}
		lastMagazine = requestMagazine;
		requestCompleted = false;
		IRequestListener<File> listener = new IRequestListener<File>() {

			@Override
			public void onRequestCompleted(File data) {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = null;
				// The file is opened only if no other item was tapped since this download began;
				// otherwise the result is dropped. In both cases lastMagazine is cleared
				// afterwards.
				if (lastMagazine == requestMagazine) {
					try {
						startActivity(FileTypeHelper.getIntentForFile(data));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(),
								"No app installed to view the magazine",
								Toast.LENGTH_LONG).show();
					}
				}
				requestCompleted = true;
				lastMagazine = null;
			}

			@Override
			public void onRequestFailed(String message) {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = null;
				if (lastMagazine == requestMagazine) {
					DialogHelper.showDialog(getActivity(), null, message);
				}
				lastMagazine = null;
				requestCompleted = true;
			}

		};
		// Same pattern as loadData: no download dialog is shown when the listener already ran
		// during DownloadMagazine.
		if (service.DownloadMagazine(requestMagazine, listener)) {
			if (!requestCompleted) {
				dialog = ProgressDialog.show(getActivity(),
						requestMagazine.getMagazineName(), "Downloading...",
						true);
			}
		}
	}

	public class MagazineAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MagazineAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return magazinelist.size();
		}

		@Override
		public Object getItem(int position) {
			return magazinelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.eip_list_item, parent,
						false);
			}
			Magazine magazine = (Magazine) getItem(position);
			ViewHolderMap viewHolderMap = ViewHolderMap
					.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.list_item).setText(
					"" + magazine.getMagazineName());

			// Rows alternate background colours by position, so 0, 2 and 4 get even_list_color and
			// 1, 3 and 5 get odd_list_color. The colour is set on every bind because convertView
			// may be a recycled row.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.even_list_color));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.odd_list_color));
			}

			return convertView;
		}

	}
}
