/*
 * Shows a month calendar of time-log punches, either for the current user or for the employee
 * whose id is passed as an argument. Each page change asks TimeLogService for the logs covering
 * the 42 days on screen. The asynchronous callback sorts those logs, groups them by day and stores
 * each day's list in the calendar view's cache. The draw and click handlers read that cache to
 * shade days, draw per-day counts and open a dialog listing the day's punches through the inner
 * Adapter. The refresh menu item runs a manual sync, clears the cache and updates the last-sync
 * label, and the request, failure and sync callbacks all share progressDialog, dismissing and
 * nulling it.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import crystal.mobilewallet.olms.beans.ITimeLog;
import crystal.mobilewallet.olms.beans.MyTimeLog;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.Helper;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.DialogHelper;
import crystal.util.MapHelper;
import crystal.util.Util;
import crystal.util.ViewHolderMap;
import crystal.views.CalendarView;
import crystal.views.OnCalendarDrawListener;
import crystal.views.OnDayListener;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTimeLogFragment extends Fragment implements OnDayListener,
        OnCalendarDrawListener, CalendarView.OnPageChangeListener,
        IRequestListener<List<ITimeLog>> {

    // region CONSTANTS

    /**
     * FRAGMENT ARGUMENTS.
     */
    private static final String ID = "Id";
    /**
     * Argument keys; onCreate tests containsKey with the literal strings "Id" and "EmployeeName",
     * so these values must stay equal to those literals.
     */
    private static final String EMPLOYEE = "EmployeeName";

    // endregion

	// region MEMBERS

	protected TimeLogService service;
    /**
     * Set to false just before a data request and to true in both request callbacks, so
     * onPageChange can tell whether the callback already ran before the service call returned and
     * skip the loading dialog in that case.
     */
    public boolean requestCompleted = false;
    /**
     * -1 means no employee was given, and onPageChange then loads the user's own data with
     * getMyDataInRange instead of getDataInRange.
     */
    private int employeeId = -1;
    private TextPaint mTextPaint;
    /**
     * Pixels per density-independent pixel, set in onCreateView and used to scale the padding
     * around the per-day count.
     */
    private float oneDP;
    /**
     * Reused by every onPostDraw call to measure the count text, so drawing a day allocates no new
     * Rect.
     */
    private Rect textRect;

    // endregion

    // region PROTECTED MEMBERS

    protected Drawable background;

    // endregion

    // region MEMBERS

    public ProgressDialog progressDialog;
    public String empName;
    public TextView textLastSync;
    public CalendarView calendarView;
    private TextView textEmployee;

    // endregion

    // region EVENTS

    // region LIFECYCLE EVENTS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new TimeLogService(getActivity());
        if (getArguments() != null && getArguments().containsKey("Id")) {
            employeeId = getArguments().getInt(ID);
        }
        if (getArguments() != null && getArguments().containsKey("EmployeeName")) {
            empName = getArguments().getString(EMPLOYEE);
        }

        // Without this call the fragment's onCreateOptionsMenu is not invoked and the refresh item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // Don't show help menu item in My timelog
        menu.findItem(R.id.action_help).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            onRefershClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container,
                false);

        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        // The fragment is the day, draw and page listener; onPageChange is the only place that
        // starts loading data into the calendar cache.
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);

        /** We need to set background to our days with event */
        background = getResources().getDrawable(R.drawable.event_selector);
        mTextPaint = new TextPaint();
        textRect = new Rect();
        // For example, on a screen with density 2.0 oneDP is 2, so the 5dp padding in onPostDraw
        // becomes 10 pixels.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());

        showTextLastSync(view);

        textEmployee = (TextView) view.findViewById(R.id.textEmployee);
        // empName stays null when the arguments lack the name key or hold a null name, and the
        // employee label is then hidden.
        if (empName == null) {
            textEmployee.setVisibility(View.GONE);
        } else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }

        return view;
    }

    /**
     * Only looks up the label; fillLastSync writes its text, so this must run before
     * onActivityCreated.
     */
    public void showTextLastSync(View view) {
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has stored textLastSync, which fillLastSync dereferences.
        fillLastSync();
    }

    // endregion

    // region EVENT HELPERS

    private void fillLastSync() {
        Date lastSync = service.getLastSync();
        // A null date from the service means no sync has happened yet.
        if (lastSync == null) {
            textLastSync.setText(R.string.not_yet_synced);
        } else {
            textLastSync.setText(Helper.formatLastSync(lastSync));
        }
    }

    // endregion

    // region IMPLEMENTED

    // region COMMUNICATION

	@Override
	public void onRequestCompleted(List<ITimeLog> data) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        HashMap<Long, List<ITimeLog>> buckets = new HashMap<Long, List<ITimeLog>>();
        // Sorts the list in place by date-time so each day's bucket, filled by appending in order,
        // ends up chronological for the popup list.
        Collections.sort(data, new Comparator<ITimeLog>() {
            @Override
            public int compare(ITimeLog lhs, ITimeLog rhs) {
                return lhs.getDateTime().compareTo(rhs.getDateTime());
            }
        });

        List<ITimeLog> bucket;
        for (ITimeLog time : data) {
            // Logs are keyed by the millisecond value of what getDatePart returns, so two punches
            // that map to the same date, such as one at 09:00 and one at 17:30, land in one bucket
            // of size 2.
            Date date = DateTimeHelper.getDatePart(time.getDateTime());
            bucket = buckets.get(date.getTime());
            if (bucket == null) {
                bucket = new ArrayList<ITimeLog>();
                buckets.put(date.getTime(), bucket);
            }
            bucket.add(time);
        }
        for (Map.Entry<Long, List<ITimeLog>> b : buckets.entrySet()) {
            // Only days that have logs are written; cache entries for other days are left as they
            // were.
            calendarView.putCache(new Date(b.getKey()), b.getValue());
        }
        // Forces a redraw so onPreDraw and onPostDraw pick up the newly cached buckets.
        calendarView.invalidate();
    }

    @Override
    public void onRequestFailed(String message) {
        // Marking the request complete here too keeps onPageChange from opening a loading dialog
        // after a synchronous failure; the message is then shown in a dialog.
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, message);
    }

    // endregion

    // region ONDAYLISTENER

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable dateDrawable, Date date,
            TextPaint datePaint, int x, int y) {
        /** we don't implement this method in my timelog */
        return false;
    }

    /**
     * Returns null because this calendar marks days through onPreDraw rather than by state.
     */
    @Override
    @Deprecated
    public CalendarView.State getEventState(Date date) {
        /** We don't use State style in My Time Logs */
        return null;
    }

    /**
     * -1 together with setShowEventCount(false) leaves the count to be drawn by onPostDraw.
     */
    @Override
    public int getEventCount(Date date) {
        /** We never show event counts */
        return -1;
    }

    /*
     * When click on a date, show a popup of timelog for this date
     */
    @Override
    public void onDateClicked(Date date) {
        // The cast matches what onRequestCompleted stores, which is one ArrayList per day.
        ArrayList<ITimeLog> timeLg = (ArrayList<ITimeLog>) calendarView
                .getCache(date);
        // Days with no cached logs, or an empty list, open no dialog.
        if (timeLg != null && timeLg.size() > 0) {
            Adapter adapter = new Adapter(getActivity(), timeLg);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(Constants.MMM_DD_YYYY.format(date));
            // Rows have no click listener; the only tap action in the list is the location button
            // wired up by the Adapter.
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

    // endregion

    // region ONPAGECHANGEDLISTENER

    /*
     * Load the time logs of the 42 days shown on the page, unless the
     * page starts after today.
     */
    @Override
    public void onPageChange(Calendar calendar) {
        Date todayEndDate = DateTimeHelper.getTodayDate();
        // Pages that begin after today have no logs yet, so no request is made for them.
        if (!calendar.getTime().after(todayEndDate)) {
            Date fromDate = MyTimeLog.getFromDate(calendar);
            // These calls change the passed calendar itself. If it reads 00:00 on a day, toDate
            // becomes 23:59:59 on the 41st day after, covering the 42 cells of the page.
            calendar.add(Calendar.DATE, 42);
            calendar.add(Calendar.SECOND, -1);
            Date toDate = calendar.getTime();

            // Reset before the call so a callback delivered during the call can be detected
            // afterwards.
            requestCompleted = false;
            if (employeeId == -1) {
                // The loading dialog is shown only when the service call returns true and no
                // callback has already set requestCompleted.
                if (service.getMyDataInRange(fromDate, toDate, this)
                        && !requestCompleted) {
                    // An existing dialog, for example from a quick second page change, is reused
                    // rather than stacked.
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(getActivity(),
                                null, "Loading...", true, true);
                    }
                    progressDialog.setCanceledOnTouchOutside(true);
                }
            } else {
                if (service.getDataInRange(employeeId, fromDate, toDate, this)
                        && !requestCompleted) {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(getActivity(),
                                null, "Loading...", true, true);
                    }
                    progressDialog.setCanceledOnTouchOutside(true);
                }
            }
        }
    }

    // endregion

    // region ONCALENDARDRAWLISTENER

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable dateDrawable, Date date) {
        boolean result = false;

        // Check cache here
        ArrayList<ITimeLog> timelg = (ArrayList<ITimeLog>) calendarView
                .getCache(date);
        if (timelg != null && timelg.size() > 0) {
            // The event background copies the date drawable's state and bounds so pressed or
            // selected looks and cell size match the normal cell.
            background.setState(dateDrawable.getState());
            background.setBounds(dateDrawable.getBounds());
            background.draw(canvas);
            // True is returned only when the event background was drawn, that is, for days with at
            // least one cached log.
            result = true;
        }

        return result;

    }

    @Override
    public void onDraw(Canvas canvas, Drawable dateDrawable, Date date) {
    }

    // Draw the time log count at the top right corner
    @Override
    public void onPostDraw(Canvas canvas, Drawable dateDrawable, Date date) {

        // Get the number of timelog here
        ArrayList<ITimeLog> tmlog = (ArrayList<ITimeLog>) calendarView
                .getCache(date);
        // If there are some, draw the number
        if (tmlog != null && tmlog.size() > 0) {

            // Five density-independent pixels, so the count sits the same visual distance from the
            // corner on every screen density.
            int padding = (int) (5 * oneDP);
            String count = "";
            // The count stays empty, and nothing is drawn, when the first log of the day has no
            // date-time.
            Date dateTime = tmlog.get(0).getDateTime();
            if (dateTime != null) {
                count = String.valueOf(tmlog.size());
            }

            Rect bounds = dateDrawable.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(
                    R.dimen.calendar_text_size));
            mTextPaint.setColor(Color.BLACK);
            if (count.length() > 0) {
                mTextPaint.getTextBounds(count, 0, count.length(), textRect);
                // Example: bounds right 200 and top 100, padding 10 and text 20 by 14 give x 170
                // and y 124; y is the text baseline, so the glyphs sit about padding below the top
                // edge, aligned to the right edge.
                int x = bounds.right - padding - textRect.width();
                int y = bounds.top + padding + textRect.height();
                canvas.drawText(count, x, y, mTextPaint);
            }
        }

    }

    // endregion

    // endregion

    // region EVENT LISTENERS

    private void onRefershClicked() {
        // The application context is passed to the sync task, while the ManualSync and dialogs use
        // the activity.
        Context context = getActivity().getApplicationContext();
        ManualSync sync = new ManualSync(getActivity()) {
            @Override
            protected void syncFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Cleared here so the next refresh or page change creates a fresh dialog.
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
                    // Dropping the cache stops stale logs from being drawn; the fragment refills
                    // it only through onRequestCompleted after a later page change.
                    calendarView.clearCache();
                }
                fillLastSync();
            }
        };

        List<SyncTask> taskList = new ArrayList<SyncTask>();
        // A single sync task built by the service's sync helper makes up the whole manual sync.
        taskList.add(service.getSyncHelper().getSyncTask(context, sync, false));

        // The dialog is shown before the sync starts, and syncCompleted or syncFailed dismisses
        // it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null,
                    "Refreshing...", true, true);
        }

        sync.start(taskList);
    }

	// endregion
	
    // region HELPERS
	
    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }
    
    // endregion

	// region PUBLIC

	public static MyTimeLogFragment createFragment(int employeeId, String EmpName) {
		// Both keys are always stored, so passing -1 shows the user's own logs and passing a null
		// name hides the employee label.
		MyTimeLogFragment fragment = new MyTimeLogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ID, employeeId);
        bundle.putString(EMPLOYEE, EmpName);
		fragment.setArguments(bundle);
		return fragment;
	}

    // endregion

    // endregion

    // region INNER CLASS

    public static class Adapter extends BaseAdapter implements View.OnClickListener {

        // region CONSTANTS

        public static final int ITEM_NORMAL = 0;

        /**
         * View type used for logs whose isIsGeo() is true; they get the punch layout with address
         * and location button.
         */
        public static final int ITEM_GEOPUNCH = 1;

        // endregion

        // region PRIVATE FIELDS

        private List<ITimeLog> arrayData = new ArrayList<ITimeLog>();

        private Context context;

        private LayoutInflater inflater;

        // endregion

        // region CONSTRUCTION

        public Adapter(Context context, List<ITimeLog> data) {
            this.context = context;
            // The passed list itself is kept, so the dialog shows whatever that list holds.
            this.arrayData = data;
            inflater = LayoutInflater.from(context);
        }

        // endregion

        // region IMPLEMENTATION

        // region INHERITED

        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public ITimeLog getItem(int position) {
            return arrayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the list recycle a row only into a row of the same layout, which
            // getView relies on when it reuses convertView without checking its layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isIsGeo() ? ITEM_GEOPUNCH : ITEM_NORMAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemTypeId = getItemViewType(position);

            if (convertView == null) {
                if (itemTypeId == ITEM_NORMAL) {
                    convertView = inflater.inflate(
                            R.layout.my_timelog_list_item, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.virtual_punch_item,
                            parent, false);
                }
            }

            ITimeLog timeLog = arrayData.get(position);
            ViewHolderMap viewHolderMap;

            //check the item type is Normal or GEOPunch 
            if (itemTypeId == ITEM_NORMAL) {
                // Normal rows show only the time in 12-hour form.
                viewHolderMap = ViewHolderMap.getViewHolder(convertView);
                viewHolderMap.getTextView(R.id.text_timeLog).setText(
                    Constants.HH_MM_12_HOURS.format(timeLog.getDateTime()));
            } else {
                viewHolderMap = ViewHolderMap.getViewHolder(convertView);

                viewHolderMap.getTextView(R.id.text_timeLog).setText(
                    Constants.HH_MM_12_HOURS.format(timeLog.getDateTime()));

                // An in/out value of "I" is shown as a punch in; any other value is shown as a
                // punch out.
                viewHolderMap.getTextView(R.id.textPunchType).setText(
                        timeLog.getInOut().equals("I") ? "Punch In" : "Punch Out");

                // An empty or null address is shown as "Unknown".
                viewHolderMap.getTextView(R.id.textPunchAddress)
                        .setText(
                                timeLog.getAddress() == null
                                        || timeLog.getAddress().length() == 0 ? "Unknown"
                                        : timeLog.getAddress());

                //hide the location button if latitude, longitude and accuracy are all zero
                if (timeLog.getLatitude() == 0 && timeLog.getLongitude() == 0 && timeLog.getAccuracy() == 0) {
                    viewHolderMap.getView(R.id.buttonLocation).setVisibility(View.GONE);
                } else {
                    viewHolderMap.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
                }

                // The row position is stored on the button so onClick can find which log was
                // tapped, since one adapter listener serves every row.
                Util.setPositionForView(viewHolderMap.getView(R.id.buttonLocation), position);
                viewHolderMap.getView(R.id.buttonLocation).setOnClickListener(this);
            }

            //Set background color of list item
            if (position % 2 == 0) {
                // Even positions get the even color and odd positions the odd color, giving
                // striped rows.
                convertView
                        .setBackgroundColor(context.getResources().getColor(
                            R.color.even_list_color));
            } else {
                convertView
                        .setBackgroundColor(context.getResources().getColor(
                            R.color.odd_list_color));
            }

            return convertView;
        }

        // endregion

        // region INTERFACE

        // region ONCLICKLISTENER

        @Override
        public void onClick(View v) {
            int position = Util.getPositionFromView(v);
            // A negative position means none was stored on the view, and the click is ignored.
            if (position >= 0) {
                ITimeLog timeLog = arrayData.get(position);
                // The intent shows the log's coordinates, labelled with its formatted time.
                Intent intent = MapHelper.showLocationIntent(
                    timeLog.getLatitude(), timeLog.getLongitude(),
                    DateTimeHelper.TimeFormat.format(timeLog.getDateTime()));

                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the intent, and the catch below keeps that from crashing the dialog.
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Ignored when the location can't be shown
                }
            }
        }

        // endregion

        // endregion

        // endregion
    }

    // endregion
}
