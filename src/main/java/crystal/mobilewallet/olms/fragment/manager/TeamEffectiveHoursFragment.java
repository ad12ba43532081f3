/*
 * Shows a manager's team status for one chosen date: each subordinate gets a colored row with
 * either a status label or an effective-hours value, ordered by status. Loading runs in two
 * stages: loadSubOrdData asks AggregateDataService for the date's aggregate data, then
 * onRequestCompleted fetches the subordinate list from EmployeeService, and processList joins the
 * two by employee id, classifies each entry through detailEmployeeStatus, sorts and refreshes the
 * adapter. Both stages share the loadId counter, so only the newest load's results reach the list.
 * The refresh action syncs subordinates and aggregate data through ManualSync and then reloads the
 * date shown in the picker.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import crystal.base.Fragment;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.Helper;
import crystal.mobilewallet.util.LegendAdapter;
import crystal.util.DateTimeHelper;
import crystal.util.ViewHolderMap;
import crystal.views.DatePickerButton;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TeamEffectiveHoursFragment extends Fragment implements
		IRequestListener<List<SubordinatesAggregateData>>,
		DatePickerButton.OnDateChangedListener {

	/**
	 * Backing list for the adapter. It is cleared when each load starts and rebuilt in
	 * processList, so the list stays empty while a request is pending.
	 */
	public ArrayList<TeamSubordinates> employeeList = new ArrayList<TeamSubordinates>();

	/**
	 * Pairs a subordinate with its matched aggregate data, which is null when nothing matched.
	 * detailEmployeeStatus fills in the row's status text, color and sort order.
	 */
	public class TeamSubordinates{
		public MySubordinates employee;
		public SubordinatesAggregateData data;
		public int color;
		public String status;
		public int order;
	}
	
	/**
	 * Shared by the legend labels and the row status text, so the legend wording matches the rows.
	 */
	private static final String NO_SHIFT="No Shift";
	private static final String SINGLE_PUNCH="Single Punch";
	private static final String UN_SWIPE="Unswipe";
	private static final String ABSENT="Absent";
	private static final String LEAVE="Leave";
	
	private DatePickerButton textTodayDate;

	private TextView textLastSync;
	private ListView list;
	private View employeeLayout;
	/**
	 * Set true once a load finishes or fails and never reset in this class. After that,
	 * loadSubOrdData no longer opens a loading dialog.
	 */
	private boolean requestCompleted;
	/**
	 * Incremented once per load. Callbacks capture the value and ignore their results if a newer
	 * load has started since.
	 */
	private int loadId;

	private View view;
	private AggregateDataService service;
	private EmployeeService empService;
	private Adapter adapter;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
		empService = new EmployeeService(getActivity());
		setHasOptionsMenu(true);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The two ids are checked separately, and the super call still runs for every item.
		if (item.getItemId() == R.id.action_refresh)
			onRefershClicked();
		if (item.getItemId() == R.id.action_help)
			showLegends();
		return super.onOptionsItemSelected(item);
	}

	public void showLegends() {
		// Each color here must equal the value detailEmployeeStatus assigns to the same status, or
		// the legend and the rows will disagree.
		LegendAdapter.LegendItem No_shift=new LegendAdapter.LegendItem(-14787908 , NO_SHIFT);
		LegendAdapter.LegendItem single=new LegendAdapter.LegendItem(-10068643 , SINGLE_PUNCH);
		LegendAdapter.LegendItem Unswipe=new LegendAdapter.LegendItem(-13530684 , UN_SWIPE);
		LegendAdapter.LegendItem abscent=new LegendAdapter.LegendItem(-6736948 , ABSENT);
		LegendAdapter.LegendItem Leave=new LegendAdapter.LegendItem(-13571864 , LEAVE);
		LegendAdapter.LegendItem effectiveHr=new LegendAdapter.LegendItem(-15120067 , "Effective Hours");
		
		new LegendAdapter().showLegend(getActivity(), effectiveHr,single,abscent,Leave,Unswipe,No_shift);
	}

	/**
	 * Runs both sync tasks on one ManualSync. On success it reloads the date currently in the
	 * picker and updates the last-sync label; on failure it shows a toast.
	 */
	private void onRefershClicked() {
		Context context = getActivity().getApplicationContext();
		ManualSync sync = new ManualSync(getActivity()) {
			@Override
			protected void syncFailed() {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				showToast("Unable to refresh");
			}

			@Override
			protected void syncCompleted() {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				loadSubOrdData(textTodayDate.getDate());
				fillLastSync();
			}
		};
		List<SyncTask> taskList = new ArrayList<SyncTask>();
		taskList.add(empService.getSubordinateSyncHelper().getSyncTask(context,
				sync, false));
		taskList.add(service.getSubAggregateSyncHelper(-1).getSyncTask(context,
				sync, false));
		// An existing dialog, such as one opened by a pending load, is reused instead of opening a
		// second one.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(getActivity(),
					null, "Refreshing...", true, true);
		sync.start(taskList);
		
	}

	private void fillLastSync() {
		Date lastSync = empService.getSubordinatesLastSync();
		// A null date means subordinates have never been synced.
		if (lastSync == null)
			textLastSync.setText(R.string.not_yet_synced);
		else
			textLastSync.setText(Helper.formatLastSync(lastSync));

	}

	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.team_effective_hr_layout, container,
				false);
		return view;

	}

	/**
	 * The order matters: setUpViews must run first because fillLastSync and loadSubOrdData use its
	 * views, and setUpAdapters must run before loading because loadSubOrdData notifies the
	 * adapter.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViews();
		fillLastSync();
		setUpAdapters();
		loadSubOrdData(textTodayDate.getDate());
	}

	private void setUpAdapters() {
		adapter = new Adapter();
		list.setAdapter(adapter);
	}

	// clears the list and requests the team's aggregate data for the given date
	public void loadSubOrdData(Date fromdate) {
		employeeList.clear();
		adapter.notifyDataSetChanged();
		// Example: the first load gets id 1. If the date changes before its response arrives,
		// loadId becomes 2, and both id 1 callbacks drop their results.
		final int id = ++loadId;
		IRequestListener<List<SubordinatesAggregateData>> listener = new IRequestListener<List<SubordinatesAggregateData>>() {

			@Override
			public void onRequestCompleted(List<SubordinatesAggregateData> data) {
				if (id == loadId)
					TeamEffectiveHoursFragment.this.onRequestCompleted(data);
			}

			@Override
			public void onRequestFailed(String message) {
				if (id == loadId)
					TeamEffectiveHoursFragment.this.onRequestFailed(message);
			}
		};
		
			// The inner if is the body of the outer one. The dialog opens only when the service
			// call returns true and no earlier load has completed.
			if(service.getTodayTeamEffectiveHrList(fromdate, listener))
			if (!requestCompleted) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(
							getActivity(), null, "Loading...", true, true);

				}
				progressDialog.setCanceledOnTouchOutside(true);
			}

	}

	private void setUpViews() {
		textTodayDate = (DatePickerButton) view.findViewById(R.id.textTodayDate);
		// The date is set before the listener is attached, so this initial date cannot call
		// onDateChanged; onActivityCreated loads it instead.
		Date subdata = service.getSubLastWorkingDate();
		if (subdata != null)
			textTodayDate.setDate(subdata);
		else
			textTodayDate.setDate(DateTimeHelper.getTodayDate(-1));
		textTodayDate.setOnDateChangedListener(this);
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);
		list = (ListView) view.findViewById(R.id.employeeList);
		employeeLayout = view.findViewById(R.id.employee_listView);
		// The list stays hidden until the first aggregate data arrives.
		employeeLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRequestCompleted(final List<SubordinatesAggregateData> data) {
		employeeLayout.setVisibility(View.VISIBLE);
		// Captures the current load id, so a load started while subordinates are being fetched
		// discards this join.
		final int id = loadId;
		
		IRequestListener<List<MySubordinates>> listener = new IRequestListener<List<MySubordinates>>() {

			public void onRequestCompleted(List<MySubordinates> subOrdData) {
				// A stale result returns early and leaves the dialog to the newer load.
				if (id != loadId)
					return;
				// Only a load that is still current clears the dialog and builds the list.
				requestCompleted = true;
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				
				processList(data,subOrdData);
				
				
			}

			@Override
			public void onRequestFailed(String message) {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				showToast(message);
			}
		};
		empService.getMySubordinates(true,listener);
		
	}

	public class Adapter extends BaseAdapter {

		private LayoutInflater inflater;

		public Adapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return employeeList.size();
		}

		@Override
		public Object getItem(int position) {
			return employeeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeamSubordinates emp = (TeamSubordinates) getItem(position);
			if (convertView == null)
				convertView = inflater.inflate(R.layout.employee_item, parent,
						false);
			// ViewHolderMap caches the row's child views, so recycled rows skip repeated lookups.
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.textEmpName).setText(
					emp.employee.getEmployeeName());
			TextView textStatus=viewHolderMap.getTextView(R.id.textEmpCode);
			textStatus.setText(emp.status);
			textStatus.setTextColor(emp.color);
			// Rows use striped backgrounds. Both branches set a color because a recycled
			// convertView keeps the background of its previous position.
			if (position % 2 == 0)
				convertView.setBackgroundColor(0xffd9f7f7);
			else
				convertView.setBackgroundColor(0xffffffff);

			return convertView;
		}

	}

	@Override
	public void onRequestFailed(String message) {
		// Reached only through the id-checked listener in loadSubOrdData, so failures from stale
		// loads do not arrive here.
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		showToast(message);
	}

	public void processList(List<SubordinatesAggregateData> data,List<MySubordinates> subOrdData) {
		
		employeeList.clear();
		for(MySubordinates employee:subOrdData){
			TeamSubordinates itSubordinates=new TeamSubordinates();
			itSubordinates.employee=employee;
			
			// A linear scan per subordinate where the first matching id wins. Subordinates with no
			// match keep null data and later show No Shift.
			for(SubordinatesAggregateData d:data){
				if(employee.getEmployeeId() == d.getEmployeeId()){
					itSubordinates.data=d;
					break;
				}
			}
			
			detailEmployeeStatus(itSubordinates);
			employeeList.add(itSubordinates);
		}

		// Sorts ascending by order: effective hours 1, single punch 2, absent 3, leave 4, no shift
		// 5, unswipe 6. Collections.sort is stable, so equal orders keep the subordinate list
		// order.
		Collections.sort(employeeList,new Comparator<TeamSubordinates>() {

			@Override
			public int compare(TeamSubordinates lhs, TeamSubordinates rhs) {
				return lhs.order-rhs.order;
			}
		});

		
		adapter.notifyDataSetChanged();		
	}

	/**
	 * The checks run in sequence and the first match wins. For example, data with both leave flags
	 * set shows Leave even if it is also marked unswiped. If no rule matches (punches present, not
	 * single, effective hours null), status stays null, color stays 0 and order stays 0, so that
	 * row sorts first.
	 */
	public void detailEmployeeStatus(TeamSubordinates detail)
	{
		SubordinatesAggregateData employeeDetail=detail.data;
		
		if(employeeDetail==null){
			detail.status= NO_SHIFT;
			detail.order=5;
			detail.color=-14787908;
			return;
		}
		
		
		if(employeeDetail.isHasLeaveFH()&&employeeDetail.isHasLeaveSH()){
			detail.status= LEAVE;
			detail.order=4;
			detail.color=-13571864;		
			return;
		}
		
		if(employeeDetail.getIsUnSwipe()){
			detail.status= UN_SWIPE;
			detail.order=6;
			detail.color=-13530684;
			return;
		}
		
		// A shift counts as missing only when both start and end are null.
		if(employeeDetail.getShiftStart()==null&&employeeDetail.getShiftEnd()==null){
			detail.status= NO_SHIFT;
			detail.order=5;
			detail.color=-14787908;
			return;
		}
		
		if(employeeDetail.getFirstInPunch()==null&&employeeDetail.getLastOutPunch()==null){
			detail.status= ABSENT;
			detail.order=3;
			detail.color=-6736948;
			return;
		}
		
		// An odd last punch is treated the same as a single punch.
		if(employeeDetail.isSinglePunch()||employeeDetail.getLastOddPunch()!=null){
			detail.status= SINGLE_PUNCH;
			detail.order=2;
			detail.color=-10068643;
			return;
		}
		
		if(employeeDetail.getEffectiveHours()!=null){
			// The effective-hours value becomes the row's text through string concatenation.
			detail.status= employeeDetail.getEffectiveHours()+"";
			detail.order=1;
			detail.color=-15120067;
			return;
		}
	}

	@Override
	public void onDateChanged(Date date) {
		employeeList.clear();
		loadSubOrdData(date);
		
	}
}
