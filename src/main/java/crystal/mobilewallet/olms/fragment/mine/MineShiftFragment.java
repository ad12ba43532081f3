/*
 * Shows the signed-in user's shift calendar, with one aggregate-data service serving the refresh
 * sync, the last-sync date and range loading. Day taps do nothing here, unlike the late view.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.content.Context;
import android.os.Bundle;

import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.fragment.base.AbstractDayTimeLogDialog;
import crystal.mobilewallet.olms.fragment.base.AbstractShiftFragment;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.ManualSync;
import crystal.webservice.service.SyncTask;

import java.util.Date;

public class MineShiftFragment extends AbstractShiftFragment {

    private AggregateDataService service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.service = new AggregateDataService(getActivity());
    }

    /**
     * Only the aggregate data is synced, since that is all the shift view loads.
     */
    protected SyncTask[] getRefreshTask(Context context, ManualSync sync) {
        return new SyncTask[] { service.getMySyncHelper().getSyncTask(context, sync, false) };
    }

    @Override
    protected Date getLastSyncDate() {
        return service.getMyLastSync();
    }

    // Day clicks are ignored on the shift view
    @Override
    public void onDateClicked(Date date) {
    }

    @Override
    protected boolean loadPageData(Date fromDate, Date toDate) {
        return service.getMyDataInRange(fromDate, toDate, this);
    }

    /**
     * Builds the user-specific time-log dialog variant for a day's data.
     */
    protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
        return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(getActivity(), data);
    }
}
