/*
 * Shows the pay slips of one year, sorted by month, with the PF, EPF and FPF amounts on each row.
 * createFragment stores the list in the argument bundle under TYPE. onActivityCreated reads it
 * back, sorts it by getPayMonthYear, copies it into year_pfDetails_sort_List and titles the screen
 * with the year of the first slip. The inner Adapter reads only the copied list.
 */
package crystal.mobilewallet.eip.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.eip.beans.PaySlip;
import crystal.util.ViewHolderMap;
import crystal.views.NoRecordListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class EIPYearPFDetailsFragment extends Fragment{
	private ArrayList<PaySlip>year_pfDetails_List = new ArrayList<PaySlip>();
	private ArrayList<PaySlip>year_pfDetails_sort_List = new ArrayList<PaySlip>();
	/**
	 * Bundle key that createFragment writes and onActivityCreated reads; both must use the same
	 * constant.
	 */
	private final static String TYPE = "PAYSLIP_YEAR";
	private NoRecordListView list;
	private TextView yearValue;
	private Adapter adapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(TYPE)) {
			// Without the argument, the empty list built at construction remains.
			year_pfDetails_List = (ArrayList<PaySlip>) getArguments().getSerializable(TYPE);
		}
		
		// Orders the slips by the natural order of their month-year value before they are copied
		// for display.
		Collections.sort(year_pfDetails_List, new Comparator<PaySlip>() {
			@Override
			public int compare(PaySlip lhs, PaySlip rhs) {
				return lhs.getPayMonthYear().compareTo(rhs.getPayMonthYear());
			}
		});
		year_pfDetails_sort_List.clear();
		year_pfDetails_sort_List.addAll(year_pfDetails_List);
		// Reads the first slip, so the list must not be empty. The caller only opens this screen
		// for a year whose summary came from at least one matching slip.
		yearValue.setText("PF Details For Year: "+ year_pfDetails_List.get(0).getPayYear());
		adapter = new Adapter(getActivity());
		list.setAdapter(adapter);
		list.setOddEvenColor(false);
		list.setDividerHeight(0);
	}
	
	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater;
		private double cumulativePF = 0;
		private double cumulativeEPF = 0;
		private double cumulativeFPF = 0;
		public Adapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return year_pfDetails_sort_List.size();
		}

		@Override
		public Object getItem(int position) {
			return year_pfDetails_sort_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(convertView == null){
				view = inflater.inflate(R.layout.eip_pfdetails_of_year_card_layout, parent, false);
			}else{
				view = convertView;
			}
				
			PaySlip paySlip = (PaySlip) getItem(position);
			cumulativePF = cumulativePF + paySlip.getPf();
			cumulativeEPF = cumulativeEPF + paySlip.getEpf();
			cumulativeFPF = cumulativeFPF + paySlip.getFpf();
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);
			// Uses the same English-India currency format as the yearly summary cards.
			NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

			TextView textViewMonth = viewHolderMap.getTextView(R.id.textTitleMonth);
			textViewMonth.setText(paySlip.getPayMonth());
			
			TextView textViewTotal = viewHolderMap.getTextView(R.id.monthTotalPF);
			// The row total comes from the slip's own total PF, while the three fields below show
			// its PF, EPF and FPF parts.
			textViewTotal.setText("Total PF: "+formatter.format(paySlip.getTotalPF()));
			
			TextView textViewPF = viewHolderMap.getTextView(R.id.month_value);
			textViewPF.setText(formatter.format(paySlip.getPf()));
			
			TextView textViewEPF = viewHolderMap.getTextView(R.id.epf_value);
			textViewEPF.setText(formatter.format(paySlip.getEpf()));
			
			TextView textViewFPF = viewHolderMap.getTextView(R.id.fpf_value);
			textViewFPF.setText(formatter.format(paySlip.getFpf()));
			
			return view; 
		}
		
	}
	
	/**
	 * The slips travel as a Serializable argument, so the fragment can read them back from its
	 * arguments rather than from a constructor.
	 */
	public static EIPYearPFDetailsFragment createFragment(ArrayList<PaySlip> yearPfDetailsList) {
		EIPYearPFDetailsFragment fragment = new EIPYearPFDetailsFragment();
		Bundle value = new Bundle();
		value.putSerializable(TYPE, yearPfDetailsList);
		fragment.setArguments(value);
		return fragment;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title and list views are looked up here because onActivityCreated, which runs later,
		// writes to them.
		View view = inflater.inflate(R.layout.eip_yearpfdetails_layout, container, false);
		yearValue = (TextView)view.findViewById(R.id.year_value);
		list = (NoRecordListView) view.findViewById(R.id.list);
		return view;

	}
}
