/*
 * Shows provident fund totals grouped by pay year and opens a breakdown of one year in a child
 * fragment. loadData reads the active pay slips from the wallet database through EIPService into
 * all_pfDetails_List. It then folds the slips flagged to show PF into one summary PaySlip per
 * year, sorted into pfDetails_year_List, which the inner Adapter renders. Refresh runs a
 * ManualSync task and, when it succeeds, reloads both lists. Tapping a year card filters
 * all_pfDetails_List to that year, swaps the summary layout for the frame layout and places
 * EIPYearPFDetailsFragment in it; onBackPressed swaps the layouts back and pops the child back
 * stack.
 */
package crystal.mobilewallet.eip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class EIPPfDetailsFragment extends crystal.base.Fragment implements IBackListener{
	/**
	 * Every active pay slip as loaded from the database, kept so a tapped year can be filtered
	 * from it without reading the database again.
	 */
	private ArrayList<PaySlip>all_pfDetails_List = new ArrayList<PaySlip>();
	/**
	 * One summary PaySlip per year, holding only the year and the summed PF; the adapter reads
	 * this list directly, so it must be refilled in place rather than replaced.
	 */
	private ArrayList<PaySlip>pfDetails_year_List = new ArrayList<PaySlip>();
	/**
	 * Buffer for the slips of the tapped year, cleared and refilled on each card click before it
	 * is handed to the child fragment.
	 */
	private ArrayList<PaySlip>year_pfDetails_List = new ArrayList<PaySlip>();
	private NoRecordListView list;
	private Adapter adapter;
	private EIPService service;
	private ProgressDialog progressDialog;
	/**
	 * layoutFrame hosts the child fragment and parentLayout holds the year list; the click handler
	 * and onBackPressed keep exactly one of them visible.
	 */
	private View layoutFrame,parentLayout;
	private TextView textLastSync;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Cleared first because loadData appends to this list without clearing it; without this,
		// each load would add the years a second time. syncCompleted does the same.
		pfDetails_year_List.clear();
		// Must run before fillLastSync, because loadData is where service is created and
		// fillLastSync reads it.
		loadData();
		fillLastSync();
		adapter = new Adapter(getActivity());
		list.setAdapter(adapter);
		list.setOddEvenColor(false);
		list.setDivider(new ColorDrawable(0xffffff));
		list.setDividerHeight(0);
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// The shared refresh menu resource also carries a help item, which this screen hides.
		menu.findItem(R.id.action_help).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	};
	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			onRefershClicked();
		}
		return super.onOptionsItemSelected(item);
	};
	
	private void onRefershClicked() {
		Context context = getActivity().getApplicationContext();
		// The callbacks dismiss the progress dialog and null it in both outcomes, so the next
		// refresh can show a new one. On success they repeat the clear, load and last-sync steps
		// from onActivityCreated.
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
				pfDetails_year_List.clear();
				loadData();
				fillLastSync();
				// Guards a sync that finishes before onActivityCreated has built the adapter.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		List<SyncTask> taskList = new ArrayList<SyncTask>();
		// Uses the service created by loadData, so a refresh depends on onActivityCreated having
		// run first.
		taskList.add(service.getPaySlipAndPfSyncHelper().getSyncTask(context, sync, false));
		// A second tap while a refresh is running reuses the open dialog instead of stacking
		// another; the dialog is indeterminate and can be cancelled.
		if (progressDialog == null) {
		progressDialog = ProgressDialog.show(getActivity(), null, "Refreshing...", true,true);
		}
		sync.start(taskList);
	}
	
	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}
	
	private void fillLastSync() {
		Date lastSync = service.getPaySlipAndPfLastSync();
		// A null date means the slips have never been synced, which shows the not-yet-synced
		// string instead of a formatted time.
		if (lastSync == null) {
			textLastSync.setText(R.string.not_yet_synced);
		} else {
			textLastSync.setText(Helper.formatLastSync(lastSync));
		}
	}
	
	private void loadData(){
        // The database is opened only for the query and closed in finally, even if reading the
        // slips throws.
        DataSetHelper<WalletDatabase> dataSet = DataSetHelper.createDataSet(getActivity(), WalletDatabase.class);
        SQLiteDatabase db = null;
        // The service is recreated on every load, which replaces the instance that refresh and
        // fillLastSync use.
        service = new EIPService(getActivity());
		all_pfDetails_List.clear();
		
        try {
            db = dataSet.getReadableDatabase();
			all_pfDetails_List.addAll(service.getActivePaySlip(dataSet, db));
        }catch (Exception e) {
            
		}finally {
            if (db != null) {
                db.close();
            }
        }
        
        // Sum the PF of all visible pay slips per year
        HashMap<String, PaySlip>mapValues = new HashMap<String, PaySlip>();
        
		// For example, visible 2019 slips with totals 1000 and 1500, plus a 2020 slip with PF
		// hidden, give a single 2019 entry of 2500 and no 2020 entry.
		for(PaySlip pf : all_pfDetails_List){
			if(pf.isShowPF()){
				String pfYear = pf.getPayYear();
				PaySlip pdslip = mapValues.get(pfYear);
				// The first slip seen for a year creates a bare summary bean that starts at zero
				// and carries only that year.
				if(pdslip == null){
					pdslip = new PaySlip();
					pdslip.setTotalPF(0);
					pdslip.setPayYear(pfYear);
					mapValues.put(pfYear, pdslip);
				}
				pdslip.setTotalPF(pdslip.getTotalPF() + pf.getTotalPF());
			}
		}

		for(Map.Entry<String, PaySlip>entry :mapValues.entrySet()){
			pfDetails_year_List.add(entry.getValue());
		}
		
		// HashMap iteration order is not defined, so the years are sorted ascending by string
		// comparison; for four-digit years this matches numeric order.
		Collections.sort(pfDetails_year_List, new Comparator<PaySlip>() {
			@Override
			public int compare(PaySlip lhs, PaySlip rhs) {
				return lhs.getPayYear().compareTo(rhs.getPayYear());
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.eip_pfdetails_layout, container, false);
		// These views are captured here because onActivityCreated and the click handlers use them
		// after the layout is inflated.
		list = (NoRecordListView) view.findViewById(R.id.list);
		layoutFrame = view.findViewById(R.id.layoutHRReport);
		parentLayout = view.findViewById(R.id.parentLayout);
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);
		return view;
	}
	
	/**
	 * Binds the yearly summaries. The adapter itself is the click listener for each card, and it
	 * finds the tapped row from a position stored on the view.
	 */
	public class Adapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater inflater;

		public Adapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return pfDetails_year_List.size();
		}

		@Override
		public Object getItem(int position) {
			return pfDetails_year_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses a recycled row when the list supplies one; otherwise it inflates a new card.
			if(convertView == null){
				view = inflater.inflate(R.layout.eip_pfdetails_year_card_layout, parent, false);
			}else{
				view = convertView;
			}
			
			PaySlip paySlip = (PaySlip) getItem(position);
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);
			// Amounts are formatted as currency in the English-India locale.
			NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
			
			TextView textViewYear = viewHolderMap.getTextView(R.id.textTitlePFYear);
			textViewYear.setText(paySlip.getPayYear());
			
			TextView textViewTotal = viewHolderMap.getTextView(R.id.textTitlePFTotal);
			textViewTotal.setText(formatter.format(paySlip.getTotalPF()));
			
			View v = viewHolderMap.getView(R.id.outer);
			// A recycled view may have held another row, so the current position is stored on it
			// each time it is bound; onClick reads it back.
			Util.setPositionForView(v, position);
			v.setOnClickListener(this);
			
			// Row colours alternate here because setOddEvenColor(false) turned off the list's own
			// striping.
			if (position % 2 == 0) {
				view.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
			}
			return view; 
		}
		
		@Override
		public void onClick(View view) {
			int position = Util.getPositionFromView(view);
			PaySlip paySlip = (PaySlip) getItem(position);
			year_pfDetails_List.clear();
			for(int i = 0; i < all_pfDetails_List.size(); i++){
				PaySlip pfSlip = all_pfDetails_List.get(i);
				// Uses the same show-PF filter as the yearly sum, so the child rows are the slips
				// that make up the tapped card's total.
				if(paySlip.getPayYear().equals(pfSlip.getPayYear()) && pfSlip.isShowPF()){
					year_pfDetails_List.add(all_pfDetails_List.get(i));
				}
			}
			// The frame that receives the child fragment is shown before the transaction that
			// fills it.
			layoutFrame.setVisibility(View.VISIBLE);
			parentLayout.setVisibility(View.GONE);
			showFragment(EIPYearPFDetailsFragment.createFragment(year_pfDetails_List));
		}
	}
	
	/**
	 * Replaces the contents of layoutHRReport through the child fragment manager and records it on
	 * the back stack, which lets onBackPressed pop it.
	 */
	public void showFragment(android.support.v4.app.Fragment fragment) {
		FragmentTransaction transactions = getChildFragmentManager().beginTransaction();
		transactions.replace(R.id.layoutHRReport, fragment, fragment.getClass().getName());
		transactions.addToBackStack(getClass().getName() + "_"+ fragment.getClass().getName());
		transactions.commit();
	}
	
	@Override
	public boolean onBackPressed() {
		FragmentManager manager = getChildFragmentManager();
		layoutFrame.setVisibility(View.GONE);
		parentLayout.setVisibility(View.VISIBLE);
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
			return true;
		}
		return false;
	}
}
