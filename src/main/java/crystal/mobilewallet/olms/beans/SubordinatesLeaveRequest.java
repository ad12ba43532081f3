/*
 * Holds a subordinate's leave request synced into the local wallet database, derives its status
 * and day type from stored codes, and posts approve/reject notifications for newly seen pending
 * requests. onBeforeSave decides whether a request is new and pending and fills in the employee.
 * It then either notifies at once or, for comp-off requests, parks the request in a static map
 * keyed by group id. showCompoffNotifications later drains that map, posting one notification per
 * group whose date span covers all its requests, and empties it. The static date helpers find the
 * Monday on or before the first day of a month.
 */
package crystal.mobilewallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.IChangeListener;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.FieldVersion;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.NonDatabaseField;
import crystal.webservice.service.annotation.Sync;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Table(name = "SubLeaveRequest", version = 1, dataSet = WalletDatabase.class, autoIncrementID = false)
@Sync(syncID = "SyncSubordinatesLeaveRequest", isSecure = true, syncEvery = 300000L)
public class SubordinatesLeaveRequest implements ILeaveRequest, IChangeListener<SubordinatesLeaveRequest> {

    /**
     * Forwarding flags stay false until set by Gson or the setters; the long constructor leaves
     * them untouched.
     */
    @SerializedName("ToForward")
    @FieldName("ToForward")
    @FieldVersion(version = 8)
    private boolean ToForward = false;
    @SerializedName("IsForwarded")
    @FieldName("IsForwarded")
    @FieldVersion(version = 8)
    private boolean isForwarded = false;

    public boolean isToForward() {
        return ToForward;
    }

    public void setToForward(boolean toForward) {
        ToForward = toForward;
    }

    public boolean isForwarded() {
        return isForwarded;
    }

    public void setForwarded(boolean isForwarded) {
        this.isForwarded = isForwarded;
    }

    @SerializedName("EmployeeCode")
    @FieldName("employeeCode")
    private String employeeCode;

    @SerializedName("EmployeeName")
    @FieldName("employeeName")
    private String employeeName;

    /**
     * Shared by all requests of one comp-off group. A non-null value sends this request down the
     * grouped notification path instead of notifying at once.
     */
    @SerializedName("CompOffGroupId")
    @FieldName("CompOffGroupId")
    @FieldVersion(version = 14)
    private String CompOffGroupId;

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    /**
     * Used as the record id. onBeforeSave narrows it to int for the table lookup, and
     * showNotification narrows it for the notification id, so values beyond int range are
     * truncated there.
     */
    @SerializedName("LeaveId")
    @FieldName("leaveId")
    @IsID
    private long leaveId;

    @SerializedName("LeaveTypeId")
    @FieldName("leaveTypeId")
    private int leaveTypeId;

    @SerializedName("EmployeeId")
    @FieldName("employeeId")
    private int employeeId;

    @SerializedName("FromDate")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("fromDate")
    private Date fromDate;

    @SerializedName("ToDate")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("toDate")
    private Date toDate;

    @SerializedName("FromDateType")
    @FieldName("fromDateType")
    private String fromDateType;

    @SerializedName("ToDateType")
    @FieldName("toDateType")
    private String toDateType;

    @SerializedName("Reason")
    @FieldName("reason")
    private String reason;

    @SerializedName("Status")
    @FieldName("status")
    private String status;

    @SerializedName("LeaveDays")
    @FieldName("leaveDays")
    private double leaveDays;

    @SerializedName("RejectReason")
    @FieldName("rejectReason")
    private String rejectReason;

    @SerializedName("Type")
    @FieldName("type")
    private String type;

    /**
     * Derived from status on the first call to getLeaveStatus and kept afterwards; it is not
     * persisted.
     */
    @NonDatabaseField
    private RequestStatusEnum leaveStatus;

    @NonDatabaseField
    private LeaveDayTypeEnum leaveDayType;

    @NonDatabaseField
    private LeaveType leaveType = null;

