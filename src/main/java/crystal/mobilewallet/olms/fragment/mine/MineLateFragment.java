/*
 * Shows the signed-in user's own lateness calendar on top of a base late-view fragment. onCreate
 * creates the aggregate, deviation and time-log services only when a login singleton exists, and
 * the later methods assume that happened, since the services are otherwise left null. Those
 * services feed the refresh sync tasks, the last-sync date and the page loading. A day tap uses
 * the cached day entry and the user's deviation-request setting to choose between showing existing
 * deviation details, opening a new request dialog, or falling back to the base handler.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.content.Context;
import android.os.Bundle;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractAddEditDeviationRequestDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayDeviationDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractLateFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class MineLateFragment extends AbstractLateFragment {

    private AggregateDataService aggService;

    private DeviationService devService;

    private TimeLogService timeLogService;

    /**
     * The login's deviation-request setting: NO turns off both deviation branches in
     * onDateClicked, and only EMPLOYEE may open a new request.
     */
    private DRequestTypeEnum deviationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login login = Login.getSingleton();
        if (login != null) {
            timeLogService = new TimeLogService(getActivity());
            aggService = new AggregateDataService(getActivity());
            devService = new DeviationService(getActivity());
            deviationRequest = login.getdRequestStatus();
        }
    }

    @Override
    protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
        // Each refresh syncs all three data sets the calendar and its dialogs draw on: day
        // aggregates, the user's deviation requests and time logs.
        return new SyncTask[] {
                aggService.getMySyncHelper().getSyncTask(context, sync, false),
                devService.getMyDeviationRequestSyncHelper().getSyncTask(context, sync, false),
                timeLogService.getSyncHelper().getSyncTask(context, sync, false) };
    }

    @Override
    public void onDateClicked(Date date) {
        IAggregateData late = calendarView.getCache(date);
        // Upper bound for new requests: only a date that is not after this value can be requested,
        // so today and future days are excluded.
        Date yesterDay = DateTimeHelper.getTodayDate(-1);
        if (late != null) {
            if (deviationRequest != DRequestTypeEnum.NO) {
                // A day that already carries a deviation type shows its details first, so it never
                // reopens the request dialog.
                if (late.getdType() != null && late.getLate() != null && late.getdType().length() > 0) {
                    showDeviationDetails(late);
                    return;
                }
                // Requests are only allowed for past days that are not yet completed
                if (deviationRequest == DRequestTypeEnum.EMPLOYEE && late.hasDeviation() && late.getLate() != null
                        && !date.after(yesterDay) && !late.isvCompleted()) {
                    showDeviationRequestDialog(late);
                    return;
                }
            }
            // Fallback for days with a late value only; a tap on a day with no cache entry or no
            // lateness does nothing.
            if (late.getLate() != null) {
                showSuperOnDateClicked(date);
            }
        }
    }

    /**
     * Gives callers the base tap behaviour directly, skipping the deviation checks in this class's
     * override.
     */
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);
    }

    protected Date getLastSyncDate() {
        return aggService.getMyLastSync();
    }

    @Override
    protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(IAggregateData late) {
        return new AbstractAddEditDeviationRequestDialog.DeviationRequestDialog(getActivity(), late);
    }

    @Override
    protected AbstractDayDeviationDialog createDayDeviationDialog(IAggregateData late) {
        return new AbstractDayDeviationDialog.MyDayDeviationRequestDialog(getActivity(), late);
    }

    @Override
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData late) {
        return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), late);
    }

    @Override
    protected boolean loadPageData(Date fromDate, Date toDate) {
        // Range loading is handed to the service with this fragment as the callback target; the
        // boolean is whatever the service reports.
        return aggService.getMyDataInRange(fromDate, toDate, this);
    }
}
