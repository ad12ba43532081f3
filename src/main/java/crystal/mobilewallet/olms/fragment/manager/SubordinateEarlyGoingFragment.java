/*
 * Shows one subordinate's early-going calendar on top of AbstractEarlyGoingFragment. The
 * subordinate is read from the arguments and the deviation mode from the login. Every date-tap
 * path here needs the day to have an early-going value; deviation details come first, then the
 * manager's request dialog, then the base day view. Refresh syncs both the subordinate's
 * aggregates and the subordinate deviation requests.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractEarlyGoingFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class SubordinateEarlyGoingFragment extends AbstractEarlyGoingFragment
{
    public static final String SUBORDINATE = "Subordinate";
    private MySubordinates subordinate;
    private AggregateDataService service;
    private DeviationService devService;
    /**
     * The mode stays null without a login. A null mode still enters the deviation block in
     * onDateClicked, but it cannot open the request dialog.
     */
    private DRequestTypeEnum deviationRequest;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        service = new AggregateDataService(getActivity());
        devService = new DeviationService(getActivity());
        // This needs the arguments bundle that createfragment builds.
        subordinate = (MySubordinates) getArguments()
                .getSerializable(SUBORDINATE);
        // The deviation mode is set up only when a login is present.
        Login login = Login.getSingleton();
        if (login != null)
        {
            deviationRequest = login.getdRequestStatus();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view=super.onCreateView(inflater, container, savedInstanceState);
        // The subordinate set in onCreate is available here, because onCreate runs before
        // onCreateView.
        showEmployeeName(subordinate.getEmployeeName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manualSync)
    {

        // The aggregate sync is keyed by employee id. The deviation request sync takes no employee
        // id.
        return new SyncTask[] {
                service.getSubAggregateSyncHelper(subordinate.getEmployeeId())
                        .getSyncTask(context,
                                manualSync,
                                false),
                devService.getSubDeviationRequestSyncHelper().getSyncTask(context, manualSync, false)
        };
    }

    @Override
    protected Date getLastSyncDate()
    {
        return service.getSubordinateLastSync(subordinate.getEmployeeId());
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(
            IAggregateData aggregatedData)
    {
        return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(),
                subordinate.getEmployeeId(),
                aggregatedData);
    }

    @Override
    public void onDateClicked(Date date) {
        // Taps on days without cached data are ignored.
        final IAggregateData earlyGoing = (IAggregateData) calendarView.getCache(date);
        Date yesterDay = DateTimeHelper.getTodayDate(-1);
        if (earlyGoing != null) {
            if (deviationRequest != DRequestTypeEnum.NO) {
                // Recorded deviation details are shown only on days that also have an early-going
                // value.
                if (earlyGoing.getdType() != null
                        && earlyGoing.getEarlyGoing() != null
                        && earlyGoing.getdType().length() > 0) {
                    showDeviationDetails(earlyGoing);
                    return;
                }
                else if (deviationRequest == DRequestTypeEnum.MANAGER && earlyGoing.hasDeviation()
                        && earlyGoing.getEarlyGoing() != null && !date.after(yesterDay) && !earlyGoing.isvCompleted()) {
                    showDeviationRequestDialog(earlyGoing);
                    return;
                }
            }
            // Days without an early-going value ignore the tap.
            if (earlyGoing.getEarlyGoing() != null) {
                showSuperOnDateClicked(date);
            }
        }
    }

    @Override
    public void showSuperOnDateClicked(Date date) {
        // This goes to the base date handler and bypasses the checks in onDateClicked.
        super.onDateClicked(date);
    }

    @Override
    protected boolean loadPageData(Date fromDate, Date toDate)
    {
        // Loads the range for this subordinate, with this fragment as the listener.
        return service.getSubordinateDataInRange(subordinate.getEmployeeId(),
                fromDate,
                toDate,
                this);
    }

    public static SubordinateEarlyGoingFragment createfragment(
            final MySubordinates subordinate)
    {
        // The factory puts the subordinate into arguments that survive the fragment being
        // re-created.
        SubordinateEarlyGoingFragment subef = new SubordinateEarlyGoingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SUBORDINATE, subordinate);
        subef.setArguments(bundle);
        return subef;
    }

    @Override
    public void refresh() {
        // A refresh request runs the same path as the refresh button.
        onRefreshClicked();
    }
}
