/*
 * Shows a day's attendance as present and absent totals plus a list of named rows, with a search
 * box that narrows the list by name. Drill-down has two levels: an instance without
 * firstAttributeValue opens another DaySummaryFragment for the tapped row's name, and an instance
 * with one opens HRDaySummaryFragment with both attribute values. Data is fetched through
 * ReportService.getDaySummary and delivered to onRequestCompleted, which fills employeeList with
 * the full set and filteredList with what the adapter shows. Typing runs ItemFilter, whose result
 * replaces filteredList. If the view is rebuilt while the instance survives, the cached summary is
 * reused instead of being fetched again.
 */
package crystal.mobilewallet.olms.fragment.todaySummary;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.DaySummary;
import crystal.mobilewallet.olms.beans.DaySummaryItem;
import crystal.mobilewallet.service.ReportService;
import crystal.util.DateTimeHelper;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DaySummaryFragment extends Fragment implements IRequestListener<DaySummary>,AdapterView.OnItemClickListener,TextWatcher{

	protected AutoCompleteTextView editEmployee; 
	protected ListView list;
	protected ReportService service;
	protected View layoutSearch;
	protected TextView present,absent,textSummaryName;
	protected View layoutEmployeeList;
	/**
	 * Lowercased search text from the last edit; the filter receives it directly.
	 */
	protected String search = "";
	/**
	 * Fixed to today when the instance is created, so every fetch from this fragment asks for that
	 * day.
	 */
	protected Date date=DateTimeHelper.getTodayDate();
	protected ProgressDialog progressDialog;
	public static final String DISPLAY_NAME = "DaySummarItemsName";
	protected String DisplayName;
	protected View layoutAttendance;
	/**
	 * Full unfiltered rows, null until the first response arrives; onActivityCreated uses null to
	 * decide whether to fetch.
	 */
	protected ArrayList<DaySummaryItem> employeeList;
	/**
	 * Rows currently shown by the adapter; replaced as a whole by the filter rather than edited in
	 * place.
	 */
	protected ArrayList<DaySummaryItem> filteredList = new ArrayList<DaySummaryItem>();
	protected ItemFilter mFilter;
	protected String SecondAttributeName=null,FirstAttributeName=null;
	protected View tableLayoutDaySummary;
	protected View view;
	protected Adapter adapter;
	public static final String FIRST_NAME = "DaySummarItemsNameFirst" ; 
	public static final String SECOND_NAME = "DaySummarItemsNameSecond" ;
	public static final String FIRST_ATTRIBUTE_VALUE = "FirstAttributeValues" ;
	public static final String SECOND_ATTRIBUTE_VALUE = "SecondAttributeValues" ;
	/**
	 * Null at the first level and set at the second; onItemClick branches on it to pick the next
	 * screen.
	 */
	protected String firstAttributeValue=null;
	private String SecondAttributeValue=null;
	/**
	 * Last response, kept so the totals can be redrawn without a new request; it is set together
	 * with employeeList.
	 */
	private DaySummary daySummaryData;




	/**
	 * Used only for the drill-down from onItemClick; DISPLAY_NAME is set to the second name so the
	 * child titles itself with it.
	 */
	private static DaySummaryFragment createFragment(String firstAttributeValue, String firstName,String SecondName)
	{
		DaySummaryFragment fragment = new DaySummaryFragment();

		Bundle bundle = new Bundle();
		bundle.putString(FIRST_ATTRIBUTE_VALUE, firstAttributeValue);
		bundle.putString(FIRST_NAME, firstName);
		bundle.putString(SECOND_NAME, SecondName);
		bundle.putString(DISPLAY_NAME, SecondName);
		fragment.setArguments(bundle);
		return fragment;
	}


	/**
	 * Needs arguments to be set, since getArguments is dereferenced without a check; each
	 * individual key is optional and leaves its field null when absent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments().containsKey(DISPLAY_NAME))
		{
			DisplayName  = (String) getArguments().get(DISPLAY_NAME);
		}
		if(getArguments().containsKey(FIRST_ATTRIBUTE_VALUE))
		{
			firstAttributeValue  = (String) getArguments().get(FIRST_ATTRIBUTE_VALUE);
		}
		if(getArguments().containsKey(FIRST_NAME))
		{
			FirstAttributeName  = (String) getArguments().get(FIRST_NAME);
		}
		if(getArguments().containsKey(SECOND_NAME))
		{
			SecondAttributeName = (String) getArguments().get(SECOND_NAME);
		}
		service = new ReportService(getActivity());
		setHasOptionsMenu(true);

	}

	/**
	 * Sets the title on every resume, so coming back from a drill-down restores this level's name;
	 * the host must be a BaseActivity with a support action bar.
	 */
	@Override 
	public void onResume()
	{
		super.onResume();
		BaseActivity activity = (BaseActivity) getActivity();
		activity.getSupportActionBar().setTitle(DisplayName);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hr_today_summary,  container, false);
		return view;
	}

	/**
	 * Nothing is fetched or shown unless a display name or first attribute name came in the
	 * arguments.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViews();
		if(DisplayName != null || FirstAttributeName != null )
		{
			editEmployee.setHint("Search ");
			textSummaryName.setText(DisplayName);
			if(employeeList == null) 
			{
				// Reuses an existing dialog, so repeated view rebuilds during a pending fetch do
				// not open a second one.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);	
				}
				progressDialog.setCanceledOnTouchOutside(true);
				service.getDaySummary(date,FirstAttributeName, firstAttributeValue, SecondAttributeName, this);	
			}
			else 
			{
				// Safe to read daySummaryData here because onRequestCompleted assigns it in the
				// same step that makes employeeList non-null.
				present.setText(String.valueOf(daySummaryData.getPresent()));
				absent.setText(String.valueOf(daySummaryData.getAbsent()));

				setUpAdapter();
			}
		}
	}

	private void setUpViews() {
		layoutSearch = view.findViewById(R.id.layoutSearch); 
		layoutEmployeeList =  view.findViewById(R.id.layoutEmployeeList); 
		layoutAttendance=  view.findViewById(R.id.layoutAttendance); 
		tableLayoutDaySummary=view.findViewById(R.id.layoutDetails);
		tableLayoutDaySummary.setVisibility(View.VISIBLE);
		editEmployee =  (AutoCompleteTextView) view.findViewById(R.id.editEmployee); 
		present =  (TextView) view.findViewById(R.id.textPresent);
		absent =  (TextView) view.findViewById(R.id.textAbsent);
		textSummaryName =  (TextView) view.findViewById(R.id.textSummaryName);
		list= (ListView)view.findViewById(R.id.teamList);
		editEmployee.addTextChangedListener(this);
		layoutEmployeeList.setVisibility(View.VISIBLE);

	} 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Reads through the adapter, so the position refers to filteredList; after filtering to
		// two rows, tapping position 1 opens the second match, not the second row overall.
		DaySummaryItem daySummaryItem = (DaySummaryItem) parent.getItemAtPosition(position);

		if(firstAttributeValue==null){

			String firstAttributeValue=daySummaryItem.getName();
			BaseActivity activity = (BaseActivity) getActivity();
			activity.showFragment(DaySummaryFragment.createFragment(firstAttributeValue, FirstAttributeName ,SecondAttributeName), true);
		}else{
			String secondAttributeValue=daySummaryItem.getName();
			BaseActivity activity = (BaseActivity) getActivity();
			activity.showFragment(HRDaySummaryFragment.createFragment(FirstAttributeName, firstAttributeValue, SecondAttributeName, secondAttributeValue), true);

		}

	}


	/**
	 * Only non-null data is applied; the totals, both lists and the adapter are all rebuilt from
	 * it.
	 */
	@Override
	public void onRequestCompleted(DaySummary data) {

		if(data!=null){
			daySummaryData=data;
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			if(data!=null){
				present.setText(String.valueOf(data.getPresent()));
				absent.setText(String.valueOf(data.getAbsent()));
			}
			// Two separate lists, so filtering replaces filteredList without ever changing the
			// full set in employeeList.
			employeeList = new ArrayList<DaySummaryItem>();
			employeeList.addAll(data.getItems());
			filteredList = new ArrayList<DaySummaryItem>();
			filteredList.addAll(data.getItems());
			setUpAdapter();
		}
	}



	/**
	 * A new adapter is bound on each call; the guard avoids binding while the activity is missing
	 * or finishing.
	 */
	private void setUpAdapter() {
		if (getActivity() == null || getActivity().isFinishing()) return;
		adapter = new Adapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}



	@Override
	public void onRequestFailed(String message) {
		if(progressDialog != null) progressDialog.dismiss();
		progressDialog = null;
		showToast(message);
	}

	private void showToast(String string)
	{
		if(getActivity() != null)
		{
			Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Every method reads the filteredList field at call time, so replacing that field and
	 * notifying is enough to refresh the list.
	 */
	public class Adapter extends BaseAdapter implements Filterable {

		private LayoutInflater inflater = LayoutInflater.from(getActivity());

		@Override
		public int getCount() {
			return filteredList.size();
		}

		@Override
		public Object getItem(int position) {

			return filteredList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override 
		public boolean isEnabled(int position)
		{
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DaySummaryItem emp = (DaySummaryItem) getItem(position);
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.today_summary_item, parent, false);
			}

			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.textEmpName).setText(emp.getName().trim());
			// The code field shows the row's present count and the status field its absent count.
			viewHolderMap.getTextView(R.id.textEmpCode).setText(emp.getPresent().trim());
			viewHolderMap.getTextView(R.id.textEmpStatus).setText(emp.getAbsent().trim());

			// Alternating backgrounds: even positions get the tinted colour, odd ones white, and
			// both are set each time because rows are recycled.
			if(position%2==0) 
				convertView.setBackgroundColor(0xffd9f7f7);
			else 
				convertView.setBackgroundColor(0xffffffff);

			return convertView;
		}

		/**
		 * Created lazily and shared, so successive searches go through the same ItemFilter.
		 */
		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ItemFilter();
			}
			return mFilter;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		return;


	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		return;
	}

	/**
	 * Typing before the first response is ignored because adapter is still null; text is trimmed
	 * and lowercased with the English locale so ItemFilter can match case-insensitively.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (adapter != null) {
			search = s.toString().trim().toLowerCase(Locale.ENGLISH);
			adapter.notifyDataSetChanged();
			adapter.getFilter().filter(search);
		}



	}

	/**
	 * Android runs performFiltering off the UI thread and publishResults on it, so only
	 * publishResults touches filteredList and the adapter.
	 */
	private class ItemFilter extends Filter {
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<DaySummaryItem> founded = new ArrayList<DaySummaryItem>();
			if (employeeList != null ) {	
				if (constraint == null || constraint.toString().length() < 0) {
					founded = employeeList;
				} else {
					String filter = constraint.toString().toLowerCase();
					for (DaySummaryItem gl : employeeList) {
						// The constraint is already lowercase, so typing "Sales" matches a row
						// named "SALES Team". An empty constraint matches every row whose name is
						// not null, which restores the full list when the box is cleared.
						if (gl.getName() != null && gl.getName().toLowerCase(Locale.ENGLISH).contains(constraint)) {
							founded.add(gl);
						}
					}
				}	
			}
			results.values = founded;
			results.count = founded.size();
			return results;

		}


		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the list the adapter reads; for a null constraint this is the employeeList
			// object itself.
			filteredList = (ArrayList<DaySummaryItem>) results.values;
			adapter.notifyDataSetChanged();

		}
	}
}
