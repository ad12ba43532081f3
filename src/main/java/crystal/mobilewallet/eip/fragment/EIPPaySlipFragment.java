/*
 * Shows one card per year with the summed net pay of visible payslips. Tapping a card swaps the
 * list for a child fragment that lists that year's payslips. loadData reads active payslips from
 * WalletDatabase into all_paySlip_List and derives payslip_year_List, which the Adapter displays;
 * card clicks filter the full list again. Refresh runs a ManualSync task and, on success, reloads
 * the data and the last-sync text, while onBackPressed restores the year list and pops the child
 * back stack.
 */
package crystal.mobilewallet.eip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import crystal.base.Fragment;
import crystal.mobilewallet.IBackListener;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.beans.PaySlip;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.Helper;
import crystal.util.Util;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.DataSetHelper;
import crystal.views.NoRecordListView;
import crystal.webservice.service.SyncTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EIPPaySlipFragment extends Fragment implements IBackListener {

	/**
	 * Payslips of the last tapped year, rebuilt on each card click and passed to
	 * EIPYearPaySlipFragment.
	 */
	private ArrayList<PaySlip> year_paySlip_List = new ArrayList<PaySlip>();
	/**
	 * Every active payslip read by loadData, including those whose isShowPaySlip is false; both
	 * the year totals and the per-year filter skip those.
	 */
	private ArrayList<PaySlip> all_paySlip_List = new ArrayList<PaySlip>();
	/**
	 * One synthetic PaySlip per year holding only the year and its summed net pay. loadData
	 * appends to this list, so callers clear it first.
	 */
	private ArrayList<PaySlip> payslip_year_List = new ArrayList<PaySlip>();

	private NoRecordListView list;
	private Adapter adapter;

	private View parentLayout;
	private View layoutFrame;

	private ProgressDialog progressDialog;
	private TextView textLastSync;
	private EIPService service;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Cleared before loadData because loadData only appends year totals; without this, a
		// reload would duplicate the cards.
		payslip_year_List.clear();
		loadData();
		// Must follow loadData, which creates the service that both fillLastSync and the refresh
		// path use.
		fillLastSync();
		adapter = new Adapter(getActivity());
		list.setAdapter(adapter);
		list.setOddEvenColor(false);
		list.setDivider(new ColorDrawable(0xffffff));
		list.setDividerHeight(0);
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
			onRefershClicked();
		}
		return super.onOptionsItemSelected(item);
	}

	private void onRefershClicked() {
		// The sync task is built with the application context, while ManualSync and the progress
		// dialog use the activity.
		Context context = getActivity().getApplicationContext();
		ManualSync sync = new ManualSync(getActivity()) {

			@Override
			protected void syncFailed() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				showToast("Unable to refresh");
			}

			@Override
			protected void syncCompleted() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				payslip_year_List.clear();
				loadData();
				fillLastSync();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		List<SyncTask> taskList = new ArrayList<SyncTask>();
		taskList.add(service.getPaySlipAndPfSyncHelper().getSyncTask(context,
				sync, false));
		// A dialog is created only when none is showing, so repeated refresh taps keep the one on
		// screen for the sync callbacks to dismiss.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null,
					"Refreshing...", true, true);
		}
		sync.start(taskList);
	}

	private void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	private void fillLastSync() {
		Date lastSync = service.getPaySlipAndPfLastSync();
		// A null date means no sync has happened yet, so the not_yet_synced string is shown
		// instead of a formatted time.
		if (lastSync == null) {
			textLastSync.setText(R.string.not_yet_synced);
		} else {
			textLastSync.setText(Helper.formatLastSync(lastSync));
		}
	}

	private void loadData() {
		DataSetHelper<WalletDatabase> dataSet = DataSetHelper.createDataSet(
				getActivity(), WalletDatabase.class);
		SQLiteDatabase db = null;
		service = new EIPService(getActivity());
		all_paySlip_List.clear();
		// If opening or querying the database throws, all_paySlip_List stays empty and so does the
		// year list; the finally block closes the database whether or not the read succeeded.
		try {
			db = dataSet.getReadableDatabase();
			all_paySlip_List.addAll(service.getActivePaySlip(dataSet, db));
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// Sum the net pay of the visible payslips per year
		HashMap<String, PaySlip> yearlyPayslip = new HashMap<String, PaySlip>();
		for (PaySlip payslip : all_paySlip_List) {
			if (payslip.isShowPaySlip()) {
				String payYear = payslip.getPayYear();
				PaySlip yearly = yearlyPayslip.get(payYear);
				// The first visible payslip of a year creates its total entry at 0.0. For example,
				// two 2021 slips of 100.0 and 50.5 give a 2021 total of 150.5.
				if (yearly == null) {
					yearly = new PaySlip();
					yearly.setNetPay(0.0);
					yearly.setPayYear(payYear);
					yearlyPayslip.put(payYear, yearly);
				}
				yearly.setNetPay(yearly.getNetPay() + payslip.getNetPay());
			}
		}
		for (Map.Entry<String, PaySlip> entry : yearlyPayslip.entrySet()) {
			payslip_year_List.add(entry.getValue());
		}
		// HashMap iteration order is unspecified, so the totals are sorted by year string in
		// ascending order, with "2019" before "2020".
		Collections.sort(payslip_year_List, new Comparator<PaySlip>() {

			@Override
			public int compare(PaySlip lhs, PaySlip rhs) {
				return lhs.getPayYear().compareTo(rhs.getPayYear());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.eip_paydetails_layout, container,
				false);
		list = (NoRecordListView) view.findViewById(R.id.list);
		layoutFrame = view.findViewById(R.id.layoutHRReport);
		parentLayout = view.findViewById(R.id.parentLayout);
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);
		return view;
	}

	/**
	 * Replaces the contents of the layoutHRReport container, tagging the fragment by class name
	 * and recording it on the child back stack so onBackPressed can pop it.
	 */
	public void showFragment(android.support.v4.app.Fragment fragment) {
		FragmentTransaction transactions = getChildFragmentManager()
				.beginTransaction();
		transactions.replace(R.id.layoutHRReport, fragment, fragment.getClass()
				.getName());
		transactions.addToBackStack(getClass().getName() + "_"
				+ fragment.getClass().getName());
		transactions.commit();
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		FragmentManager manager = getChildFragmentManager();
		// The year list is shown again on every back press, but true is returned only when a child
		// entry was popped, leaving other back presses to the caller.
		layoutFrame.setVisibility(View.GONE);
		parentLayout.setVisibility(View.VISIBLE);
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
			handled = true;
		}
		return handled;
	}

	public class Adapter extends BaseAdapter implements View.OnClickListener {

		private LayoutInflater inflater;

		public Adapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return payslip_year_List.size();
		}

		@Override
		public Object getItem(int position) {
			return payslip_year_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.eip_payslip_year_card_layout, parent, false);
			}
			PaySlip paySlip = (PaySlip) getItem(position);
			ViewHolderMap viewHolderMap = ViewHolderMap
					.getViewHolder(convertView);
			NumberFormat formatter = NumberFormat
					.getCurrencyInstance(new Locale("en", "IN"));
			TextView yearView = viewHolderMap
					.getTextView(R.id.textTitleYear);
			yearView.setText(paySlip.getPayYear());
			// The label joins a bold italic grey prefix parsed from HTML with the en-IN
			// currency-formatted net pay, so only the prefix is styled.
			SpannableStringBuilder desc = new SpannableStringBuilder();
			desc.append(Html
					.fromHtml("<font color='#333333'><b><i>NetPay:   </i></b></font>"));
			desc.append(formatter.format(paySlip.getNetPay()));
			viewHolderMap
					.getTextView(R.id.textTitleTotal).setText(desc);
			// This local shadows the fragment's parentLayout field. The row's outer view gets the
			// adapter itself as its click listener, with the position set through Util so onClick
			// can find the card.
			View parentLayout = viewHolderMap.getView(R.id.outer);
			Util.setPositionForView(parentLayout, position);
			parentLayout.setOnClickListener(this);
			if (position % 2 == 0) {
				convertView
						.setBackgroundColor(getResources().getColor(
								R.color.even_list_color));
			} else {
				convertView
						.setBackgroundColor(getResources().getColor(
								R.color.odd_list_color));
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = Util.getPositionFromView(v);
			PaySlip paySlip = (PaySlip) getItem(position);
			// Cards without a year are ignored and open nothing.
			if (paySlip.getPayYear() == null
					|| paySlip.getPayYear().length() == 0) {
				return;
			}
			year_paySlip_List.clear();
			// Only visible payslips of the tapped year are collected, matching the rule used for
			// the totals.
			for (int i = 0; i < all_paySlip_List.size(); i++) {
				PaySlip slip = all_paySlip_List.get(i);
				if (paySlip.getPayYear().equals(slip.getPayYear())
						&& slip.isShowPaySlip()) {
					year_paySlip_List.add(slip);
				}
			}
			// The child fragment's frame is shown and the year list hidden before the transaction;
			// onBackPressed reverses both.
			layoutFrame.setVisibility(View.VISIBLE);
			parentLayout.setVisibility(View.GONE);
			showFragment(EIPYearPaySlipFragment
					.createFragment(year_paySlip_List));
		}
	}
}
