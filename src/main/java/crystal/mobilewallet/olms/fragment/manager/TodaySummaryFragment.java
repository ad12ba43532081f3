/*
 * Shows a manager today's attendance for each subordinate as a sorted, colour-coded list with
 * present and absent totals. onActivityCreated binds the views and adapter, then loadSubOrdData
 * asks EmployeeService for the subordinates; onRequestCompleted then fetches today's aggregate
 * data, and processList joins the two by employee id, derives each row's status and order, sorts,
 * counts and refreshes the list. The refresh menu item runs a ManualSync over two sync tasks and
 * reloads on success. The callbacks share the list and a single progressDialog. Tapping a row
 * hides this screen's layouts and opens that employee's history.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.Helper;
import crystal.mobilewallet.util.LegendAdapter;
import crystal.util.Constants;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TodaySummaryFragment extends Fragment implements IRequestListener<List<MySubordinates>>, AdapterView.OnItemClickListener {

	private ListView sublist;
	private View view;
	/**
	 * Backing store the adapter reads directly; it is never reassigned, only cleared and refilled,
	 * so the adapter always sees the same instance.
	 */
	private List<EmployeeDetail> list = new ArrayList<EmployeeDetail>();
	private EmployeeService service;
	private AggregateDataService aggrService;
	/**
	 * One dialog shared by refresh and load; null means none is showing. Every completion or
	 * failure path dismisses and nulls it, so the next step can open its own.
	 */
	private ProgressDialog progressDialog;
	private Adapter adapter;
	private TextView textLastSync;
	private TextView textPresent;
	private TextView textAbsent;
	private View layoutEmployeeList;
	private View layoutAttendance;
	
	/**
	 * The services are built from the activity here, and setHasOptionsMenu is needed for
	 * onCreateOptionsMenu to be called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new EmployeeService(getActivity());
		aggrService = new AggregateDataService(getActivity());
		setHasOptionsMenu(true);
	}

	/**
	 * The root is kept because setupViews looks up its children later, in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.today_summary_layout, container, false);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Both ids are checked on their own, and super's result is returned, so neither action reports
	 * the item as consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) 
			onRefershClicked();
		if (item.getItemId() == R.id.action_help) 
			showLegends();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * These colours match the ones the adapter applies per order value and the font colours in
	 * dual-shift status HTML, so the legend explains the list.
	 */
	public void showLegends()
	{
		LegendAdapter.LegendItem No_shift = new LegendAdapter.LegendItem( 0XFF1E5ABC, "No shift");
		LegendAdapter.LegendItem Unswipe = new LegendAdapter.LegendItem( 0XFF3189C4, "Unswipe");
		LegendAdapter.LegendItem weekOff = new LegendAdapter.LegendItem( 0XFF6DCFED, "Week Off");
		LegendAdapter.LegendItem present = new LegendAdapter.LegendItem( 0XFF239913, "Present");
		LegendAdapter.LegendItem Leave = new LegendAdapter.LegendItem( 0XFF30E8E8, "Leave - F,FH,SH/ Holiday");
		LegendAdapter.LegendItem Late = new LegendAdapter.LegendItem( 0XFF665D5D, "Late");
		LegendAdapter.LegendItem Deviation = new LegendAdapter.LegendItem( 0XFFf22b2b, "No punch ");
		
		new LegendAdapter().showLegend(getActivity(), Deviation, Late,No_shift, Unswipe, Leave,weekOff, present);
	}
	
	/**
	 * On success the dialog is closed, the list is reloaded and the last-sync label updated; on
	 * failure only a toast is shown and the current list stays.
	 */
	private void onRefershClicked() {
		Context context = getActivity().getApplicationContext();
	
		ManualSync sync = new ManualSync(getActivity()) {
			@Override
			protected void syncFailed() {
				if ( progressDialog != null ) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				showToast("Unable to refresh");
			}
			
			@Override
			protected void syncCompleted() {
				if ( progressDialog != null ) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				loadSubOrdData();
				fillLastSync();
			}
		};
		List<SyncTask> taskList = new ArrayList<SyncTask>();
		taskList.add(service.getSubordinateSyncHelper().getSyncTask(context, sync, false));
		taskList.add(aggrService.getSubAggregateSyncHelper(-1).getSyncTask(context, sync, false));
		// An already open dialog is reused, so a refresh started during a load does not stack a
		// second dialog.
		if ( progressDialog == null ) {
			progressDialog = ProgressDialog.show(getActivity(), null, "Refreshing...", true, true);
		}
		sync.start(taskList);
	}

	/**
	 * A null date means the subordinates were never synced, so a placeholder string is shown
	 * instead of a formatted time.
	 */
	private void fillLastSync() {
		Date lastSync = service.getSubordinatesLastSync();
		if ( lastSync == null ) {
			textLastSync.setText(R.string.not_yet_synced);
		}else{
			textLastSync.setText(Helper.formatLastSync(lastSync));
		}
	}
	
	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs the view from onCreateView, so it runs from onActivityCreated; the employee list
	 * layout is made visible again because setEmployee hides it.
	 */
	private void setupViews() {
		layoutEmployeeList = view.findViewById(R.id.layoutEmployeeList);
		layoutAttendance = view.findViewById(R.id.layoutAttendance);

		sublist = (ListView)view.findViewById(R.id.teamList);
		textLastSync = (TextView)view.findViewById(R.id.textLastSync);
		textPresent = (TextView)view.findViewById(R.id.textPresent);
		textAbsent = (TextView)view.findViewById(R.id.textAbsent);
		layoutEmployeeList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Order matters: setupViews binds sublist before setUpAdapter uses it, and the adapter must
	 * exist before loadSubOrdData calls notifyDataSetChanged.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
		fillLastSync();
		setUpAdapter();
		loadSubOrdData();
	}

	/**
	 * A row counts as present only if it has aggregate data and any of first-in punch, on-duty or
	 * permission is set; every other row is absent. Example: 5 rows, 2 with a first punch, 1 with
	 * only on-duty, 1 on leave with no punch and 1 with no data gives present 3, absent 2.
	 */
	private void setAttendance() {
		int present = 0;
		int totalPerson = list.size();
		
		for (EmployeeDetail detail : list) {
			if(detail.data != null){
				if(detail.data.getFirstInPunch() != null  || detail.data.getOnDuty() != null || detail.data.getPermission() != null)
					++present;
			}
		}
		int absent = totalPerson - present ;
		textPresent.setText(String.valueOf(present));
		textAbsent.setText(String.valueOf(absent));
	}

	private void setUpAdapter() {
		adapter = new Adapter();
		sublist.setAdapter(adapter);
		sublist.setOnItemClickListener(this);
	}

	/**
	 * Both layouts are hidden before the history fragment is shown, with the title to return to.
	 */
	public void setEmployee(EmployeeDetail employeeDetail) {
		MySubordinates employee = employeeDetail.employee;
		layoutEmployeeList.setVisibility(View.GONE);
		layoutAttendance.setVisibility(View.GONE);
		
		((BaseActivity) getActivity()).showFragment(SubordinateHistoryFragment.createFragment(employee, "Today's Summary"), true);
	}
	

	/**
	 * Clearing and notifying first removes stale rows while loading. If the fragment is detached
	 * (null activity) nothing is requested and the list stays empty.
	 */
	public void loadSubOrdData() {
		list.clear();
		adapter.notifyDataSetChanged();
		
		FragmentActivity activity = getActivity();
		if ( activity != null ) {
			if ( progressDialog == null ) {
				progressDialog =  ProgressDialog.show(activity, null, "Loading...", true, true);
			}
			// Applied to both a new and a reused dialog.
			progressDialog.setCanceledOnTouchOutside(true);
			service.getMySubordinates(false, this);
			
		}
	}

	/**
	 * Second stage of the load: the employees are captured for the inner listener, and the dialog
	 * opened by loadSubOrdData stays up until the aggregate request ends.
	 */
	@Override
	public void onRequestCompleted(final List<MySubordinates> employees) {
		IRequestListener<List<SubordinatesAggregateData>> listener = new IRequestListener<List<SubordinatesAggregateData>>() {
			@Override
			public void onRequestCompleted(
					List<SubordinatesAggregateData> data) {
				if ( progressDialog != null ) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				processList(employees, data);
			}
			
			@Override
			public void onRequestFailed(String message) {
				if ( progressDialog != null ) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				showToast(message);
			}
		};
		aggrService.getTodaySubordinatesAggregateList(listener);
	}
	
	/**
	 * Each employee is matched by a linear scan over the aggregate list, and the first match wins;
	 * an employee with no match keeps null data and becomes "No Shift", order 11. Sorting by order
	 * puts No Punch (0) first, then Late (1), the leaves (3 to 5), Holiday, Week Off, Unswipe,
	 * Present (10), No Shift (11) and dual-shift rows (999) last; Collections.sort is stable, so
	 * equal orders keep the service's order.
	 */
	protected void processList(List<MySubordinates> employees,
			List<SubordinatesAggregateData> data) {
		list.clear();
		for (MySubordinates employee : employees) {
			EmployeeDetail detail = new EmployeeDetail();
			detail.employee = employee;
			for (SubordinatesAggregateData d : data) {
				if ( employee.getEmployeeId() == (d.getEmployeeId()) ) {
					detail.data = d;
					break;
				}
			}
			detailEmployeeStatus(detail);
			list.add(detail);
		}
		Collections.sort(list, new Comparator<EmployeeDetail>() {
			@Override
			public int compare(EmployeeDetail lhs, EmployeeDetail rhs) {
				// Orders lie between 0 and 999, so the subtraction cannot overflow.
				return lhs.order - rhs.order;
			}
		});
		setAttendance();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets status text and order; the order serves both as the sort key and as the adapter's
	 * colour selector. In the single-shift branch the first matching rule wins, so leave checks
	 * take precedence over unswipe, week off and holiday.
	 */
	public void detailEmployeeStatus(EmployeeDetail detail) {
		SubordinatesAggregateData employeeDetail = detail.data;
		if(employeeDetail == null) {
			detail.status = "No Shift";
			detail.order = 11;
		}else{
			if(employeeDetail.isDualShift() == false) {
				if(employeeDetail.isHasLeaveFH() && employeeDetail.isHasLeaveSH()) {
					if(employeeDetail.getFirstInPunch() != null){
						detail.status = "Full Day Leave | Present";
					}else{
						detail.status = "Full Day Leave";
					}
					detail.order = 4;
				}else if(employeeDetail.isHasLeaveFH() && employeeDetail.isHasLeaveSH() == false) {
					if(employeeDetail.getFirstInPunch() == null){
						detail.status = "First Half Leave | No Punch";
					}else{
						detail.status = "First Half Leave";
					}
					detail.order = 3;
				}else if(employeeDetail.isHasLeaveFH() == false && employeeDetail.isHasLeaveSH()) {
					if(employeeDetail.getFirstInPunch() == null){
						detail.status = "Second Half Leave | No Punch";
					}else{
						detail.status = "Second Half Leave";
					}
					detail.order = 5;
				}else if(employeeDetail.getIsUnSwipe()) {
					detail.status = "Unswipe";
					detail.order = 9;
				}else if(employeeDetail.getIsWeekOff()) {
					detail.status = "Week Off";
					detail.order = 8;
				}else if(employeeDetail.getIsHoliday()) {
					detail.status = "Holiday";
					detail.order = 7;
				}else if((employeeDetail.getShiftStart() == null) && (employeeDetail.getShiftEnd() == null)) {
					detail.status = "No Shift";
					detail.order = 11;
				}else {
					if(employeeDetail.getFirstInPunch() == null) {
						if(employeeDetail.getOnDuty() != null){
							detail.status = "No Punch | OnDuty";
						}else if(employeeDetail.getPermission() != null){
							detail.status = "No Punch | Permission";
						}else{
							detail.status = "No Punch";
						}
						detail.order = 0;
					}else {
						if(employeeDetail.getLate() != null){
							detail.status = "Late by " + Constants.HH_MM_24_HOURS.format(employeeDetail.getLate());
							detail.order = 1;
						}else{
							detail.status = "Present";
							detail.order = 10;
						}
					}
				}
			}else {
				// Dual shift: status is HTML with a coloured part per half
				String FHText = "";
				// Stays empty when a whole-day condition below matches, so only FHText is shown
				// for that row.
				String SHText = "";
				if (employeeDetail.isHasLeaveFH() && employeeDetail.isHasLeaveSH()) {
					FHText = "<font color=\"#30e8e8\">Full Day Leave</font></font>";
				} else if (employeeDetail.getIsUnSwipe()) {
					FHText = "<font color=\"#3189c4\">Unswipe</font>";
				} else if (employeeDetail.getIsWeekOff()) {
					FHText = "<font color=\"#6dcfed\">Week Off</font>";
				} else if (employeeDetail.getIsHoliday()) {
					FHText = "<font color=\"#30e8e8\">Holiday</font>";
				} else if ((employeeDetail.getShiftStart() == null) && (employeeDetail.getShiftEnd() == null)) {
					FHText = "<font color=\"#1e5abc\">No Shift</font>";
				} else {
					// Each half is judged on its own leave flag, punch-in and late value. Example:
					// first half punched on time and second half on leave with no punch gives
					// "Present | Leave", each in its own font colour.
					if (employeeDetail.isHasLeaveFH()) {
						if (employeeDetail.getFHPunchIn() != null) {
							FHText = "<font color=\"#30e8e8\">Leave (Present)</font>";
						} else {
							FHText = "<font color=\"#30e8e8\">Leave</font>";
						}
					} else {

						if (employeeDetail.getFHPunchIn() == null) {
							FHText = "<font color=\"#f22b2b\">No Punch</font>";
						} else if (employeeDetail
								.getFHLate() != null) {
							FHText = "<font color=\"#665d5d\">Late by " + Constants.HH_MM_24_HOURS.format(employeeDetail.getFHLate()) + "</font>";
						} else {
							FHText = "<font color=\"#239913\">Present</font>";
						}
					}
					if (employeeDetail.isHasLeaveSH()) {
						if (employeeDetail.getSHPunchIn() != null) {
							SHText = "<font color=\"#30e8e8\">Leave (Present)</font>";
						} else {
							SHText = "<font color=\"#30e8e8\">Leave</font>";
						}
					} else {

						if (employeeDetail
								.getSHPunchIn() == null) {
							SHText = "<font color=\"#f22b2b\">No Punch</font>";
						} else if (employeeDetail
								.getSHLate() != null) {
							SHText = "<font color=\"#665d5d\">Late by " + Constants.HH_MM_24_HOURS.format(employeeDetail.getSHLate()) + "</font>";
						} else {
							SHText = "<font color=\"#239913\">Present</font>";
						}
					}
				}
				// A non-empty SHText means both halves were evaluated, so they are joined with a
				// separator.
				if (SHText.length() > 0) {
					detail.status = FHText + " | " + SHText;
				} else {
					detail.status = FHText;
				}
				// 999 sorts these rows last and tells the adapter to render the status as HTML
				// instead of setting one text colour.
				detail.order	= 999;
			}
		}
	}
	
	/**
	 * Failure of the subordinate request: the list stays empty because loadSubOrdData already
	 * cleared it.
	 */
	@Override
	public void onRequestFailed(String message) {
		if ( progressDialog != null ) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		showToast(message);
	}
	
	/**
	 * Reads the outer list directly; its inflater comes from the activity when the adapter is
	 * built, so it is only created once attached, in onActivityCreated.
	 */
	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater  = LayoutInflater.from(getActivity());
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if ( convertView == null ) {
				convertView = inflater.inflate(R.layout.employee_item, parent, false);
			}
			
			EmployeeDetail dataDetails = (EmployeeDetail)getItem(position);
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			
			MySubordinates SubOrd = dataDetails.employee;
			
			((TextView)viewHolderMap.getTextView(R.id.textEmpName)).setText(SubOrd.getEmployeeName());

			String SubOrdStatus = dataDetails.status;

			viewHolderMap.getTextView(R.id.textEmpCode).setText(SubOrdStatus);
			
			TextView setStatusTextColor = viewHolderMap.getTextView(R.id.textEmpCode);
			
			// Every order value set by detailEmployeeStatus has a branch here; orders 3, 4, 5 and
			// 7 share the leave and holiday colour, and 999 replaces the plain text with parsed
			// HTML so each half keeps its own colour.
			int dataOrder = dataDetails.order; 
			if(dataOrder == 0) {
				setStatusTextColor.setTextColor(0XFFf22b2b);
			}else if(dataOrder == 1) {
				setStatusTextColor.setTextColor(0XFF665D5D);
			}else if(dataOrder == 3) {
				setStatusTextColor.setTextColor(0XFF30E8E8);
			}else if(dataOrder == 4) {
				setStatusTextColor.setTextColor(0XFF30E8E8);
			}else if(dataOrder == 5) {
				setStatusTextColor.setTextColor(0XFF30E8E8);
			}else if(dataOrder == 7) {
				setStatusTextColor.setTextColor(0XFF30E8E8);
			}else if(dataOrder == 8) {
				setStatusTextColor.setTextColor(0XFF6DCFED);
			}else if(dataOrder == 9) {
				setStatusTextColor.setTextColor(0XFF3189C4);
			}else if(dataOrder == 10) {
				setStatusTextColor.setTextColor(0XFF239913);
			}else if(dataOrder == 11) {
				setStatusTextColor.setTextColor(0XFF1E5ABC);
			}else if(dataOrder == 999) {
				setStatusTextColor.setText(Html.fromHtml(SubOrdStatus));
			}
			
			// Alternating stripes: even positions are white, odd positions tinted.
			if ( position % 2 == 0 ) {
				convertView.setBackgroundColor(Color.WHITE);
			}else{
				convertView.setBackgroundColor(0XFFF2FCF8);
			}
			return convertView;
		}	
	}
	
	/**
	 * One list row: data is null when no aggregate record matched, and status and order are filled
	 * by detailEmployeeStatus.
	 */
	public class EmployeeDetail {
		public MySubordinates employee;
		public SubordinatesAggregateData data;
		public String status;
		public int order;
	}

	/**
	 * getItemAtPosition goes through the adapter's getItem, so this is the EmployeeDetail in the
	 * sorted list at that position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EmployeeDetail SelectedEmployee = (EmployeeDetail) parent.getItemAtPosition(position);
		setEmployee(SelectedEmployee);
	}
}
