/*
 * Holds one leave request that is synced from the server and stored in the wallet database, and
 * also acts as a dismissable card and a save listener. Before each save, onBeforeSave compares the
 * incoming status with the stored row. When the status has changed to a non-pending value and
 * notifications are enabled, it posts a notification at once, or for comp-off requests buffers the
 * request in a static map shared by all instances. showCompoffNotifications must then be called to
 * post one notification per comp-off group and empty that map. getView renders the card, and
 * onDismiss writes the cleared card flag back to the table.
 */
package crystal.mobilewallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.R;
import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.olms.service.LeaveTypeService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.ViewHolderMap;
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

@Table(name = "MyLeaveRequest", version = 1, autoIncrementID = false, dataSet = WalletDatabase.class)
@Sync(syncID = "SyncMyLeaveRequests", syncEvery = 300000L, isSecure = true)
public class MyLeaveRequest implements ICard, IChangeListener<MyLeaveRequest>, ILeaveRequest {
    /**
     * Buffer of comp-off requests whose status changed during a save, keyed by comp-off group id
     * and ordered by that key string. onBeforeSave fills it and only showCompoffNotifications
     * empties it; being static, every instance shares it.
     */
    private static TreeMap<String, List<MyLeaveRequest>> CompoffLeaveRequests = new TreeMap<String, List<MyLeaveRequest>>();

    @SerializedName("LeaveId")
    @FieldName("leaveId")
    @IsID
    private long leaveId;

    /**
     * Group key that ties several comp-off requests together so they yield a single notification;
     * null for ordinary leave, which takes the immediate-notification path. Tagged with field
     * version 14, unlike the other columns.
     */
    @SerializedName("CompOffGroupId")
    @FieldName("CompOffGroupId")
    @FieldVersion(version = 14)
    private String CompOffGroupId;

    @SerializedName("LeaveTypeId")
    @FieldName("leaveTypeId")
    private int leaveTypeId;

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

    @SerializedName("LeaveDays")
    @FieldName("leaveDays")
    private double leaveDays;

    @SerializedName("Reason")
    @FieldName("reasons")
    private String reasons;

    @SerializedName("Status")
    @FieldName("status")
    private String status;

    @SerializedName("RejectReason")
    @FieldName("rejectReason")
    private String rejectReason;

    @SerializedName("Type")
    @FieldName("type")
    private String type;

    /**
     * Persisted flag that is true once a notification has been shown for this request, so it is
     * shown as a card; onDismiss sets it back to false and isDismiss reports its inverse.
     */
    @FieldName("showAsCard")
    private boolean showAsCard = false;
    /**
     * Non-persisted cache parsed from status on first use by getLeaveStatus.
     */
    @NonDatabaseField
    private RequestStatusEnum leaveStatus;
    @NonDatabaseField
    private LeaveDayTypeEnum leaveDayType;
    /**
     * Filled only by onBeforeSave or setLeaveType; showNotification falls back to "unknown" while
     * it is null.
     */
    @NonDatabaseField
    private LeaveType leaveType = null;

    public MyLeaveRequest() {
    }

    public MyLeaveRequest(long leaveId, int leaveTypeId, Date fromDate, Date toDate, String fromDateTypes, String toDateTypes, double leaveDays, String reasons, String status, String rejectReason, String type) {
        super();
        this.leaveId = leaveId;
        this.leaveTypeId = leaveTypeId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromDateType = fromDateTypes;
        this.toDateType = toDateTypes;
        this.leaveDays = leaveDays;
        this.reasons = reasons;
        this.status = status;
        this.rejectReason = rejectReason;
        this.type = type;
    }

    @Override
    public long getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(long leaveId) {
        this.leaveId = leaveId;
    }

    @Override
    public String getToDateType() {
        return toDateType;
    }

    public void setToDateType(String toDateType) {
        this.toDateType = toDateType;
    }

    @Override
    public int getLeaveTypeId() {
        return leaveTypeId;
    }