    /**
     * Set only by onBeforeSave when it decides to notify. showNotification reads the name from it,
     * so the employee must be filled in before that call.
     */
    @NonDatabaseField
    private MySubordinates employee = null;

    public SubordinatesLeaveRequest() {
        super();
    }

    /**
     * Sets the core stored fields only. Employee code and name, the comp-off group id and the
     * forwarding flags keep their defaults.
     */
    public SubordinatesLeaveRequest(long leaveId, int leaveTypeId, int employeeId, Date fromDate, Date toDate, String fromDateType, String toDateType, String reason, String status, double leaveDays, String rejectReason, String type) {
        this.leaveId = leaveId;
        this.leaveTypeId = leaveTypeId;
        this.employeeId = employeeId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromDateType = fromDateType;
        this.toDateType = toDateType;
        this.reason = reason;
        this.status = status;
        this.leaveDays = leaveDays;
        this.rejectReason = rejectReason;
        this.type = type;
    }

    @Override
    public RequestStatusEnum getLeaveStatus() {

        // Status is converted once, so a null or unknown code yields UNKNOWN, and that result is
        // reused on every later call.
        if (leaveStatus == null) {
            leaveStatus = RequestStatusEnum.getLeaveStatus(status);
        }

        return leaveStatus;
    }

    @Override
    public LeaveDayTypeEnum getLeaveDayType() {
        // When exactly one of the two type codes is set, that one decides the day type; when both
        // or neither are set, fromDateType is used.
        if (leaveDayType == null) {
            //checking which day type is not null
            if (fromDateType != null && toDateType == null)
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(fromDateType);
            else if (toDateType != null && fromDateType == null)
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(toDateType);
            else
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(fromDateType);
        }
        return leaveDayType;
    }

    @Override
    public LeaveType getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(LeaveType leaveType) {
        this.leaveType = leaveType;
    }

    @Override
    public int getLeaveTypeId() {
        return leaveTypeId;
    }

    public void setLeaveTypeId(int leaveTypeId) {
        this.leaveTypeId = leaveTypeId;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    @Override
    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    @Override
    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    @Override
    public String getFromDateType() {
        return fromDateType;
    }

    public void setFromDateType(String fromDateType) {
        this.fromDateType = fromDateType;
    }

    @Override
    public String getToDateType() {
        return toDateType;
    }

    public void setToDateType(String toDateType) {
        this.toDateType = toDateType;
    }

    @Override
    public String getReasons() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public double getLeaveDays() {
        return leaveDays;
    }

    public void setLeaveDays(double leaveDays) {
        this.leaveDays = leaveDays;
    }

    @Override
    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public long getLeaveId() {
        return leaveId;
    }

    /**
     * Moves the given calendar, which is changed in place, to the Monday on or before the first of
     * its month and returns that time. Calendar counts Sunday as 1 and Monday as 2. For a month
     * starting on Thursday (5), the step adds -5 + 2 = -3 days and lands on Monday. Sunday needs
     * the separate -6 step, because the general formula would move it forward one day to the
     * Monday after.
     */
    public static Date getFromDate(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // if first day of month is sunday set from date as previous monday
            calendar.add(Calendar.DATE, -6);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            // if first day of month is not monday and also not sunday, set from date as previous monday
            calendar.add(Calendar.DATE, -calendar.get(Calendar.DAY_OF_WEEK) + 2);
        }
        return calendar.getTime();
    }

