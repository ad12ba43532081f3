/*
 * Shows overtime entries on a month calendar, either for the signed-in user or for one employee
 * chosen through the arguments. Each time the calendar pages, onPageChange asks OverTimeService
 * for the visible range. Results arrive in onRequestCompleted and are stored in the calendar's
 * per-date cache, which the draw callbacks and the date-click popup then read. The refresh menu
 * item runs a ManualSync, then empties that cache and updates the last-sync label. Loading,
 * refreshing and the request callbacks share the progressDialog field, and each finishing path
 * dismisses it and sets it to null.
 */
package crystal.mobilewallet.olms.fragment.mine;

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
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.IOverTime;
import crystal.mobilewallet.olms.beans.MyOverTime;
import crystal.mobilewallet.olms.service.OverTimeService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.AlertDialogBuilder;
import crystal.mobilewallet.util.Helper;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.DialogHelper;
import crystal.views.CalendarView;
import crystal.views.OnCalendarDrawListener;
import crystal.views.OnDayListener;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyOverTimeFragment extends Fragment implements OnDayListener, OnCalendarDrawListener,
										CalendarView.OnPageChangeListener, IRequestListener<List<IOverTime>>{
	
	protected OverTimeService service;
	
	public ProgressDialog progressDialog;
	
	public CalendarView calendarView;
	
	public TextView textLastSync;
	
	protected Drawable background;
	private TextPaint mTextPaint;
	private float oneDP;
	
	/**
	 * Reset to false before each range request and set to true by either callback, so onPageChange
	 * can tell that a callback already ran before the request call returned and skip the dialog.
	 */
	public boolean requestCompleted;
	
	/**
	 * Left at -1 when no Id argument is given, which selects the signed-in user's data in
	 * onPageChange.
	 */
	private int employeeId = -1;
	
	private static final String ID = "Id";
	
	private static final String EMPLOYEE = "EmployeeName";
    private TextView textEmployee;
	public String empName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new OverTimeService(getActivity());
		
		// The employee id is read only when the Id key is present, otherwise the -1 default stays.
		if(getArguments()!=null) { 
			if(getArguments().containsKey(ID))
			{
				employeeId = getArguments().getInt(ID);
			}
		}
		// The name is read only when the Id key exists, so a bundle holding just EmployeeName
		// leaves empName null and the label hidden.
		if(getArguments()!=null) { 
			if(getArguments().containsKey(ID))
			{
				empName = getArguments().getString(EMPLOYEE);
			}
		}
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		menu.findItem(R.id.action_help).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if( item.getItemId() == R.id.action_refresh)
			onRefershClicked();
		
		// Refresh still falls through to super, so the value returned is whatever the superclass
		// reports.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Refreshes the data from the server
	 */
	private void onRefershClicked() {
		Context context = getActivity().getApplicationContext();
		ManualSync sync = new ManualSync(getActivity()) {
			@Override
			protected void syncFailed() {
				// The dialog is dismissed and the field cleared, so the next request creates a
				// fresh dialog.
				if(progressDialog!=null)
					progressDialog.dismiss();
				progressDialog = null;
				showToast("Unable to refresh");
			}
			@Override
			protected void syncCompleted() {
				if(progressDialog!=null)
					progressDialog.dismiss();
				progressDialog = null;
				// Emptying the cache stops dates from drawing entries from before the sync. The
				// cache is only filled again by the next page change.
				if(calendarView!=null)
					calendarView.clearCache();
				fillLastSync();
			}
		};
		List<SyncTask> taskList = new ArrayList<SyncTask>();
		taskList.add(service.getSyncHelper().getSyncTask(context, sync, false));
		// An existing dialog is reused rather than stacked. The last two arguments make it
		// indeterminate and cancelable.
		if(progressDialog==null)
		{
			progressDialog = ProgressDialog.show(getActivity(), null, "Refreshing...", true,true);
		}
		sync.start(taskList);
	}

	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
		calendarView = (CalendarView)view.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);
		background = getResources().getDrawable(R.drawable.event_selector);
		mTextPaint = new TextPaint();
		textRect = new Rect();
		// Pixels per dp for this screen. At density 2.0 it is 2.0, so the 5dp padding in
		// onPostDraw becomes 10 pixels.
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		showTextLastSync(view);
		textEmployee = (TextView)view.findViewById(R.id.textEmployee);
		// The employee label is only shown when a name was passed in.
		if(empName==null)
		{
			textEmployee.setVisibility(View.GONE);
		}else{
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		
		return view;
	}

	
	
	public void showTextLastSync(View view) {
		 textLastSync = (TextView)view.findViewById(R.id.textLastSync);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, which set textLastSync. fillLastSync would fail if that field
		// were still null.
		fillLastSync();
	}
	
	private void fillLastSync()
	{
		Date lastSync = service.getLastSync();
		if(lastSync==null)
		{
			textLastSync.setText(R.string.not_yet_synced);
		}else{
			textLastSync.setText(Helper.formatLastSync(lastSync));
		}
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable dateDrawable, Date date) {
		boolean isWorkingDay = false;
		IOverTime ovrTme = (IOverTime) calendarView.getCache(date);
		if(ovrTme !=null && ovrTme.getEntryDate()!=null)
		{
			isWorkingDay = true;
			background.setState(dateDrawable.getState());
			background.setBounds(dateDrawable.getBounds());
			background.draw(canvas);
		}
		return isWorkingDay;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable dateDrawable, Date date) {
		// nothing here
	}

	
	private Rect textRect;
	@Override
	public void onPostDraw(Canvas canvas, Drawable dateDrawable, Date date) {
		// Writes the overtime hours in the top-right corner of the cell. For a cell with right=200
		// and top=100, padding 10 and text 40x12, x = 200-10-40 = 150 and y = 100+10+12 = 122.
		// Because y is the text baseline, the text sits about 10 pixels below the top.
		IOverTime ovrTme = (IOverTime) calendarView.getCache(date);
		if(ovrTme !=null && ovrTme.getEntryDate()!=null)
		{
			int padding = (int)(5*oneDP);
			// When the entry has no hours the string stays empty and nothing is drawn.
			String OvrTimeHr = "";
			if(ovrTme.getHours()!=null)
			{
			 OvrTimeHr = Constants.HH_MM_24_HOURS.format(ovrTme.getHours());
			}
			Rect bounds = dateDrawable.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
			mTextPaint.setColor(Color.BLACK);
			if(OvrTimeHr.length()>0)
			{
				mTextPaint.getTextBounds(OvrTimeHr, 0, OvrTimeHr.length(), textRect);
				int x = bounds.right-padding-textRect.width();
				int y = bounds.top+padding+textRect.height();
				canvas.drawText(OvrTimeHr, x, y, mTextPaint);
			}
		}
		
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable dateDrawable, Date date,
			TextPaint datePaint, int x, int y) {
		return false;
	}

	@Override
	@Deprecated
	public CalendarView.State getEventState(Date date) {
		return null;
	}

	@Override
	public void onDateClicked(Date date) {
		// Only the entry itself is null-checked. Its start and end times are formatted as they
		// are.
		final IOverTime ovrTme =(IOverTime)calendarView.getCache(date);
		if(ovrTme !=null)
		{
			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			builder.setTitle(Constants.MMM_DD_YYYY.format(date));
			View view = builder.getLayoutInflater().inflate(R.layout.my_overtime_popup, null, false);
			TextView OvrStrt= (TextView)view.findViewById(R.id.textOvrTmeStartTime);
			TextView OvrEnd = (TextView)view.findViewById(R.id.textOvrTmeEndTime);
			OvrStrt.setText(Constants.HH_MM_12_HOURS.format(ovrTme.getStartDateTime()));
			OvrEnd.setText(Constants.HH_MM_12_HOURS.format(ovrTme.getEndDateTime()));
			builder.setView(view);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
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
		// Returns -1 for every date. Event counts are switched off with setShowEventCount(false)
		// in onCreateView.
		return -1;
	}

	@Override
	public void onPageChange(Calendar calendar) {
		// Pages whose start time is later than today's date send no request.
		if(!calendar.getTime().after(DateTimeHelper.getTodayDate()))
		{
			// The range end is taken from the passed calendar, not from fromDate, and this mutates
			// that calendar. Adding 42 days (six 7-day weeks) and subtracting one second turns a
			// page starting at midnight of day D into an end of 23:59:59 on day D+41.
			Date fromDate = MyOverTime.getFromDate(calendar);
			calendar.add(Calendar.DAY_OF_MONTH, 42);
			calendar.add(Calendar.SECOND, -1);
			Date toDate = calendar.getTime();
			
			requestCompleted = false;
			if(employeeId==-1){
				// The Loading dialog appears only when the service returns true and no callback
				// has yet set requestCompleted.
				if(service.getMyDataInRange(fromDate, toDate, this) && !requestCompleted)
				{
					if(progressDialog==null)
					{
						progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true,true);
					}
					progressDialog.setCanceledOnTouchOutside(true);
				}
			}else{
				if(service.getDataInRange(employeeId,fromDate, toDate, this) && !requestCompleted)
				{
					if(progressDialog==null)
					{
						progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true,true);
					}
					progressDialog.setCanceledOnTouchOutside(true);
				}
			}
		}
		
	}
	
	@Override
	public void onRequestCompleted(List<IOverTime> data) {
		// Each entry is cached under its entry date. invalidate() redraws the calendar so
		// onPreDraw and onPostDraw pick up the new entries.
		requestCompleted = true;
		if(progressDialog!=null)
			progressDialog.dismiss();
		progressDialog = null;
		for (IOverTime d : data) {
			calendarView.putCache(d.getEntryDate(), d);
		}
		calendarView.invalidate();
	}

	@Override
	public void onRequestFailed(String message) {
		// Also marks the request as finished, so a failure reported during the service call
		// prevents onPageChange from opening a dialog.
		requestCompleted = true;
		if(progressDialog!=null)
			progressDialog.dismiss();
		progressDialog = null;
		DialogHelper.showDialog(getActivity(), null, message);
	}
	
	/**
	 * Both values are always stored, so a fragment built here loads that employee's data unless -1
	 * is passed as Id.
	 */
	public static MyOverTimeFragment createFragment(int Id,String EmployeeName)
	{
		MyOverTimeFragment fragment = new MyOverTimeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ID, Id);
		bundle.putString(EMPLOYEE, EmployeeName);
		fragment.setArguments(bundle);
		return fragment;
	}
}