    public void setLeaveTypeId(int leaveTypeId) {
        this.leaveTypeId = leaveTypeId;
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
    public double getLeaveDays() {
        return leaveDays;
    }

    public void setLeaveDays(double leaveDays) {
        this.leaveDays = leaveDays;
    }

    /**
     * Overrides the value getLeaveDayType would otherwise derive, because that getter computes
     * only while this field is null.
     */
    public void setLeaveDayType(LeaveDayTypeEnum leaveDayType) {
        this.leaveDayType = leaveDayType;
    }

    @Override
    public String getFromDateType() {
        return fromDateType;
    }

    public void setFromDateType(String fromDateType) {
        this.fromDateType = fromDateType;
    }

    @Override
    public String getReasons() {
        return reasons;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
    public RequestStatusEnum getLeaveStatus() {
        // Parsed once and cached, so a later setStatus does not refresh it once the field is
        // non-null.
        if (leaveStatus == null) {
            leaveStatus = RequestStatusEnum.getLeaveStatus(status);
        }
        return leaveStatus;
    }

    @Override
    public LeaveDayTypeEnum getLeaveDayType() {
        // Uses whichever date-type string is present when only one is set; when both are set, or
        // both are null, fromDateType wins. The result is cached, so later type setters have no
        // effect here.
        if (leaveDayType == null) {
            if (fromDateType != null && toDateType == null) {
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(fromDateType);
            } else if (toDateType != null && fromDateType == null) {
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(toDateType);
            } else {
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(fromDateType);
            }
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
    public void onBeforeSave(Context context, IDatabaseHelper<MyLeaveRequest> helper, SQLiteDatabase db) {
        // Loads the stored row with the same id, truncated to int, so the old status can be
        // compared with the incoming one; null means the request is not stored yet.
        ILeaveRequest dbLeave = helper.getItem(db, (int) leaveId);
        boolean isNotificationOn = SettingsActivity.isEmployeeNotifyOn(context);
        boolean isLeaveNotificationOn = SettingsActivity.isLeaveReqNotifyOn(context);
        // Notifies only after the first manual sync, for an already stored row, with both the
        // employee and leave-request notification settings on, when the status actually changed
        // and the new status is not PENDING.
        if (ManualSync.firstSyncDone(context) && dbLeave != null && isNotificationOn && isLeaveNotificationOn && dbLeave.getLeaveStatus() != this.getLeaveStatus() && this.getLeaveStatus() != RequestStatusEnum.PENDING) {
            // Looked up through the open db passed in and kept in the field, so the notification
            // text can name the leave type.
            leaveType = new LeaveTypeService(context).getLeaveType(db, leaveTypeId);

            // Comp-off requests of one group are collected instead of notified here, so a single
            // notification can later cover the group's whole date range.
            if (this.getCompOffGroupId() != null) {
                List<MyLeaveRequest> leaves = CompoffLeaveRequests.get(this.getCompOffGroupId());
                if (leaves == null) {
                    leaves = new ArrayList<MyLeaveRequest>();
                    CompoffLeaveRequests.put(this.getCompOffGroupId(), leaves);
                }
                leaves.add(this);
            } else
                showNotification(context);
        }
    }

    /**
     * Posts one notification per buffered group, through the first request added to that group,
     * then clears the buffer so no group is notified twice. Must run after the saves that filled
     * it; nothing is shown for buffered requests otherwise.
     */
    public static void showCompoffNotifications(Context context) {
        for (Map.Entry<String, List<MyLeaveRequest>> compOffLeaves : CompoffLeaveRequests.entrySet()) {
            compOffLeaves.getValue().get(0).showNotification(context);
        }
        CompoffLeaveRequests.clear();
    }

    public void showNotification(Context context) {

        Date fromDate, toDate;
        fromDate = getFromDate();
        toDate = getToDate();
        // For a buffered group, the shown range spans the group. The list is sorted in place by
        // start date; the start comes from the earliest request and the end from the last one's
        // toDate. For example, requests starting on days 3, 1 and 2 give day 1's fromDate to day
        // 3's toDate.
        if (this.getCompOffGroupId() != null && CompoffLeaveRequests.containsKey(this.getCompOffGroupId())) {
            List<MyLeaveRequest> leaves = CompoffLeaveRequests.get(this.getCompOffGroupId());
            Collections.sort(leaves, new Comparator<MyLeaveRequest>() {

                @Override
                public int compare(MyLeaveRequest lhs, MyLeaveRequest rhs) {
                    return lhs.getFromDate().compareTo(rhs.getFromDate());
                }
            });
            MyLeaveRequest leave = leaves.get(0);
            fromDate = leave.getFromDate();

            leave = leaves.get(leaves.size() - 1);
            toDate = leave.getToDate();

        }

        String fromDateString = Constants.DATE_FORMAT.format(fromDate);
        String toDateString = Constants.DATE_FORMAT.format(toDate);

        String leaveDescription = leaveType == null ? "unknown" : leaveType.getLeaveDescription();
        // The int-cast leaveId serves as the notification id; title and body both carry the status
        // text from getLeaveStatus.
        NotificationHelper.showNotification(context, (int) leaveId, "leave", "crystal.mobilewallet.action.LEAVE_APPROVED", "Your " + leaveDescription + " " + getLeaveStatus().toString(), fromDateString + " to " + toDateString, "Your Leave is " + getLeaveStatus().toString());
        // Marks the request to appear as a card; the flag is stored only when this object is next
        // saved.
        showAsCard = true;
    }

    /**
     * Moves the calendar to the Monday on or before the first day of its month and returns that
     * instant, modifying the passed calendar. With DAY_OF_WEEK 1 for Sunday and 2 for Monday, a
     * Sunday first goes back 6 days and a Monday stays. Any other first goes back DAY_OF_WEEK
     * minus 2 days; for example, Thursday (5) goes back 3.
     */
    public static Date getFromDate(Calendar cal) {
        cal.set(Calendar.DATE, 1);
        if (cal.get(Calendar.DAY_OF_WEEK) == 1)
            cal.add(Calendar.DAY_OF_MONTH, -6);
        else if (cal.get(Calendar.DAY_OF_WEEK) != 2) {
            cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) + 2);
        }
        return cal.getTime();

    }

    /**
     * Default start of the listed range: two months before the current date, then snapped by
     * getFromDate to the Monday on or before the first of that month.
     */
    public static Date getDefaultFromDate() {
        Calendar cal = Calendar.getInstance();
        DateTimeHelper.getDatePart(cal);
        cal.add(Calendar.MONTH, -2);
        return MyLeaveRequest.getFromDate(cal);
    }

    @Override
    public void onChanged(Context context) {
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, View view, ViewGroup parent) {

        if (view == null) {
            // Reuses a recycled view when one is given and inflates the card layout only
            // otherwise.
            view = inflater.inflate(R.layout.leave_card_layout, parent, false);
        }

        // Looks the leave type up again with a null database instead of using the field, so the
        // card does not depend on onBeforeSave having run.
        LeaveType leaveType = new LeaveTypeService(context).getLeaveType(null, getLeaveTypeId());
        ViewHolderMap views = ViewHolderMap.getViewHolder(view);

        if (leaveType == null) {
            views.getTextView(R.id.textLeaveTypeDesc).setText("unknown");
        } else {
            views.getTextView(R.id.textLeaveTypeDesc).setText(leaveType.getLeaveDescription().toString());
        }

        // Both lines show the same derived day type from getLeaveDayType, not the separate from
        // and to type strings.
        views.getTextView(R.id.textFromDateAndType).setText(Constants.DATE_FORMAT.format(getFromDate()) + " (" + getLeaveDayType().toString() + ")");
        views.getTextView(R.id.textToDateAndType).setText(Constants.DATE_FORMAT.format(getToDate()) + " (" + getLeaveDayType().toString() + ")");

        // Colors the status label by outcome: one color for APPROVED, one for PENDING and a third
        // for any other status.
        if (getLeaveStatus().toString() != null && getLeaveStatus().toString().length() != 0) {
            views.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
            if (getLeaveStatus() == RequestStatusEnum.APPROVED)
                views.getTextView(R.id.textReason).setTextColor(Color.parseColor("#03ba37"));
            else if (getLeaveStatus() == RequestStatusEnum.PENDING)
                views.getTextView(R.id.textReason).setTextColor(Color.parseColor("#edd136"));
            else
                views.getTextView(R.id.textReason).setTextColor(Color.parseColor("#d82708"));
            views.getTextView(R.id.textReason).setText(getLeaveStatus().toString());
        } else {
            views.getTextView(R.id.textReason).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public int getProviderId() {
        // Constant provider id returned for every leave-request card.
        return 7;
    }

    @Override
    public int getId() {
        // Card id is leaveId truncated to int, the same value used as the notification id.
        return (int) leaveId;
    }

    @Override
    public void onClick(Context context) {

    }

    @Override
    public void onDismiss(Context context) {
        // Cleared on this instance first, so isDismiss is true even if the save below fails.
        showAsCard = false;
        LeaveRequestService service = new LeaveRequestService(context);
        TableHelper<MyLeaveRequest> leaveTable = null;
        try {
            leaveTable = service.getMyLeaveDatabase();
            // Persists the cleared flag; any exception is swallowed, leaving the stored row still
            // marked as a card. The finally block closes the table only when it was opened.
            leaveTable.insertOrUpdate(null, this);
        } catch (Exception e) {
            // the dismissed state is simply not saved
        } finally {
            if (leaveTable != null)
                leaveTable.close();
        }

    }

    @Override
    public String getCompOffGroupId() {
        return CompOffGroupId;
    }

    @Override
    public boolean isDismiss() {
        return !showAsCard;
    }

}
