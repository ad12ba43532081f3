/*
 * Shows per-day aggregate records on a CalendarView, loads them page by page through subclass
 * hooks, and refreshes them through a manual sync. When the calendar pages, onPageChange works out
 * a date span and calls loadPageData. Results arrive in onRequestCompleted, which fills the
 * calendar's per-date cache; onDateClicked later reads that cache to open the time log dialog. The
 * refresh menu action runs the subclass's sync tasks, and on success clears that cache and
 * rewrites the last-sync label. Page loads and refreshes share one progress dialog field, and the
 * requestCompleted flag keeps a spinner from opening after a response that came back before
 * loadPageData returned.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import crystal.mobilewallet.olms.beans.AggregateData;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.Helper;
import crystal.mobilewallet.util.LegendAdapter;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.DialogHelper;
import crystal.views.CalendarView;
import crystal.views.OnCalendarDrawListener;
import crystal.views.OnDayListener;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AbstractAggregateDataFragment extends
        Fragment implements OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener, IRequestListener<List<IAggregateData>> {
    public final static IAggregateData NULL_VALUE = new AggregateData();
    protected TextView textLastSync;
    protected TextView textEmployee;
    /**
     * The paints, the measuring rectangle and oneDP are created in onCreateView for subclasses to
     * use when drawing day cells; they are null until the view exists.
     */
    protected TextPaint mTextPaint;
    protected TextPaint mFHTextPaint;
    protected TextPaint mSHTextPaint;
    protected Rect textRect;
    protected float oneDP;
    /**
     * Set to false before each page load and to true by either request callback, so onPageChange
     * can tell whether the response already arrived.
     */
    protected boolean requestCompleted = false;
    /**
     * The one progress dialog this fragment tracks; it is null whenever none is open.
     */
    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Without this the refresh and help items are never inflated or delivered to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item ids are checked separately, and every selection still reaches the superclass.
        if (item.getItemId() == R.id.action_refresh) {
            onRefreshClicked();
        }
        if(item.getItemId() == R.id.action_help) {
            showLegends();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLegends() {
        final LegendAdapter.LegendItem[] legends = getLegends();
        // A null or empty legend array shows nothing.
        if(legends != null && legends.length > 0) {
            new LegendAdapter().showLegend(getActivity(), legends);
        }
    }

    protected void onRefreshClicked() {
        Context context = getActivity().getApplicationContext();
        // The anonymous callbacks act on this fragment: on success the calendar cache is cleared
        // so stale records are dropped, and the label is refilled with the new sync date.
        ManualSync sync = new ManualSync(getActivity()) {
            @Override
            protected void syncFailed() {
                hideProgress();
                showToast("Unable to refresh");
            }

            @Override
            protected void syncCompleted() {
                hideProgress();
                if (calendarView != null) {
                    calendarView.clearCache();
                }
                fillLastSync();
            }
        };
        List<SyncTask> taskList = new ArrayList<>();
        SyncTask[] refreshTask = getRefreshTask(context, sync);
        // When the subclass returns null, no progress dialog is shown and no sync starts.
        if (refreshTask != null) {
            taskList.addAll(Arrays.asList(refreshTask));
            showProgress("Refreshing...");
            sync.start(taskList);
        }

    }

    protected abstract SyncTask[] getRefreshTask(Context context, ManualSync sync);

    /**
     * Sync callbacks can arrive after the activity is gone or finishing, so the toast is skipped
     * then.
     */
    private void showToast(String string) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Assigned in onCreateView, so it is null before the view exists; refresh paths check for
     * that.
     */
    protected CalendarView calendarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);
        mTextPaint = new TextPaint();
        mFHTextPaint = new TextPaint();
        mSHTextPaint = new TextPaint();
        textRect = new Rect();
        // Pixels per density-independent pixel, for example 2.0 on a screen whose density factor
        // is 2.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
        textEmployee = (TextView) view.findViewById(R.id.textEmployee);
        // Stays hidden until a subclass calls showEmployeeName.
        textEmployee.setVisibility(View.GONE);
        return view;
    }

    protected void showEmployeeName(String name){
        textEmployee.setText(name);
        textEmployee.setVisibility(View.VISIBLE);
    }

    protected void hideLastSync(){
        textLastSync.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // Runs after onCreateView, so textLastSync is already bound here.
        fillLastSync();
    }

    private void fillLastSync() {
        // Guarded because the sync callback can also call this method.
        if (textLastSync != null) {
            Date lastSyncDate = getLastSyncDate();
            if (lastSyncDate == null) {
                textLastSync.setText(R.string.not_yet_synced);
            } else {
                textLastSync.setText(Helper.formatLastSync(lastSyncDate));
            }
        }
    }

    protected abstract Date getLastSyncDate();

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable bgDrawable, Date dayDate, TextPaint textPaint, int avaialbleWidth, int availableHeight) {
        return false;
    }

    @Override
    @Deprecated
    public CalendarView.State getEventState(Date date) {
        return null;
    }

    @Override
    public void onDateClicked(Date date) {
        // Cache entries are the records stored by onRequestCompleted; a date with no record or no
        // first in punch is ignored.
        IAggregateData attendance = (IAggregateData) calendarView.getCache(date);
        if (attendance != null && attendance.getFirstInPunch() != null) {
            showTimeLogDialog(attendance);
        }
    }

    protected void showDeviationRequestDialog(final IAggregateData data) {
        // The two-option chooser appears only for a day with both a deviation and a first in
        // punch; any other day goes straight to the request dialog.
        if (data.hasDeviation() && data.getFirstInPunch()!=null) {
            String[] texts = new String[]{"Regularization Request", "Time Log"};
            DialogHelper.showOptions(getActivity(), Constants.MMM_DD_YYYY.format(data.getDate()), texts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is the regularization request and index 1 is the time log, matching
                    // the order of texts.
                    switch (which) {
                        case 0:
                            showDeviationRequestDialogInternal(data);
                            break;
                        case 1:
                            showTimeLogDialog(data);
                            dialog.dismiss();
                            break;
                    }
                }
            });
        } else {
            showDeviationRequestDialogInternal(data);
        }
    }

    private void showDeviationRequestDialogInternal(final IAggregateData data) {
        // The base factory returns null, so no dialog opens unless a subclass overrides it.
        final AbstractAddEditDeviationRequestDialog deviationDialog = createRequestDeviationDialog(data);
        if (deviationDialog != null) {
            deviationDialog.showDialog(AbstractAggregateDataFragment.this);
        }
    }

    protected abstract AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data);

    protected void showTimeLogDialog(IAggregateData data) {
        AbstractDayTimeLogDialog timelogDialog = getTimeLogDialog(data);
        // The result is used without a null check, so getTimeLogDialog must always return a
        // dialog.
        timelogDialog.showDialog(this);
    }

    protected void showDeviationDetails(final IAggregateData data) {
        AbstractDayDeviationDialog deviationDialog = createDayDeviationDialog(data);
        if (deviationDialog != null) {
            deviationDialog.showDialog(this);
        }
    }

    @Override
    public int getEventCount(Date date) {
        // Returns -1 for every date; event counts are also turned off in onCreateView.
        return -1;
    }

    @Override
    public void onPageChange(Calendar startingDay) {
        Date today = DateTimeHelper.getTodayDate();
        // Pages that start after today load nothing and show no progress.
        if (!startingDay.getTime().after(today)) {
            requestCompleted = false;
            Date fromDate = MyAggregateData.getFromDate(startingDay);
            // This moves the caller's Calendar object itself; a page starting on January 1 gives a
            // toDate of February 11.
            startingDay.add(Calendar.DAY_OF_MONTH, 41);
            Date toDate = startingDay.getTime();
            boolean showProgress = loadPageData(fromDate,toDate);
            // A spinner opens only if the subclass asks for one and no callback has already marked
            // the request done.
            if (showProgress && !requestCompleted) {
                showProgress();
            }
        }
    }

    protected abstract boolean loadPageData(Date fromDate, Date toDate);

    @Override
    public void onRequestCompleted(List<IAggregateData> data) {
        requestCompleted = true;
        hideProgress();
        // Each record is cached under its own date, and the redraw then lets the calendar draw the
        // new values.
        for (IAggregateData d : data) {
            calendarView.putCache(d.getDate(), d);
        }
        calendarView.invalidate();
    }

    @Override
    public void onRequestFailed(String message) {
        requestCompleted = true;
        hideProgress();
        // The failure message is shown in a dialog with no title.
        DialogHelper.showDialog(getActivity(), null, message);
    }

    /**
     * Reports whether a dialog was visible; the field is always cleared, so a second call does
     * nothing and returns false.
     */
    public boolean hideProgress() {
        boolean isShowned = false;
        if (progressDialog != null) {
            isShowned = progressDialog.isShowing();
            progressDialog.dismiss();
        }
        progressDialog = null;
        return isShowned;
    }

    public ProgressDialog showProgress() {
        return showProgress("Loading...", null);
    }

    public ProgressDialog showProgress(DialogInterface.OnCancelListener onCancelListener) {
        return showProgress("Loading...", onCancelListener);
    }

    public ProgressDialog showProgress(String message) {
        return showProgress(message, null);
    }

    /**
     * An open dialog is dismissed before the field is replaced, so only the newest one is tracked and
     * dismissed by hideProgress. The dialog is indeterminate and can be cancelled with Back, but
     * not by touching outside it.
     */
    public ProgressDialog showProgress(String message, DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(getActivity(), null, message, true, true);
        progressDialog.setCanceledOnTouchOutside(false);
        if (onCancelListener != null) {
            progressDialog.setOnCancelListener(onCancelListener);
        }
        return progressDialog;
    }

    /**
     * Both deviation dialog factories return null here, so the deviation screens stay off unless a
     * subclass supplies dialogs.
     */
    protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(IAggregateData data) {
        return null;
    }

    protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData data) {
        return null;
    }

    public boolean isActivityFinishing() {
        FragmentActivity activity = getActivity();
        // A detached fragment, whose activity is null, also counts as finishing.
        return activity == null || activity.isFinishing();
    }

    protected abstract LegendAdapter.LegendItem[] getLegends();

    public void refresh() {
        if (calendarView != null) {
            // Hands the calendar its own current value back, so whatever setCalendar does is
            // repeated for the page already shown.
            calendarView.setCalendar(calendarView.getCalendar());
        }
    }
}
