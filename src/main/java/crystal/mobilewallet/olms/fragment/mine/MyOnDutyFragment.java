/*
 * Shows a calendar of on-duty permission entries, either the user's own or, when an employee id is
 * passed in, a subordinate's, coloured by request status. Each page change asks
 * PermissionOnDutyService for that page's range, and onRequestCompleted files the returned entries
 * into the CalendarView's per-day cache. The draw callbacks read that cache to paint each day's
 * background and times, and date clicks list the day's entries in a dialog. A manual refresh syncs
 * through ManualSync, clears the cache and updates the last-sync label. The progressDialog field
 * is shared by loading, refresh and the request callbacks, which each dismiss it and set it to
 * null.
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

public class MyOnDutyFragment extends Fragment implements OnDayListener, OnCalendarDrawListener,
        CalendarView.OnPageChangeListener,IRequestListener<List<IPermissionOnDuty>> {

    public CalendarView calendarView;
    public ProgressDialog progressDialog;
    /**
     * Set to false just before a range request and to true by either request callback, so
     * onPageChange can tell whether the answer already arrived during the call itself.
     */
    public boolean requestCompleted = false;
    public TextView textLastSync;
    public String empName;
    protected Drawable backgroundYellow;
    protected Drawable backgroundGreen;
    protected Drawable backgroundRed;
    protected PermissionOnDutyService service;
    private static final String EMPLOYEE = "EmployeeName";
    private static final String ID = "Onduty";
    private Drawable backgroundBlue;
    private Rect textRect;
    private TextPaint mTextPaint;
    private float oneDP;
    /**
     * -1 means the user's own data. Any other value selects the subordinate service calls and sync
     * helper throughout the class.
     */
    private int employeeId = -1;
    private TextView textEmployee;

    /**
     * Reads the employee id and name from the arguments written by createFragment. Without
     * arguments the fragment keeps employeeId at -1 and empName null, which hides the employee
     * label in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new PermissionOnDutyService(getActivity());

        if (getArguments() != null && getArguments().containsKey(ID)) {
            employeeId = getArguments().getInt(ID);
        }
        if (getArguments() != null && getArguments().containsKey(ID)) {
            empName = getArguments().getString(EMPLOYEE);
        }
        // Needed so the refresh and help items from onCreateOptionsMenu appear and reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both items are checked independently and the event is still passed to the superclass, so
     * this method never reports the item as consumed itself.
     */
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
    /**
     * shows calendar legend on the legend dialog
     */
    public void showLegends() {
        // The four entries match the four statuses onPreDraw colours: approved, pending, rejected
        // and forwarded.
        LegendAdapter.LegendItem green = new LegendAdapter.LegendItem(0xFF049E25, "Approved");
        LegendAdapter.LegendItem yellow = new LegendAdapter.LegendItem(0xFFEEF204, "Pending");
        LegendAdapter.LegendItem red = new LegendAdapter.LegendItem(0xFFF83A3A, "Rejected");
        LegendAdapter.LegendItem blue = new LegendAdapter.LegendItem(0xFF65C3F2, "Forwarded");
        LegendAdapter adapter = new LegendAdapter();
        adapter.showLegend(getActivity(), green, yellow, red, blue);
    }


    /**
     * Builds a ManualSync whose two callbacks share the progressDialog field with the rest of the
     * fragment, adds one sync task for own or subordinate data chosen by employeeId, and starts it
     * with a progress dialog showing.
     */
    private void onRefershClicked() {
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

                // Dropping cached days makes the calendar forget entries loaded before the sync.
                // The last-sync label is then re-read so it reflects the new sync time.
                if (calendarView != null) {
                    calendarView.clearCache();
                }
                fillLastSync();
            }
        };
        List<SyncTask> taskList = new ArrayList<SyncTask>();

        if (employeeId == -1) {
            taskList.add(service.getMyPODSyncHelper().getSyncTask(context, sync, false));
        } else {
            taskList.add(service.getSubordinatePODSyncHelper().getSyncTask(context, sync, false));
        }
        // Reuses an existing dialog rather than stacking a second one over a load already in
        // progress.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, "Refreshing...", true, true);
        }
        sync.start(taskList);
    }

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wires this fragment as the calendar's day, draw and page listener. It also loads the four
     * status backgrounds once and caches paint objects so the draw callbacks allocate nothing per
     * cell.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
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
        // One density-independent pixel in screen pixels; onPostDraw scales its padding by this.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        showTextLastSync(view);
        textEmployee = (TextView) (view.findViewById(R.id.textEmployee));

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

    /**
     * Runs after onCreateView, so textLastSync is already found when fillLastSync reads it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillLastSync();
    }

    private void fillLastSync() {
        if (textLastSync != null) {
            // Chooses own or subordinate sync time by employeeId, matching the data set shown.
            if (employeeId == -1) {
                Date lastSync = service.getMyPODLastSync();
                if (lastSync == null) {
                    textLastSync.setText(R.string.not_yet_synced);
                } else {
                    textLastSync.setText(Helper.formatLastSync(lastSync));
                }
            } else {
                Date lastSync = service.getSubordinatePODLastSync();
                if (lastSync == null) {
                    textLastSync.setText(R.string.not_yet_synced);
                } else {
                    textLastSync.setText(Helper.formatLastSync(lastSync));
                }
            }
        }
    }

    /**
     * Called before date is drawn. Draws the status background of the
     * day's latest on-duty entry.
     *
     * @return true, if an on-duty entry was found for the date
     */
    @Override
    public boolean onPreDraw(Canvas canvas, Drawable dateDrawable, Date date) {
        boolean handled = false;
        // The cache holds the per-day lists that onRequestCompleted stored. A day never filled
        // returns null and is drawn without a status background.
        ArrayList<IPermissionOnDuty> onDuty = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);

        if (onDuty != null) {
            // Only the last entry in the day's list decides the colour; its position follows the
            // order of the data list that onRequestCompleted grouped.
            IPermissionOnDuty OnDutyEntry = getLastRecord(onDuty);
            if (onDuty != null && onDuty.size() > 0 && OnDutyEntry.getEntryType() == EntryTypeEnum.ONDUTY) {
                RequestStatusEnum onDutyStatus = OnDutyEntry.getPermissionStatus();
                if (onDutyStatus == RequestStatusEnum.APPROVED) {
                    showBackground(canvas, dateDrawable, backgroundGreen);
                } else if (onDutyStatus == RequestStatusEnum.PENDING) {
                    showBackground(canvas, dateDrawable, backgroundYellow);
                } else if (onDutyStatus == RequestStatusEnum.FORWARDED) {
                    showBackground(canvas, dateDrawable, backgroundBlue);
                } else if (onDutyStatus == RequestStatusEnum.REJECTED) {
                    showBackground(canvas, dateDrawable, backgroundRed);
                }
                // Set for every on-duty entry, even when its status matches none of the four
                // colours and no background was drawn.
                handled = true;
            }
        }
        return handled;
    }

    public IPermissionOnDuty getLastRecord(ArrayList<IPermissionOnDuty> onDuty) {
        return onDuty.get(onDuty.size() - 1);
    }

    /**
     * Copying the date cell's state and bounds makes the coloured background cover exactly the
     * cell and follow its pressed or selected look.
     */
    public void showBackground(Canvas canvas, Drawable dateDrawable, Drawable background) {
        background.setState(dateDrawable.getState());
        background.setBounds(dateDrawable.getBounds());
        background.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas, Drawable dateDrawable, Date date) {

    }

    /**
     * Draws the last entry's start time in the cell's top-right corner and its end time in the
     * bottom-right, each inset by 5 dp. For example, with oneDP 2 the padding is 10; a cell with
     * right edge 100 and a start text 30 px wide gets x = 100 - 10 - 30 = 60.
     */
    @Override
    public void onPostDraw(Canvas canvas, Drawable dateDrawable, Date date) {
        ArrayList<IPermissionOnDuty> Onduty = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        if (Onduty != null && Onduty.size() > 0 && getLastRecord(Onduty).getEntryType() == EntryTypeEnum.ONDUTY) {
            int padding = (int) (5 * oneDP);

            String perStartTime = "";
            String perEndTime = "";

            IPermissionOnDuty Ondutys = getLastRecord(Onduty);
            if (Ondutys.getEntryType() == EntryTypeEnum.ONDUTY) {
                if (Ondutys.getStartDateTime() != null) {
                    perStartTime = Constants.HH_MM_12_HOURS.format(Ondutys.getStartDateTime());
                }
                if (Ondutys.getEndDateTime() != null) {
                    perEndTime = Constants.HH_MM_12_HOURS.format(Ondutys.getEndDateTime());
                }
            }
            Rect bounds = dateDrawable.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            RequestStatusEnum onDutyStatus = Ondutys.getPermissionStatus();
            // Approved and rejected cells take white text and the other statuses black, keeping
            // the times readable on each background.
            if (onDutyStatus == RequestStatusEnum.REJECTED || onDutyStatus == RequestStatusEnum.APPROVED) {
                mTextPaint.setColor(Color.WHITE);
            } else {
                mTextPaint.setColor(Color.BLACK);
            }

            int x, y;
            if (perStartTime.length() > 0) {
                mTextPaint.getTextBounds(perStartTime, 0, perStartTime.length(), textRect);
                x = bounds.right - padding - textRect.width();
                // Adding the text height moves the baseline down, so the glyphs sit fully inside
                // the top padding rather than above the cell.
                y = bounds.top + padding + textRect.height();
                canvas.drawText(perStartTime, x, y, mTextPaint);
            }
            if (perEndTime.length() > 0) {
                mTextPaint.getTextBounds(perEndTime, 0, perEndTime.length(), textRect);
                x = bounds.right - padding - textRect.width();
                // The end time's baseline sits on the bottom padding line, so its text rises
                // upward from there.
                y = bounds.bottom - padding;
                canvas.drawText(perEndTime, x, y, mTextPaint);
            }
        }
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable dateDrawable, Date date, TextPaint datePaint, int x, int y) {
        return false;
    }

    @Override
    @Deprecated
    public CalendarView.State getEventState(Date date) {
        return CalendarView.State.NO_EVENT;
    }

    /**
     * Opens a dialog only for days whose last cached entry is on duty. It lists every entry of
     * that day through Adapter, titled with the clicked date, and passes no row click listener.
     */
    @Override
    public void onDateClicked(Date date) {
        ArrayList<IPermissionOnDuty> onDuty = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        if (onDuty != null && onDuty.size() > 0 && getLastRecord(onDuty).getEntryType() == EntryTypeEnum.ONDUTY) {
            Adapter adapter = new Adapter(onDuty);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(Constants.MMM_DD_YYYY.format(date));
            builder.setAdapter(adapter, null);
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

    @Override
    public void onPageChange(Calendar calendar) {

        if (!calendar.getTime().after(DateTimeHelper.getTodayDate())) {
            Date fromDate = MyPermissionOnDuty.getFromDate(calendar);
            calendar.add(Calendar.DATE, 42);
            calendar.add(Calendar.SECOND, -1);

            Date toDate = calendar.getTime();
            // Reset before the call, because the service may invoke onRequestCompleted or
            // onRequestFailed before returning. In that case requestCompleted is already true and
            // no loading dialog is shown.
            requestCompleted = false;
            if (employeeId == -1) {
                // A true return is what allows the loading dialog; on false nothing further
                // happens here.
                if (service.getMyDataInRange(fromDate, toDate, 2, this)) {
                    if (!requestCompleted) {
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
                        }
                        // Lets the user dismiss the loading dialog by tapping outside it without
                        // cancelling the request.
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            } else {
                if (service.getSubordinatePODDataInRange(employeeId, fromDate, toDate, this)) {
                    if (!requestCompleted) {
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
                        }
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestCompleted(List<IPermissionOnDuty> data) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        HashMap<Long, List<IPermissionOnDuty>> buckets = new HashMap<Long, List<IPermissionOnDuty>>();
        for (IPermissionOnDuty per : data) {
            if (per.getEntryType() == EntryTypeEnum.ONDUTY) {
                // Stripping the time lets all entries of one day share a key. For example, 9:00
                // and 14:30 on the same day both fall under that day's midnight.
                Date date = DateTimeHelper.getDatePart(per.getEntryDate());
                List<IPermissionOnDuty> bucket = buckets.get(date.getTime());
                if (bucket == null) {
                    bucket = new ArrayList<IPermissionOnDuty>();
                    buckets.put(date.getTime(), bucket);
                }
                bucket.add(per);
            }
        }
        for (Map.Entry<Long, List<IPermissionOnDuty>> bucket : buckets.entrySet()) {
            calendarView.putCache(new Date(bucket.getKey()), bucket.getValue());
        }

        // Forces the calendar to redraw so onPreDraw and onPostDraw pick up the new cache entries.
        calendarView.invalidate();
    }

    @Override
    public void onRequestFailed(String message) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, message);
    }

    /**
     * Always stores both arguments, so a fragment built here takes the given id as employeeId and
     * the subordinate path is chosen whenever that id is not -1.
     */
    public static MyOnDutyFragment createFragment(int Id, String EmpName) {
        MyOnDutyFragment fragment = new MyOnDutyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID, Id);
        bundle.putString(EMPLOYEE, EmpName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Feeds the date-click dialog one row per entry of a single day, in the same order as the
     * cached list.
     */
    public class Adapter extends BaseAdapter {

        private ArrayList<IPermissionOnDuty> onDutys;

        private LayoutInflater inflater;

        public Adapter(ArrayList<IPermissionOnDuty> onDty) {
            this.onDutys = onDty;
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return onDutys.size();
        }

        @Override
        public Object getItem(int position) {
            return onDutys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows are reused as given, so every field, including remark visibility and
         * background, is set again on each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.onduty_list_item, parent, false);
            }

            IPermissionOnDuty onduty = onDutys.get(position);

            ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
            viewHolderMap.getTextView(R.id.textonDtyStartTime).setText(onduty.getStartDateTime() != null ? Constants.HH_MM_12_HOURS.format(onduty.getStartDateTime()) : "");
            viewHolderMap.getTextView(R.id.textonDtyEndTime).setText(onduty.getEndDateTime() != null ? Constants.HH_MM_12_HOURS.format(onduty.getEndDateTime()) : "");
            // Status and hours are converted with toString without a null check, unlike the start
            // and end times.
            viewHolderMap.getTextView(R.id.textStatus).setText(onduty.getPermissionStatus().toString());
            viewHolderMap.getTextView(R.id.textHours).setText(onduty.getHour().toString());

            // The remarks row is shown only for non-empty remarks and hidden otherwise, which also
            // clears leftovers from a recycled row.
            if (onduty.getRemarks() != null && onduty.getRemarks().length() > 0) {
                viewHolderMap.getTextView(R.id.textRemarks).setText(onduty.getRemarks().toString());
                viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            } else {
                viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }

            // Alternates row colours by position: even positions take even_list_color and odd ones
            // odd_list_color.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            }
            return convertView;
        }
    }
}
