/*
 * Shows a month calendar of leave requests, either the user's own or, when an employee id argument
 * is given, one subordinate's. Turning to a page that does not start after today asks
 * LeaveRequestService for a 42-day range, and the async result is spread into per-day buckets in
 * the CalendarView cache. The draw callbacks then colour each cached day by the status of its last
 * request and print that request's leave short name, and tapping a day lists all of its requests
 * in a dialog. The refresh menu runs a ManualSync, then clears the cache and rewrites the
 * last-sync label. The sync and the range loads share one progress dialog field.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;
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
import crystal.mobilewallet.olms.beans.ILeaveRequest;
import crystal.mobilewallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.olms.service.LeaveRequestService;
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

public class MyLeaveFragment extends Fragment implements OnDayListener,
        OnCalendarDrawListener, CalendarView.OnPageChangeListener,
        IRequestListener<List<ILeaveRequest>> {

    /**
     * Looked up in onCreateView, so it stays null until the view exists, and fillLastSync checks
     * for that.
     */
    public TextView textLastSync;
    public CalendarView calendarView;
    /**
     * One dialog is shared by refresh and page loads; every callback dismisses it and sets it to
     * null so the next operation can create a fresh one.
     */
    public ProgressDialog progressDialog;
    /**
     * Reset just before a range request and set by both result callbacks, so a result delivered
     * during the request call is detected and no loading dialog is left open afterwards.
     */
    public boolean requestCompleted;
    private static final String ID = "LeaveId";
    private static final String EMPLOYEE = "EmployeeName";
    /**
     * -1 means "my own leave"; any other value, set only from the arguments, switches every query
     * and sync to the subordinate data set.
     */
    private int employeeId = -1;
    public String empName;
    protected Drawable backgroundGreen, backgroundYellow, background, backgroundRed;
    private Drawable backgroundBlue;
    protected TextPaint mTextPaint;
    protected float oneDP;
    protected Rect textRect;
    protected LeaveRequestService service;
    public TextView textEmployee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new LeaveRequestService(getActivity());
        getEmployeeId();
        getEmployeeName();
        setHasOptionsMenu(true);
    }

    public void getEmployeeName() {
        if (getArguments() != null && getArguments().containsKey(EMPLOYEE)) {
            empName = getArguments().getString(EMPLOYEE);
        }
    }

    public void getEmployeeId() {
        if (getArguments() != null && getArguments().containsKey(ID)) {
            employeeId = getArguments().getInt(ID);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_refresh) {
            onRefershClicked();
        }
        if (item.getItemId() == R.id.action_help) {
            showLegends();
        }

        return super.onOptionsItemSelected(item);
    }

    public void showLegends() {
        LegendAdapter.LegendItem legend1 = new LegendAdapter.LegendItem(0xFF049E25, "Approved");
        LegendAdapter.LegendItem legend2 = new LegendAdapter.LegendItem(0xFFEEF204, "Pending");
        LegendAdapter.LegendItem legend3 = new LegendAdapter.LegendItem(0xFFF83A3A, "Rejected");
        LegendAdapter.LegendItem legend4 = new LegendAdapter.LegendItem(0xFF65C3F2, "Forwarded");
        new LegendAdapter().showLegend(getActivity(), legend1, legend2, legend3, legend4);
    }

    /**
     * The sync task is built with the application context, while the progress dialog needs the
     * activity. The dialog is created only when none is open, so a second tap while loading reuses
     * it.
     */
    private void onRefershClicked() {
        Context context = getActivity().getApplicationContext();
        ManualSync sync = new ManualSync(getActivity()) {

            @Override
            protected void syncFailed() {
                // Both sync outcomes close the dialog first. Completion also empties the
                // calendar's day cache, so days drawn from the old data are not reused.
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
                if (calendarView != null) {
                    calendarView.clearCache();
                }
                fillLastSync();
            }
        };
        List<SyncTask> taskList = new ArrayList<SyncTask>();
        if (employeeId == -1) {
            taskList.add(service.getMyLeaveSyncHelper().getSyncTask(context,
                    sync, false));
        } else {
            taskList.add(service.getSubordinateLeaveSyncHelper().getSyncTask(
                    context, sync, false));
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null,
                    "Refreshing...", true, true);
        }
        sync.start(taskList);
    }

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Drawables, the text paint and the dp scale are prepared here once per view, because the
        // draw callbacks run for every cell and must not allocate.
        View view = inflater.inflate(R.layout.calendar_sync_layout, container,
                false);

        calendarView = (CalendarView) view
                .findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);
        backgroundGreen = getResources().getDrawable(R.drawable.leavereq_cell_greenbgrnd);
        backgroundYellow = getResources().getDrawable(R.drawable.leavereq_cell_yellowbgrnd);
        backgroundBlue = getResources().getDrawable(R.drawable.leavereq_cell_bluebgrnd);
        backgroundRed = getResources().getDrawable(R.drawable.leavereq_cell_redbgrnd);
        mTextPaint = new TextPaint();
        textRect = new Rect();
        // Pixels per density-independent pixel; onPostDraw multiplies it by 5 for the label
        // padding.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        showTextLastSync(view);
        textEmployee = (TextView) view.findViewById(R.id.textEmployee);
        // A null name (no EMPLOYEE argument) hides the name row; createFragment always stores the
        // name, so it is null only when null was passed.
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
        // Runs after onCreateView, so textLastSync is already bound when the label is first
        // filled.
        fillLastSync();
    }

    private void fillLastSync() {
        if (textLastSync != null) {
            // Chooses own or subordinate sync time by employeeId, matching the data set shown.
            if (employeeId == -1) {
                Date lastSync = service.getMyLeaveLastSync();
                if (lastSync == null) {
                    textLastSync.setText(R.string.not_yet_synced);
                } else {
                    textLastSync.setText(Helper.formatLastSync(lastSync));
                }
            } else {
                Date lastSync = service.getSubLeaveLastSync();
                if (lastSync == null) {
                    textLastSync.setText(R.string.not_yet_synced);
                } else {
                    textLastSync.setText(Helper.formatLastSync(lastSync));
                }
            }
        }
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable dateDrawable, Date date) {
        boolean dateDrawed = false;
        ArrayList<ILeaveRequest> lvRequest = (ArrayList<ILeaveRequest>) calendarView
                .getCache(date);
        if (lvRequest != null && lvRequest.size() > 0) {
            RequestStatusEnum leaveStatus = getLastRecord(lvRequest).getLeaveStatus();
            if (leaveStatus == RequestStatusEnum.APPROVED) {
                showBackground(canvas, dateDrawable, backgroundGreen);
            } else if (leaveStatus == RequestStatusEnum.PENDING) {
                showBackground(canvas, dateDrawable, backgroundYellow);
            } else if (leaveStatus == RequestStatusEnum.FORWARDED) {
                showBackground(canvas, dateDrawable, backgroundBlue);
            } else {
                showBackground(canvas, dateDrawable, backgroundRed);
            }
            dateDrawed = true;
        }
        return dateDrawed;
    }

    /**
     * The cached list keeps the order in which onRequestCompleted appended requests, so when
     * several overlap a day the one latest in the result list decides that day's colour and label.
     * An empty list would throw, so callers check the size first.
     */
    public ILeaveRequest getLastRecord(ArrayList<ILeaveRequest> lvRequest) {
        return lvRequest.get(lvRequest.size() - 1);
    }

    /**
     * The cell's state and bounds are copied onto the shared background drawable, so it matches
     * the cell's size and pressed or selected look for this draw only.
     */
    public void showBackground(Canvas canvas, Drawable dateDrawable, Drawable background) {
        background.setState(dateDrawable.getState());
        background.setBounds(dateDrawable.getBounds());
        background.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas, Drawable dateDrawable, Date date) {

    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable dateDrawable, Date date) {
        ArrayList<ILeaveRequest> lvRequest = (ArrayList<ILeaveRequest>) calendarView
                .getCache(date);
        if (lvRequest != null && lvRequest.size() > 0) {
            // The short name is right-aligned at the top of the cell. For example, with oneDP 2
            // the padding is 10, so with a right edge of 100 and a text width of 20, x is 70.
            // Adding the text height to the top works because drawText places the baseline at y.
            int padding = (int) (5 * oneDP);
            String shortName = "";
            ILeaveRequest lvType = getLastRecord(lvRequest);
            if (lvType.getLeaveType() != null) {
                shortName = lvType.getLeaveType().getLeaveShortName()
                        .toUpperCase();
            }
            Rect bounds = dateDrawable.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size)); // px
            RequestStatusEnum leaveStatus = getLastRecord(lvRequest).getLeaveStatus();
            // White text is used on the green and red backgrounds and black on the yellow and blue
            // ones.
            if (leaveStatus == RequestStatusEnum.REJECTED || leaveStatus == RequestStatusEnum.APPROVED) {
                mTextPaint.setColor(0xFFFFFFFF);
            } else {
                mTextPaint.setColor(0xFF000000);
            }
            if (shortName.length() > 0) {
                mTextPaint.getTextBounds(shortName, 0, shortName.length(),
                        textRect);
                int x = bounds.right - padding - textRect.width();
                int y = bounds.top + padding + textRect.height();
                canvas.drawText(shortName, x, y, mTextPaint);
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
        return CalendarView.State.NO_EVENT;
    }

    @Override
    public void onDateClicked(Date date) {
        ArrayList<ILeaveRequest> lvRequests = (ArrayList<ILeaveRequest>) calendarView
                .getCache(date);
        if (lvRequests != null && lvRequests.size() > 0) {
            Adapter adapter = new Adapter(lvRequests);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // A null click listener, together with the adapter's isEnabled returning false, leaves
            // the rows read-only; only Ok or cancelling closes the dialog.
            builder.setAdapter(adapter, null);
            builder.setTitle(Constants.MMM_DD_YYYY.format(date));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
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

    // Load leave data for the newly shown calendar page
    @Override
    public void onPageChange(Calendar calendar) {

        // Pages whose calendar time is after today are never loaded, so future months show no
        // requests.
        if (calendar.getTime().after(DateTimeHelper.getTodayDate())) {
            return;
        }
        if (employeeId == -1) {
            Date fromDate = MyLeaveRequest.getFromDate(calendar);
            // Note that the passed Calendar is itself moved forward. The end is 42 days (six
            // seven-day rows) after the calendar's time, minus one second, so it stops at the last
            // second before the 43rd day.
            calendar.add(Calendar.DATE, 42);
            calendar.add(Calendar.SECOND, -1);
            Date toDate = calendar.getTime();
            requestCompleted = false;
            // The loading dialog opens only when the service returns true and no result callback
            // has already run during the call.
            if (service.getMyDataInRange(fromDate, toDate, this)
                    && !requestCompleted) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(getActivity(), null,
                            "Loading...", true, true);
                }
                progressDialog.setCanceledOnTouchOutside(true);
            }
        } else {
            Date fromDate = SubordinatesLeaveRequest.getFromDate(calendar);
            calendar.add(Calendar.DATE, 42);
            calendar.add(Calendar.SECOND, -1);
            Date toDate = calendar.getTime();
            requestCompleted = false;
            if (service.getSubordinateLeaveDataInRange(employeeId, fromDate,
                    toDate, this) && !requestCompleted) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(getActivity(), null,
                            "Loading...", true, true);
                }
                progressDialog.setCanceledOnTouchOutside(true);
            }
        }

    }

    @Override
    public void onRequestCompleted(List<ILeaveRequest> data) {
        // Any result closes the loading dialog, whether or not the range was empty.
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        // Bucket the result to date and then add those date to cache
        HashMap<Long, List<ILeaveRequest>> buckets = new HashMap<Long, List<ILeaveRequest>>();
        Calendar calendar = Calendar.getInstance();
        for (ILeaveRequest request : data) {
            calendar.setTime(request.getFromDate());
            while (!calendar.getTime().after(request.getToDate())) {
                Date date = calendar.getTime();

                List<ILeaveRequest> bucket = buckets.get(date.getTime());
                if (bucket == null) {
                    bucket = new ArrayList<ILeaveRequest>();
                    buckets.put(date.getTime(), bucket);
                }
                bucket.add(request);

                calendar.add(Calendar.DATE, 1);
            }
        }
        // Only days that received requests are written to the cache; days with none in this result
        // keep whatever was cached before.
        for (Map.Entry<Long, List<ILeaveRequest>> bucket : buckets.entrySet()) {
            calendarView.putCache(new Date(bucket.getKey()), bucket.getValue());
        }

        // Forces a redraw so onPreDraw and onPostDraw read the new buckets.
        calendarView.invalidate();
    }

    @Override
    public void onRequestFailed(String message) {
        // Setting the flag here also stops onPageChange from opening a dialog when the failure
        // arrives during the request call.
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, message);
    }

    /**
     * Always stores both arguments, so any Id other than -1 makes the fragment show that
     * subordinate.
     */
    public static MyLeaveFragment createFragment(int Id, String EmpName) {
        MyLeaveFragment fragment = new MyLeaveFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID, Id);
        bundle.putString(EMPLOYEE, EmpName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Feeds one day's request list to the dialog built in onDateClicked; rows are laid out but
     * disabled.
     */
    public class Adapter extends BaseAdapter {
        private List<ILeaveRequest> lvRequests;
        private LayoutInflater inflater;

        public Adapter(List<ILeaveRequest> lvRequests) {
            this.lvRequests = lvRequests;
            inflater = LayoutInflater.from(MyLeaveFragment.this.getActivity());
        }

        @Override
        public int getCount() {
            return lvRequests.size();
        }

        @Override
        public Object getItem(int position) {
            return lvRequests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows keep their old contents, so every field below is set on each call,
            // including the visibility of the reasons row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_leave_list_item,
                        parent, false);
            }
            ILeaveRequest lvRequest = lvRequests.get(position);
            LeaveType leaveType = lvRequest.getLeaveType();

            ViewHolderMap viewHolderMap = ViewHolderMap
                    .getViewHolder(convertView);
            // A missing leave type shows "unknown" instead of throwing on getLeaveDescription.
            if (leaveType == null) {
                viewHolderMap.getTextView(R.id.text_LeaveType).setText(
                        "unknown");
            } else {
                viewHolderMap.getTextView(R.id.text_LeaveType).setText(
                        leaveType.getLeaveDescription().toString());
            }
            LeaveDayTypeEnum fromLeaveDayType = LeaveDayTypeEnum
                    .getLeaveDayType(lvRequest.getFromDateType());
            // The day type is wrapped in italic tags and rendered through Html.fromHtml, giving
            // for example a date followed by "(day type)" in italics.
            String from = Constants.MMM_DD_YYYY.format(lvRequest.getFromDate())
                    + "<i> ("
                    + fromLeaveDayType.toString()
                    + ")</i>";
            Log.v("HTML", from);
            viewHolderMap.getTextView(R.id.text_FromDate).setText(
                    Html.fromHtml(from));
            LeaveDayTypeEnum toLeaveDayType = LeaveDayTypeEnum
                    .getLeaveDayType(lvRequest.getToDateType());
            String to = Constants.MMM_DD_YYYY.format(lvRequest.getToDate())
                    + "<i> ("
                    + toLeaveDayType.toString()
                    + ")</i>";
            Log.v("HTML", to);
            viewHolderMap.getTextView(R.id.text_ToDate).setText(
                    Html.fromHtml(to));

            viewHolderMap.getTextView(R.id.text_LeaveDays).setText(
                    String.valueOf(lvRequest.getLeaveDays()));
            viewHolderMap
                    .getTextView(R.id.text_Status)
                    .setText(
                            lvRequest.getLeaveStatus().toString()
                                    .trim());
            // The reasons row is hidden for null or empty reasons; because rows are recycled, it
            // must be shown again explicitly otherwise.
            if (lvRequest.getReasons() == null
                    || lvRequest.getReasons().length() == 0) {
                viewHolderMap.getView(R.id.layourReasons).setVisibility(
                        View.GONE);
            } else {
                viewHolderMap.getView(R.id.layourReasons).setVisibility(
                        View.VISIBLE);
                viewHolderMap.getTextView(R.id.text_Reasons).setText(
                        lvRequest.getReasons().toString().trim());
            }
            // Even positions get the even colour and odd positions the odd colour, so position 0
            // uses even_list_color.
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
