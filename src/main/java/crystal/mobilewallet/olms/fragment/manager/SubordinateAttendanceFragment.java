/*
 * Shows one subordinate's attendance calendar on top of AbstractAttendanceFragment, supplying the
 * sync tasks, the data loading and the dialogs for that subordinate. The subordinate comes from
 * the arguments set by createfragment, and the deviation mode comes from the current login.
 * Tapping a date shows recorded deviation details, a manager's deviation request dialog, or the
 * base day view, in that order of priority. When the subordinate has an office mail id, a menu
 * action composes an email that lists the punch deviations in the calendar range up to yesterday.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import crystal.SendUtil;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractAddEditDeviationRequestDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractAttendanceFragment;
import crystal.mobilewallet.olms.fragment.base.AbstractDayDeviationDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Calendar;
import java.util.Date;

public class SubordinateAttendanceFragment extends AbstractAttendanceFragment
{
    /**
     * This is the argument key. createfragment stores the subordinate under it and onCreate reads
     * it back.
     */
    public static final String SUBORDINATE = "Subordinate";
    private MySubordinates subordinate;
    private AggregateDataService aggService;
    private DeviationService devService;
    /**
     * The mode stays null when no login is present.
     */
    private DRequestTypeEnum deviationRequest;
    /**
     * The mail id stays null without a login, which hides the mail menu item.
     */
    private String emailId;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        aggService = new AggregateDataService(getActivity());
        devService = new DeviationService(getActivity());
        // This needs the arguments bundle that createfragment builds.
        subordinate = (MySubordinates) getArguments()
                .getSerializable(SUBORDINATE);
        // The deviation mode, the mail id and the stripe are set up only when a login is present.
        Login login = Login.getSingleton();
        if (login != null)
        {
            deviationRequest = login.getdRequestStatus();
            emailId = subordinate.getOffMailId();
            drawableStripe = getResources().getDrawable(R.drawable.stripe);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The mail action is offered only when the mail id is non-empty.
        if (emailId != null && emailId.length() > 0) {
            inflater.inflate(R.menu.menu_mail, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_mail) {
            sendAttendanceMail();
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendAttendanceMail() {
        // The helpers get copies, so the calendar view's own Calendar is left untouched.
        Date fromDate = MyAggregateData.getFromDate((Calendar) calendarView.getCalendar().clone());
        Date toDate = MyAggregateData.getToDate((Calendar) calendarView.getCalendar().clone());

        Calendar start = Calendar.getInstance();
        start.setTime(fromDate);
        Calendar end = Calendar.getInstance();
        end.setTime(toDate);
        String details = "";
        // The walk stops at yesterday, so today and future days are never listed.
        Date yesterDay = DateTimeHelper.getTodayDate(-1);
        Date date = start.getTime();
        // The walk goes day by day from the start date to the earlier of the end date and
        // yesterday. For example, if the range runs from the 1st to the 30th and today is the
        // 10th, the 1st to the 9th are checked.
        while (!start.after(end) && !date.after(yesterDay)) {
            // Days with no cached data are skipped.
            IAggregateData subdata = (IAggregateData) calendarView.getCache(date);
            if (subdata != null) {
                String localDate = Constants.DATE_FORMAT.format(subdata.getDate());
                // Each day yields at most one line, checked in order: no punch on a working day,
                // then a single punch, then an odd last punch. Holidays and week-offs never count
                // as "No in-out punch".
                if (subdata.isNoInOutPunch() && !subdata.getIsHoliday() && !subdata.getIsWeekOff()) {
                    details += localDate;
                    details += "\t\t";
                    details += "No in-out punch\n";
                } else if (subdata.isSinglePunch()) {
                    details += localDate;
                    details += "\t\t";
                    details += "Single punch\n";
                } else if (subdata.getLastOddPunch() != null) {
                    details += localDate;
                    details += "\t\t";
                    details += "Odd punch" + "\n";
                }
            }
            start.add(Calendar.DATE, 1);
            date = start.getTime();
        }
        // If no day produced a line, a toast is shown and no mail is composed.
        if (details.length() == 0) {
            showToast("No Deviation to send");
        } else {
            details = "Check the below Deviations" + "\n" + "\n" + details;
            Log.v("Details", details);
            // The mail is composed to the subordinate's office mail id only.
            startActivity(SendUtil.composeMail(details, new String[]{emailId}));
        }
    }

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    private Drawable drawableStripe;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view=super.onCreateView(inflater, container, savedInstanceState);
        showEmployeeName(subordinate.getEmployeeName());
        return view;
    }

    @Override
    public void onDateClicked(final Date date)
    {
        Date yesterDay = DateTimeHelper.getTodayDate(-1);
        final IAggregateData attendance = (IAggregateData) calendarView.getCache(date);

        // Taps on days without cached data are ignored.
        if (attendance != null)
        {
            // A null mode, which happens when there is no login, also passes this check. In that
            // case only recorded deviation types are shown, because the request branch needs
            // MANAGER.
            if (deviationRequest != DRequestTypeEnum.NO)
            {
                if (attendance.getdType() != null
                        && attendance.getdType().length() > 0)
                {
                    showDeviationDetails(attendance);
                    return;
                }
                else if (deviationRequest == DRequestTypeEnum.MANAGER && attendance.hasDeviation()
                        && !date.after(yesterDay) && !attendance.isvCompleted())
                {
                    showDeviationRequestDialog(attendance);
                    return;
                }
            }

            // Otherwise the base day view opens, but only for days with a first in-punch.
            if (attendance.getFirstInPunch() != null)
            {
                showSuperOnDateClicked(date);
            }
        }
    }

    /**
     * This calls the base date handler directly and bypasses the checks above.
     */
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);
    }

    @Override
    protected SyncTask[] getRefreshTask(final Context context, final ManualSync manualSync)
    {

        // Two tasks are returned. The first syncs this subordinate's aggregates, keyed by employee
        // id, and the second syncs subordinate deviation requests.
        return new SyncTask[] {
                aggService.getSubAggregateSyncHelper(subordinate.getEmployeeId())
                        .getSyncTask(context,
                                manualSync,
                                false),
                devService.getSubDeviationRequestSyncHelper().getSyncTask(context, manualSync, false) };
    }

    @Override
    protected Date getLastSyncDate()
    {
        // The last-sync time is tracked per subordinate.
        return aggService.getSubordinateLastSync(subordinate.getEmployeeId());
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData aggregateData)
    {
        return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(),
                subordinate.getEmployeeId(),
                aggregateData);
    }

    @Override
    protected boolean loadPageData(Date fromDate, Date toDate)
    {
        // Loads the range for this subordinate, with this fragment as the listener, and passes the
        // service's boolean back to the base class.
        return aggService.getSubordinateDataInRange(subordinate.getEmployeeId(),
                fromDate,
                toDate,
                this);
    }

    @Override
    protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(
            IAggregateData attendance)
    {
        return new AbstractAddEditDeviationRequestDialog.DeviationRequestManagerDialog(getActivity(),
                subordinate.getEmployeeId(), attendance);
    }

    @Override
    protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData attendance)
    {
        return new AbstractDayDeviationDialog.SubDayDeviationRequestDialog(getActivity(),
                subordinate.getEmployeeId(), attendance);
    }

    public static SubordinateAttendanceFragment createfragment(
            final MySubordinates subordinate)
    {
        // Building the fragment through this factory puts the subordinate in the arguments, which
        // Android restores when it re-creates the fragment.
        SubordinateAttendanceFragment subattf = new SubordinateAttendanceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SUBORDINATE, subordinate);
        subattf.setArguments(bundle);
        return subattf;
    }

    @Override
    public void refresh() {
        // A refresh request runs the same path as the refresh button.
        onRefreshClicked();
    }
}
