/*
 * Holds a subordinate's deviation (regularization) request synced into the local wallet database,
 * and raises an approve/reject notification when a new pending request first appears. The copy
 * constructor builds one from any IDeviationRequest. onBeforeSave is given the table helper and
 * open database, and checks whether this request id is already stored. Only for an unseen pending
 * request does it look up the requesting employee and post the notification.
 */
package crystal.mobilewallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.Constants;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.IChangeListener;
import crystal.webservice.service.annotation.Sync;

@Table(name = "SubordinatesDeviationRequest", version = 4,
        dataSet = WalletDatabase.class, autoIncrementID = false)
@Sync(syncID = "SyncSubDeviationRequest", isSecure = true,
        syncEvery = 300000L)
public class SubordinatesDeviationRequest extends DeviationRequest implements
        IChangeListener<SubordinatesDeviationRequest> {

    public SubordinatesDeviationRequest() {
        super();
    }

    /**
     * Copies each listed field from the given request one by one; any field not listed here keeps
     * its default.
     */
    public SubordinatesDeviationRequest(IDeviationRequest dRequest) {
        setDeviationRequestId(dRequest.getDeviationRequestId());
        setApproveBy(dRequest.getApproveBy());
        setDayStatusCode(dRequest.getDayStatusCode());
        setDayStatusName(dRequest.getDayStatusName());
        setDeviationType(dRequest.getDeviationType());
        setDeviationDate(dRequest.getDeviationDate());
        setEmployeeId(dRequest.getEmployeeId());
        setRequestBy(dRequest.getRequestBy());
        setRequestStatus(dRequest.getRequestStatus());
        setEndTime(dRequest.getEndTime());
        setStartTime(dRequest.getStartTime());
        setLeaveStatus(dRequest.getLeaveStatus());
        setReason(dRequest.getReason());
        setRemarks(dRequest.getRemarks());
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<SubordinatesDeviationRequest> table, SQLiteDatabase db) {
        // A null lookup by this request's id means the record is not stored yet, which is what
        // makes it count as a new arrival.
        SubordinatesDeviationRequest oldData = table.getItem(db, DeviationRequestId);
        boolean deviationNotify = SettingsActivity.isDeviationNotifyOn(context);
        boolean managerNotify = SettingsActivity.isManagerNotifyOn(context);
        // All four must hold: the first manual sync has finished, manager notifications are on,
        // the record is new and its status is PENDING. The deviation-notify setting is checked
        // only afterwards, so the employee lookup still happens when that setting is off.
        if (ManualSync.firstSyncDone(context) && managerNotify && oldData == null &&
                getDeviationStatus() == RequestStatusEnum.PENDING) {
            DataSetHelper<WalletDatabase> dataSet = DataSetHelper.createDataSet(context, WalletDatabase.class);
            TableHelper<MySubordinates> subordinateTable = dataSet.getTableHelper(MySubordinates.class);
            EmployeeService service = new EmployeeService(context);
            // Resolves the requesting employee through the subordinates table on the same open
            // database, so the notification can show the employee's name.
            MySubordinates employee = service.getSubordinatesEmployee(subordinateTable, db, employeeId);
            // The deviation date is formatted once with the shared date format and placed into the
            // notification text.
            String DevDate = Constants.DATE_FORMAT.format(getDeviationDate());

            if (deviationNotify) {
                NotificationHelper.showApproveRejectNotification(context, DeviationRequestId,
                        "Sub Regularization", 400000, "crystal.mobilewallet.action.SUB_ORD_D_REQ_APPROVE_OR_REJECT",
                        employee.getEmployeeName(), " Requested Regularization on " + DevDate
                        , "Applied Regularization Request By " + employee.getEmployeeName());
            }
        }


    }

    @Override
    public void onChanged(Context context) {

    }


}