    /**
     * Starts from the current time and passes the calendar to DateTimeHelper.getDatePart. It then
     * steps back one month and moves to the Monday on or before the first day of that month.
     */
    public static Date getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        calendar.add(Calendar.MONTH, -1);
        return getFromDate(calendar);
    }

    /**
     * Static and shared by every instance. It holds pending comp-off requests grouped by group id
     * between onBeforeSave and showCompoffNotifications, and its TreeMap iteration follows group
     * id order.
     */
    private static TreeMap<String, List<SubordinatesLeaveRequest>> CompoffLeaveRequests = new TreeMap<>();

    /**
     * Posts one notification per group through the group's first request, which works out the date
     * span for the whole list. The map is then cleared so later calls start empty.
     */
    public static void showCompoffNotifications(Context context) {
        for (Map.Entry<String, List<SubordinatesLeaveRequest>> groupLeaves : CompoffLeaveRequests.entrySet()) {
            groupLeaves.getValue().get(0).showNotification(context);
        }
        CompoffLeaveRequests.clear();
    }

    public void showNotification(Context context) {
        Date FromDate = getFromDate();
        Date ToDate = getToDate();
        // For a queued group, the span runs from the earliest from date to the to date of the
        // request with the latest from date. For example, requests on the 3rd–4th and 10th–11th
        // give a range from the 3rd to the 11th. Sorting reorders the shared list in place.
        if (getCompOffGroupId() != null && CompoffLeaveRequests.containsKey(getCompOffGroupId())) {
            List<SubordinatesLeaveRequest> list = CompoffLeaveRequests.get(getCompOffGroupId());
            Collections.sort(list, new Comparator<SubordinatesLeaveRequest>() {
                @Override
                public int compare(SubordinatesLeaveRequest lhs, SubordinatesLeaveRequest rhs) {
                    return lhs.getFromDate().compareTo(rhs.getFromDate());
                }
            });
            SubordinatesLeaveRequest firstLeave = list.get(0);
            SubordinatesLeaveRequest lastLeave = list.get(list.size() - 1);

            FromDate = firstLeave.getFromDate();
            ToDate = lastLeave.getToDate();
        }
        String fromDate = Constants.DATE_FORMAT.format(FromDate);
        String toDate = Constants.DATE_FORMAT.format(ToDate);
        // The employee must already have been set by onBeforeSave, because its name fills both
        // text lines.
        NotificationHelper.showApproveRejectNotification(context, (int) leaveId,
                "leave", 100000,
                "crystal.mobilewallet.action.SUB_ORD_LEAVE_APPROVE_OR_REJECT", employee.getEmployeeName(),
                " Requested Leave on " + fromDate + " to " + toDate
                , "Applied Leave By " + employee.getEmployeeName());
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<SubordinatesLeaveRequest> table, SQLiteDatabase db) {
        // A null result means no row with this id is stored yet, so only first arrivals can
        // notify.
        ILeaveRequest oldData = table.getItem(db, (int) leaveId);
        boolean managerNotify = SettingsActivity.isManagerNotifyOn(context);
        boolean leaveNotify = SettingsActivity.isLeaveNotifyOn(context);
        // Requires a finished first sync, manager and leave notification settings both on, a new
        // record and PENDING status. If any of these fails, nothing is queued or shown.
        if (ManualSync.firstSyncDone(context) && managerNotify && leaveNotify && oldData == null &&
                getLeaveStatus() == RequestStatusEnum.PENDING) {
            DataSetHelper<WalletDatabase> dataSet = DataSetHelper.createDataSet(context, WalletDatabase.class);
            TableHelper<MySubordinates> subordinateTable = dataSet.getTableHelper(MySubordinates.class);
            EmployeeService service = new EmployeeService(context);
            employee = service.getSubordinatesEmployee(subordinateTable, db, employeeId);

            // comp-off requests are grouped and notified together later
            if (getCompOffGroupId() != null) {
                // The group's list is created the first time its id is seen, and later requests
                // with the same group id join it. Each queued instance stays referenced until
                // showCompoffNotifications clears the map.
                List<SubordinatesLeaveRequest> list = CompoffLeaveRequests.get(getCompOffGroupId());
                if (list == null) {
                    list = new ArrayList<>();
                    CompoffLeaveRequests.put(getCompOffGroupId(), list);
                }
                list.add(this);
            } else {
                showNotification(context);
            }
        }
    }

    @Override
    public void onChanged(Context context) {

    }


    @Override
    public String getCompOffGroupId() {
        return CompOffGroupId;
    }

}
