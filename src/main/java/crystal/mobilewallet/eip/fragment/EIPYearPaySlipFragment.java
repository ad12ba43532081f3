/*
 * Shows one year's payslips as a list sorted by pay month and lets the user download each month's
 * payslip or tax sheet. createFragment stores the list in the fragment arguments, and
 * onActivityCreated reads it, sorts it with loadData and binds the inner Adapter to the list view
 * that onCreateView inflated. Each row's buttons start a download through EIPService. The
 * adapter's shared progress dialog, the requestCompleted flag and the last-requested item fields
 * coordinate the callback with the on-screen state, and a completed download is opened with an
 * intent from FileTypeHelper.
 */
package crystal.mobilewallet.eip.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.eip.beans.PaySlip;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.util.DialogHelper;
import crystal.util.FileTypeHelper;
import crystal.util.ViewHolderMap;
import crystal.views.NoRecordListView;
import crystal.webservice.IRequestListener;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class EIPYearPaySlipFragment extends Fragment {
	/**
	 * Sorted copy that the adapter reads for its count, items and the year header; loadData
	 * refills it.
	 */
	private ArrayList<PaySlip> year_paySlip_List_All = new ArrayList<PaySlip>();

	/**
	 * Unsorted list taken from the arguments under TYPE; it stays empty when no such argument was
	 * supplied.
	 */
	private ArrayList<PaySlip> year_paySlip_List = new ArrayList<PaySlip>();

	/**
	 * Buffer that loadData sorts before copying its contents into year_paySlip_List_All.
	 */
	private ArrayList<PaySlip> monthWise_payslip_List = new ArrayList<PaySlip>();
	private static final String TYPE = "PAYSLIP_YEAR";

	private TextView yearValue;

	private NoRecordListView list;

	/**
	 * Shared by both download paths. It is cleared before each service call and set by the
	 * callbacks, so a callback that runs before the call returns stops the progress dialog from
	 * being shown.
	 */
	private boolean requestCompleted=false;
	private EIPService service;
	private Adapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		service = new EIPService(getActivity());
		if(getArguments()!=null&&getArguments().containsKey(TYPE))
		{
			year_paySlip_List=(ArrayList<PaySlip>) getArguments().getSerializable(TYPE);
		}
		loadData();
		// Needs at least one payslip, because get(0) throws IndexOutOfBoundsException on an empty
		// list. After sorting, index 0 is the earliest pay month, so that entry supplies the year.
		yearValue.setText("Payslips & tax sheets for the year: "+   year_paySlip_List_All.get(0).getPayYear());

		// yearValue and list were already assigned in onCreateView, which the fragment lifecycle
		// runs before onActivityCreated.
		adapter=new Adapter(getActivity());
		list.setAdapter(adapter);
		list.setOddEvenColor(false);

		list.setDividerHeight(0);
	}
	/**
	 * Copies the argument list and sorts it ascending by getPayMonthYear() through its natural
	 * compareTo. The result replaces the contents of the list the adapter reads, so it may run
	 * again on the same instance.
	 */
	private void loadData() {
		monthWise_payslip_List.clear();
		year_paySlip_List_All.clear();
		monthWise_payslip_List.addAll(year_paySlip_List);
		Collections.sort(monthWise_payslip_List, new Comparator<PaySlip>() {

			@Override
			public int compare(PaySlip lhs, PaySlip rhs) {
				return lhs.getPayMonthYear().compareTo(rhs.getPayMonthYear());
			}
		});
		year_paySlip_List_All.addAll(monthWise_payslip_List);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.eip_yearpayslip_layout, container, false);
		yearValue = (TextView)view.findViewById(R.id.year_value);
		list = (NoRecordListView) view.findViewById(R.id.list);
		return view;

	}
	/**
	 * Stores the list as a Serializable argument under TYPE, which onActivityCreated reads back,
	 * so the list also survives recreation of the fragment.
	 */
	public  static  EIPYearPaySlipFragment createFragment(ArrayList<PaySlip> paySlip_List)
	{
		EIPYearPaySlipFragment fragment = new EIPYearPaySlipFragment();
		Bundle value = new Bundle();
		value.putSerializable(TYPE, paySlip_List);
		fragment.setArguments(value);
		return fragment;
	}
	public class Adapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ProgressDialog dialog;
		public Adapter(Context context) {
			inflater=LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			return year_paySlip_List_All.size();
		}

		@Override
		public Object getItem(int position) {
			return year_paySlip_List_All.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is offered; otherwise the old row is
			// rebound below.
			if(convertView==null)
			{
				convertView=inflater.inflate(R.layout.eip_payslips_of_year_card_layout, parent,false);
			}
			final PaySlip paySlip=(PaySlip) getItem(position);
			final ViewHolderMap viewHolderMap=ViewHolderMap.getViewHolder(convertView);
			// Formats net pay with the currency conventions of the en-IN locale.
			NumberFormat formatter = NumberFormat
					.getCurrencyInstance(new Locale("en", "IN"));
			final View payslipBtn=viewHolderMap.getView(R.id.buttonPaySlip);
			final View taxSheetBtn=viewHolderMap.getView(R.id.buttonTaxSheet);
			// Listeners are replaced on every bind so a recycled row captures the current position
			// and payslip, not those of the item it last showed.
			payslipBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					downloadPayslip(viewHolderMap.getParent(), position, paySlip.getPayrollDetailsID());
				}

			});
			taxSheetBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					downloadTaxSheet(viewHolderMap.getParent(), position, paySlip.getPayrollDetailsID());
				}
			});
			// Both branches set visibility because a recycled row may still carry the state of a
			// different payslip.
			if(paySlip.isShowPaySlip()){
				payslipBtn.setVisibility(View.VISIBLE);
			}
			else{
				payslipBtn.setVisibility(View.GONE);
			}
			if(paySlip.isShowPF()){
				taxSheetBtn.setVisibility(View.VISIBLE);
			}
			else{
				taxSheetBtn.setVisibility(View.GONE);
			}
			viewHolderMap.getTextView(R.id.textTitleMonth).setText(paySlip.getPayMonth());
			viewHolderMap.getTextView(R.id.textNetpay).setText(formatter.format(paySlip.getNetPay()));
			return convertView;
		}
		/**
		 * Tax-sheet item whose download is pending, compared by reference; null when no download
		 * is pending.
		 */
		PaySlip lastTaxSheet = null;
		protected void downloadTaxSheet(View parent, final int position,int payrollDetailsID) {
			final PaySlip requestTaxSheet = (PaySlip)adapter.getItem(position);
			// A second tap on the same row while its download is pending does nothing.
			if(lastTaxSheet!=requestTaxSheet)
			{
				lastTaxSheet=requestTaxSheet;
				requestCompleted=false;
				boolean ret = service.DownloadTaxSheet(requestTaxSheet, new IRequestListener<File>() {

					@Override
					public void onRequestFailed(String message) {
						if (dialog!=null) {
							dialog.dismiss();
						}
						dialog = null;
						// Shows the outcome only if this request is still the latest; a tap on
						// another row moves lastTaxSheet to that item.
						if (lastTaxSheet == requestTaxSheet) {
							DialogHelper.showDialog(getActivity(), null, message);
						}
						lastTaxSheet=null;
						requestCompleted=true;
					}

					@Override
					public void onRequestCompleted(File data) {
						if(dialog != null)
						{
							dialog.dismiss();
						}
						dialog=null;
						if(lastTaxSheet == requestTaxSheet)
						{
							try
							{
								startActivity(FileTypeHelper.getIntentForFile(data));
							}
							catch (ActivityNotFoundException exc)
							{
								Toast.makeText(getActivity(), "No app installed to view the tax sheet", Toast.LENGTH_LONG).show();
							}
						}
						requestCompleted=true;
						lastTaxSheet=null;
					}
				});
				// The progress dialog appears only when the service accepted the request (ret is
				// true) and no callback has already run.
				if(ret&&!requestCompleted)
				{
					// Indeterminate and not cancelable, so it stays until a callback dismisses it.
					dialog = ProgressDialog.show(getActivity(), "TaxSheet - " + requestTaxSheet.getPayMonth()+" "+requestTaxSheet.getPayYear(),
							"Downloading...", true, false);
				}
			}

		}
		/**
		 * Payslip counterpart of lastTaxSheet. It uses the same shared dialog and requestCompleted
		 * flag, so the two kinds of download are tracked together.
		 */
		PaySlip lastPaySlip = null;
		protected void downloadPayslip(final View view, int position,
									   long id) {
			final PaySlip requestPaySlip = (PaySlip)adapter.getItem(position);
			if(lastPaySlip!=requestPaySlip)
			{
				lastPaySlip=requestPaySlip;
				requestCompleted=false;
				boolean ret = service.DownloadPaySlip(requestPaySlip,new IRequestListener<File>() {
					@Override
					public void onRequestFailed(String message) {
						requestCompleted=true;
						if(dialog!=null)
						{
							dialog.dismiss();
						}
						dialog=null;
						if(lastPaySlip==requestPaySlip)
						{
							DialogHelper.showDialog(getActivity(), null, message);
						}
						lastPaySlip=null;
					}

					@Override
					public void onRequestCompleted(File data) {
						requestCompleted=true;
						if(dialog!=null)
						{
							dialog.dismiss();
						}
						dialog=null;
						// The file opens only for the most recent payslip request; a result for a
						// row the user has since replaced is dropped.
						if(lastPaySlip==requestPaySlip)
						{
							try
							{
								startActivity(FileTypeHelper.getIntentForFile(data));
							}
							catch (ActivityNotFoundException exc)
							{
								Toast.makeText(getActivity(), "No app installed to view the payslip", Toast.LENGTH_LONG).show();
							}
						}
						lastPaySlip=null;

					}
				});
				if(ret&&!requestCompleted)
				{
					dialog = ProgressDialog.show(getActivity(), "Payslip - " + requestPaySlip.getPayMonth()+" "+requestPaySlip.getPayYear(),
							"Downloading...", true, false);
				}
			}
		}

	}


}
