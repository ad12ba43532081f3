/*
 * Shows permission-on-duty requests on a month calendar, either the user's own (employee id -1) or
 * one subordinate's, as chosen by the fragment arguments. Each page change asks the service for a
 * 42-day range, and the service answers through onRequestCompleted, which groups permission
 * entries by day into the calendar's cache and redraws. The calendar then calls back for each
 * cell: onPreDraw tints the cell by the status of the day's last entry, onPostDraw writes its
 * start and end times, and a tap lists all of that day's entries. One progressDialog field is
 * shared by loading, manual refresh and the request and sync callbacks, each of which dismisses
 * and clears it.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.EntryTypeEnum;
import crystal.mobilewallet.olms.beans.IPermissionOnDuty;
import crystal.mobilewallet.olms.beans.MyPermissionOnDuty;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.beans.SubordinatesPermissionOnDuty;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.Helper;
import crystal.mobilewallet.util.LegendAdapter;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.DialogHelper;
import crystal.util.ViewHolderMap;
import crystal.views.CalendarView;
import crystal.views.OnCalendarDrawListener;
import crystal.views.OnDayListener;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPermissionFragment extends Fragment implements OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener, IRequestListener<List<IPermissionOnDuty>>{
	/**
	 * Id of the employee whose permission data will be viewed.
	 */
	private static final String ID = "permissionOnDuty";
	/**
	 * Argument key for the displayed name. Whether a name is present decides whether the employee
	 * label shows.
	 */
	private static final String EMPLOYEE = "EmployeeName";
	
	public static final IPermissionOnDuty NULL_PERMISSION = new MyPermissionOnDuty();
	public ProgressDialog progressDialog;
	public CalendarView calendarView;
	protected Drawable background;
	protected Drawable backgroundRed;
	protected Drawable backgroundGreen;
	protected Drawable backgroundYellow;
	protected PermissionOnDutyService service;
	/**
	 * -1 selects the user's own data; any other value selects that subordinate's data in refresh,
	 * last-sync text and page loads.
	 */
	private int employeeId = -1;
	public String empName;

	private TextPaint mTextPaint;
	private Rect textRect;
	private float oneDP;
	private Drawable backgroundBlue;
	private TextView textEmployee;
	public TextView textLastSync;
	/**
	 * Set false just before a range request and true by either request callback, so onPageChange
	 * can tell whether the answer already arrived during the call.
	 */
	public boolean requestCompleted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		service = new PermissionOnDutyService(getActivity());
		
		// createFragment always puts both keys, so a name passed as null still passes containsKey,
		// getString gives null, and onCreateView hides the label.
		if (getArguments() != null && getArguments().containsKey(ID))
			employeeId = getArguments().getInt(ID);
		if (getArguments() != null && getArguments().containsKey(EMPLOYEE))
			empName = getArguments().getString(EMPLOYEE);
		
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both checks run independently, and the superclass result is returned in every case, even
		// for handled items.
		if (item.getItemId() == R.id.action_refresh)
			onRefershClicked();
		if (item.getItemId() == R.id.action_help)
			showLegends();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Inform what calendar colors refers to.
	 */
	public void showLegends() {
		// One entry per status that onPreDraw tints a cell for.
		LegendAdapter.LegendItem approved = new LegendAdapter.LegendItem(Color.rgb(0x04, 0x9E, 0x25), "Approved");
		LegendAdapter.LegendItem pending = new LegendAdapter.LegendItem(Color.rgb(0xEE, 0xF2, 0x04), "Pending");
		LegendAdapter.LegendItem rejected = new LegendAdapter.LegendItem(Color.rgb(0xF8, 0x3A, 0x3A), "Rejected");
		LegendAdapter.LegendItem forwarded = new LegendAdapter.LegendItem(Color.rgb(0x65, 0xC3, 0xF2), "Forwarded");
		new LegendAdapter().showLegend(getActivity(), approved, pending, rejected, forwarded);
	}
	
	private void onRefershClicked() {
		Context context = getActivity().getApplicationContext();
		// Both outcomes dismiss and null the shared dialog, so a later refresh or page load can
		// open a new one.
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
				// clear cache so that dataset is refreshed
				if (calendarView != null)
					calendarView.clearCache();
				
				fillLastSync();
			}
		};
		
		List<SyncTask> taskList = new ArrayList<SyncTask>();
		// Refreshes the same data set the calendar shows, matching the employeeId test in
		// fillLastSync and onPageChange.
		if (employeeId == -1)
			taskList.add(service.getMyPODSyncHelper().getSyncTask(context, sync, false));
		else 
			taskList.add(service.getSubordinatePODSyncHelper().getSyncTask(context, sync, false));
		
		
		// Reuses a dialog already open from a page load instead of stacking a second one; it is
		// opened before start so the sync callbacks find it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null, "Refreshing...", true, true);
		}
		sync.start(taskList);
	}
	
	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
		calendarView = (CalendarView)view.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		calendarView.setShowEventCount(false);// does not show the count
		calendarView.setOnPageChangeListener(this);
		
		backgroundGreen = getResources().getDrawable(R.drawable.leavereq_cell_greenbgrnd);
		backgroundYellow = getResources().getDrawable(R.drawable.leavereq_cell_yellowbgrnd);
		backgroundBlue = getResources().getDrawable(R.drawable.leavereq_cell_bluebgrnd);
		backgroundRed = getResources().getDrawable(R.drawable.leavereq_cell_redbgrnd);
		mTextPaint = new TextPaint();
		textRect = new Rect();
		// Pixels per density-independent pixel, e.g. 2.0 on a 2x screen, so the 5 dp text padding
		// in onPostDraw becomes 10 px.
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		
		showTextLastSync(view);
			
		textEmployee = (TextView) view.findViewById(R.id.textEmployee);
		if (empName == null) {
			textEmployee.setVisibility(View.GONE);
		} else {
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		return view;
	}
	
	public void showTextLastSync(View view) {
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has looked up textLastSync; fillLastSync does nothing while that
		// view is null.
		fillLastSync();
	}
	
	private void fillLastSync() {
		if (textLastSync != null) {
			Date lastSync;
			// Chooses own or subordinate sync time by employeeId, matching the data set shown.
			if (employeeId == -1) {
				lastSync = service.getMyPODLastSync();
				
				if (lastSync == null) {
					textLastSync.setText(R.string.not_yet_synced);
				}
				else {
					textLastSync.setText(Helper.formatLastSync(lastSync));
				} 
			}
			else {
				lastSync = service.getSubordinatePODLastSync();
				
				if (lastSync == null) 
					textLastSync.setText(R.string.not_yet_synced);
				else 
					textLastSync.setText(Helper.formatLastSync(lastSync));
			}
		}
		
	}
	

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable background, Date day) {
		
		boolean bProceed = false;
		// The cache holds the lists stored by onRequestCompleted, one per day, in the order the
		// service returned them.
		ArrayList<IPermissionOnDuty> permission = (ArrayList<IPermissionOnDuty>)calendarView.getCache(day);
		if (permission != null) {
			IPermissionOnDuty PermissionEntry = getLastrecord(permission);
			// The day's last entry alone decides the tint, e.g. a day holding an approved then a
			// pending entry draws yellow. The result is true for any permission entry with an
			// entry date, even when its status matches none of the four branches and nothing is
			// drawn.
			if(permission != null &&  PermissionEntry.getEntryDate() != null && PermissionEntry.getEntryType() == EntryTypeEnum.PERMISSION ){
				RequestStatusEnum statusEnum;
				statusEnum = PermissionEntry.getPermissionStatus(); 
				if (statusEnum == RequestStatusEnum.APPROVED) {
					showBackground(canvas, background, backgroundGreen);
				}
				else if (statusEnum == RequestStatusEnum.PENDING) {
					showBackground(canvas, background, backgroundYellow);
				}				
				else if (statusEnum == RequestStatusEnum.FORWARDED) {
					showBackground(canvas, background, backgroundBlue);
				}				
				else if (statusEnum == RequestStatusEnum.REJECTED) {
					showBackground(canvas, background, backgroundRed);
				}
				
				
				
				bProceed = true;
			}
		}
		return bProceed;
	}
	
	/**
	 * Expects a non-empty list; callers get it from the per-day cache.
	 */
	public IPermissionOnDuty getLastrecord(ArrayList<IPermissionOnDuty> permission) {
		return permission.get(permission.size() - 1);
	}

	public void showBackground(Canvas canvas, Drawable background, Drawable stateDrawable) {
		// Copying state and bounds from the cell's own background makes the status drawable cover
		// the same rectangle and follow its pressed or selected state.
		stateDrawable.setState(background.getState());
		stateDrawable.setBounds(background.getBounds());
		stateDrawable.draw(canvas);
	}
	
	@Override
	public void onDraw(Canvas canvas, Drawable background, Date day) {
	}
	
	@Override
	public void onPostDraw(Canvas canvas, Drawable background, Date day) {
	
		ArrayList<IPermissionOnDuty> permission = (ArrayList<IPermissionOnDuty>)calendarView.getCache(day);
		
		if(permission != null && permission.size() > 0 && getLastrecord(permission).getEntryType() == EntryTypeEnum.PERMISSION) {
		IPermissionOnDuty PermissionEntry = getLastrecord(permission);
		int padding = (int) (5 * oneDP);
		String perStartTime = "";
		String perEndTime = "";
		if ( PermissionEntry.getEntryType() == EntryTypeEnum.PERMISSION &&
			 PermissionEntry.getStartDateTime() != null &&
			 PermissionEntry.getEndDateTime() != null) {
				
				// Both times are shown only when both are set; otherwise the strings stay empty
				// and the length checks below skip drawing.
				perStartTime = Constants.HH_MM_12_HOURS.format(PermissionEntry.getStartDateTime());
				perEndTime = Constants.HH_MM_12_HOURS.format(PermissionEntry.getEndDateTime());
			
		}
		Rect bounds = background.getBounds();
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));

		RequestStatusEnum statusEnum;
		statusEnum = PermissionEntry.getPermissionStatus();
		
		// White text for the approved and rejected tints, black for pending, forwarded and any
		// other status.
		if(statusEnum == RequestStatusEnum.REJECTED ||
			statusEnum == RequestStatusEnum.APPROVED){
			mTextPaint.setColor(Color.WHITE);
			
		}else{
			mTextPaint.setColor(Color.BLACK);
		}
		
		//starttime coordinates from the upper right
		if (perStartTime.length() > 0) {
			mTextPaint.getTextBounds(perStartTime, 0, perStartTime.length(), textRect);
			// drawText takes the baseline, so adding the text height places the top-right label
			// inside the cell, e.g. right 200, padding 10, width 60 gives x 130.
			int x = bounds.right - padding - textRect.width();
			int y = bounds.top + padding + textRect.height();
			canvas.drawText(perStartTime, x, y, mTextPaint);
		}
		//Endtime coordinates  from the Bottom right
		if (perEndTime.length() > 0) {
			mTextPaint.getTextBounds(perEndTime, 0, perEndTime.length(), textRect);
			int x = bounds.right - padding - textRect.width();
			// The end time's baseline sits one padding above the cell's bottom edge, right-aligned
			// like the start time.
			int y = bounds.bottom - padding;
			canvas.drawText(perEndTime, x, y, mTextPaint);
		}
	  }
	}
	
	
	@Override
	public boolean onDrawDate(Canvas canvas, Drawable background, Date day, TextPaint datePaint, int textX, int textY) {
		// Intentionally empty
		return false;
	}
	
	@Override
	@Deprecated
	public CalendarView.State getEventState(Date date) {
		return CalendarView.State.NO_EVENT;
	}
	
	@Override
	public void onDateClicked(Date date) {
		ArrayList<IPermissionOnDuty> permission = (ArrayList<IPermissionOnDuty>)calendarView.getCache(date);
		
		if(permission != null && permission.size() > 0 && getLastrecord(permission).getEntryType() == EntryTypeEnum.PERMISSION) {
			// Lists every cached entry of the tapped day, not only the last one that set the cell
			// colour.
			Adapter adapter = new Adapter(permission);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(Constants.MMM_DD_YYYY.format(date));
			// A null listener means tapping a row does nothing; only OK or cancelling closes the
			// dialog.
			builder.setAdapter(adapter, null);
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			builder.show();
		}
	}
	
	@Override
	public int getEventCount(Date date) {
		return -1;
	}
	
	@Override
	public void onPageChange(Calendar calendar) {
		// Pages starting after today load nothing, so their cells keep whatever the cache already
		// holds.
		if (!calendar.getTime().after(DateTimeHelper.getTodayDate())) {
			// don't load future dates
		
			boolean req = false;
			
			if (employeeId == -1) {
				// from must be read before the adds below, which move calendar itself forward.
				Date from = MyPermissionOnDuty.getFromDate(calendar);
				// add 42 days (6 weeks) to show 6 weeks in CalendarView
				calendar.add(Calendar.DAY_OF_MONTH, 42);
				// Ending one second before the 42nd day is complete keeps the range inside six
				// whole weeks, e.g. a start of 00:00 on day D ends at 23:59:59 on day D+41.
				calendar.add(Calendar.SECOND, -1);
				Date to = calendar.getTime();
				requestCompleted = false;
				req = service.getMyDataInRange(from, to, 1, this);
				// If the service answered during the call, requestCompleted is already true and no
				// dialog is shown that nothing would dismiss.
				if (req && !requestCompleted) {
					if (progressDialog == null)
						progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
					progressDialog.setCanceledOnTouchOutside(true);
				}
			} else {
				Date from = SubordinatesPermissionOnDuty.getFromDate(calendar);
				// add 42 days (6 weeks) to show 6 weeks in CalendarView
				calendar.add(Calendar.DAY_OF_MONTH, 42);
				calendar.add(Calendar.SECOND, -1);
				Date to = calendar.getTime();
				requestCompleted = false;
				req = service.getSubordinatePODDataInRange(employeeId, from, to, this);
				if (req && !requestCompleted) {
					if (progressDialog == null)
						progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
					progressDialog.setCanceledOnTouchOutside(true);
				}
			}
		}
	}
	
	/**
	 * Feeds the day dialog; each row shows start, end, status, hours and remarks of one entry.
	 */
	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<IPermissionOnDuty> permission;
		
		public Adapter(ArrayList<IPermissionOnDuty> permssn) {
			this.permission = permssn;
			inflater = LayoutInflater.from(getActivity());
		}
		
		@Override
		public int getCount() {
			return permission.size();
		}
		
		@Override
		public Object getItem(int position) {
			return permission.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IPermissionOnDuty perm = permission.get(position);
			if (convertView == null)
				convertView = inflater.inflate(R.layout.permission_list_item, parent, false);
			// Looks up the row's child views through ViewHolderMap, keyed on the recycled
			// convertView.
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.textonPrmStartTime).setText(perm.getStartDateTime() != null ? Constants.HH_MM_12_HOURS.format(perm.getStartDateTime()) : "");
			viewHolderMap.getTextView(R.id.textPrmEndTime).setText(perm.getEndDateTime() != null ? Constants.HH_MM_12_HOURS.format(perm.getEndDateTime()) : "");
			viewHolderMap.getTextView(R.id.textStatus).setText(perm.getPermissionStatus().toString());
			viewHolderMap.getTextView(R.id.textHours).setText(perm.getHour().toString());
			// The remarks block is hidden for null or empty remarks so rows without remarks stay
			// compact.
			if (perm.getRemarks() != null && perm.getRemarks().length() > 0) {
				viewHolderMap.getTextView(R.id.textRemarks).setText(perm.getRemarks().toString());
				viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
			} else
				viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.GONE);
			
			// Alternates row colours, with the first row using the even colour.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			} else {
				convertView.setBackgroundColor((getResources().getColor(R.color.odd_list_color)));
			}
			
			return convertView;
		}
	}
	
	public static MyPermissionFragment createFragment(int Id, String EmpName) {
		MyPermissionFragment fragment = new MyPermissionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ID, Id);
		bundle.putString(EMPLOYEE, EmpName);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onRequestCompleted(List<IPermissionOnDuty> data) {
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		
		// Show permission data on the calendar. 
		// Group the data by date using a HashMap.
		HashMap<Long, List<IPermissionOnDuty>> buckets = new HashMap<Long, List<IPermissionOnDuty>>();
		for (IPermissionOnDuty per : data) {
			if (per.getEntryType() == EntryTypeEnum.PERMISSION) {
				// Keying on the date part puts entries from 09:00 and 15:00 of one day into the
				// same bucket. Entries that are not permissions are left out of every bucket.
				Date date = DateTimeHelper.getDatePart(per.getEntryDate());
				List<IPermissionOnDuty> bucket = buckets.get(date.getTime());
				if (bucket == null) {
					bucket = new ArrayList<IPermissionOnDuty>();
					buckets.put(date.getTime(), bucket);
				}
				bucket.add(per);
			}
		}
		
		// Put the grouped data into the cache
		for (Map.Entry<Long, List<IPermissionOnDuty>> bucket : buckets.entrySet()) {
			// Only days that have entries get a cache put; days without entries in this answer are
			// left untouched.
			calendarView.putCache(new Date(bucket.getKey()), bucket.getValue());
		}
		// Forces a redraw so onPreDraw and onPostDraw read the new cache.
		calendarView.invalidate();
	}
	
	@Override
	public void onRequestFailed(String message) {
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		
		// The fragment may be detached by the time the request fails; the error dialog is skipped
		// then.
		if (getActivity() != null)
			DialogHelper.showDialog(getActivity(), null, message);
	}
}
