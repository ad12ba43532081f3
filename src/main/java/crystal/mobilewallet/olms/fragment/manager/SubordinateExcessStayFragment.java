/*
 * Shows one subordinate's excess-stay calendar on top of AbstractExcessStayFragment. It only feeds
 * the subordinate's identity, read from the arguments, into the base hooks for syncing, data
 * loading and the time-log dialog. It adds no deviation handling and no date-tap logic of its own.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractExcessStayFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class SubordinateExcessStayFragment extends AbstractExcessStayFragment
{
    /**
     * This is the argument key that createfragment writes and onCreate reads.
     */
    public static final String SUBORDINATE = "Subordinate";
    private MySubordinates subordinate;
    private AggregateDataService service;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        service = new AggregateDataService(getActivity());
        // This needs the bundle that createfragment builds.
        subordinate = (MySubordinates) getArguments()
                .getSerializable(SUBORDINATE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view=super.onCreateView(inflater, container, savedInstanceState);
        // The subordinate from onCreate is set by now, because onCreate runs before onCreateView.
        showEmployeeName(subordinate.getEmployeeName());
        return view;
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync manualSync)
    {

        // A single task syncs only this subordinate's aggregates, keyed by employee id.
        return new SyncTask[] {
                service.getSubAggregateSyncHelper(subordinate.getEmployeeId())
                        .getSyncTask(context,
                                manualSync,
                                false) };
    }

    @Override
    protected Date getLastSyncDate()
    {
        // The last-sync time is looked up per subordinate.
        return service.getSubordinateLastSync(subordinate.getEmployeeId());
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(
            IAggregateData aggregatedData)
    {
        // The time-log dialog is bound to this subordinate's employee id.
        return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(getActivity(),
                subordinate.getEmployeeId(),
                aggregatedData);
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

    public static SubordinateExcessStayFragment createfragment(
            final MySubordinates subordinate)
    {
        // The factory stores the subordinate in arguments that Android restores when it re-creates
        // the fragment.
        SubordinateExcessStayFragment subex = new SubordinateExcessStayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SUBORDINATE, subordinate);
        subex.setArguments(bundle);
        return subex;
    }
}
