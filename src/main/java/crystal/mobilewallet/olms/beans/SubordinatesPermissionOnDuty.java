/*
 * Holds one permission or on-duty request raised by a subordinate, mapped both to JSON keys and to
 * the SubPermissionOnDuty table, with ids supplied by the data rather than generated because
 * auto-increment is off. Status and entry type are kept as a raw string and int and turned into
 * enums lazily by getPermissionStatus and getEntryType. Before a row is saved, onBeforeSave looks
 * up any stored copy by id and, for a new pending request after the first sync, shows the manager
 * an approve/reject notification. Two static helpers compute a Monday-aligned start date from a
 * calendar.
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

import java.util.Calendar;
import java.util.Date;

@Table(name = "SubPermissionOnDuty", version = 1, dataSet =WalletDatabase.class, autoIncrementID = false)
@Sync(isSecure=true,syncID= "SyncSubordinatesPermissionOnDuty",syncEvery=300000L)
public class SubordinatesPermissionOnDuty implements IPermissionOnDuty,IChangeListener<SubordinatesPermissionOnDuty> {

    /**
     * Primary key; with autoIncrementID false the value must arrive in the payload or the
     * constructor, and onBeforeSave uses it to find an existing row.
     */
    @IsID
    @SerializedName("PermissionOnDutyId")
    @FieldName("permissionOnDutyId")
    private int permissionOnDutyId;

    @SerializedName("EmployeeId")
    @FieldName("employeeId")
    private int employeeId;

    /**
     * Pattern uses a 12-hour hour field plus an AM/PM marker, the same as endDateTime below.
     */
    @SerializedName("StartDateTime")
    @DateFormat(format="dd/MM/yyyy hh:mm a")
    @FieldName("startDateTime")
    private Date startDateTime;

    @SerializedName("EndDateTime")
    @DateFormat(format="dd/MM/yyyy hh:mm a")
    @FieldName("endDateTime")
    private Date endDateTime;

    @SerializedName("EntryTypeId")
    @FieldName("entryTypeId")
    private int entryTypeId;


    /**
     * Kept as text, not a number, and read back through getHour.
     */
    @SerializedName("Hours")
    @FieldName("hours")
    private String hours;

    @SerializedName("Remarks")
    @FieldName("remarks")
    private String remarks;

    /**
     * Raw status text; getPermissionStatus converts it to RequestStatusEnum on first use.
     */
    @SerializedName("Status")
    @FieldName("status")
    private String status;

    @SerializedName("Type")
    @FieldName("type")
    private String type;

    @SerializedName("EntryDate")
    @DateFormat(format="dd/MM/yyyy")
    @FieldName("entryDate")
    private Date entryDate;

    @SerializedName("EmployeeCode")
    @FieldName("employeeCode")
    @FieldVersion(version=9)
    private String employeeCode;

    @SerializedName("EmployeeName")
    @FieldName("employeeName")
    @FieldVersion(version=9)
    private String employeeName;

    @SerializedName("ToForward")
    @FieldName("ToForward")
    @FieldVersion(version=9)
    private boolean ToForward=false;

    @SerializedName("IsForwarded")
    @FieldName("IsForwarded")
    @FieldVersion(version=9)
    private boolean isForwarded=false;

    /**
     * Caches for the enum getters, excluded from the table and empty until the first getter call.
     */
    @NonDatabaseField
    private RequestStatusEnum podStatus;

    @NonDatabaseField
    private EntryTypeEnum entryType;

    @NonDatabaseField
    private SettingsActivity settings;

    public SubordinatesPermissionOnDuty(){}

    /**
     * Fills only the ten core fields, so employeeCode and employeeName stay null and both
     * forwarding flags stay false.
     */
    public SubordinatesPermissionOnDuty(int permissionOnDutyId,int employeeId,
                                        Date startDateTime,Date endDateTime,int entryTypeId, String hours,String remarks,String status,String type,Date entryDate)
    {
        this.permissionOnDutyId=permissionOnDutyId;

        this.employeeId=employeeId;
        this.startDateTime=startDateTime;
        this.endDateTime=endDateTime;
        this.entryTypeId=entryTypeId;

        this.hours=hours;
        this.remarks=remarks;
        this.status=status;

        this.type=type;
        this.entryDate=entryDate;

    }

    /**
     * Converts status once and caches the result, so a later setStatus does not change what this
     * returns.
     */
    public RequestStatusEnum getPermissionStatus() {
        if(podStatus==null){
            podStatus = RequestStatusEnum.getLeaveStatus(status);
        }

        return podStatus;
    }

    /**
     * Same caching as getPermissionStatus: entryTypeId is mapped on the first call and later
     * setEntryTypeId calls are not reflected.
     */
    public EntryTypeEnum getEntryType() {
        if(entryType==null){
            entryType=EntryTypeEnum.getEntryType(entryTypeId);
        }

        return entryType;
    }


    /**
     * The int id is widened to long to satisfy the interface.
     */
    @Override
    public long getPermissionOnDutyId() { return permissionOnDutyId; }
    public void setPermissionOnDutyId(int permissionOnDutyId) { this.permissionOnDutyId = permissionOnDutyId; }

    public String getEmployeeCode() { return employeeCode; }
    public void setEmployeeCode(String employeeCode) { this.employeeCode = employeeCode; }

    public String getEmployeeName() { return employeeName; }
    public void setEmployeeName(String employeeName) { this.employeeName = employeeName; }

    public boolean isToForward() { return ToForward; }
    public void setToForward(boolean toForward) { ToForward = toForward; }

    public boolean isForwarded() { return isForwarded; }
    public void setForwarded(boolean isForwarded) { this.isForwarded = isForwarded; }

    public Date getStartDateTime() { return startDateTime; }
    public void setStartDateTime(Date startDateTime) { this.startDateTime = startDateTime; }

    public Date getEndDateTime() { return endDateTime; }
    public void setEndDateTime(Date endDateTime) { this.endDateTime = endDateTime; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public Date getEntryDate() { return entryDate; }
    public void setEntryDate(Date entryDate) { this.entryDate = entryDate; }

    public int getEntryTypeId() { return entryTypeId; }
    public void setEntryTypeId(int entryTypeId) { this.entryTypeId = entryTypeId; }

    /**
     * Accessor is named getHour although it returns the hours field.
     */
    public String getHour() { return hours; }
    public void setHours(String hours) { this.hours = hours; }

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public int getEmployeeId(){ return employeeId;}

    /**
     * Modifies c in place: moves it to the 1st of its month, then back to the Monday on or before
     * that day, leaving time-of-day fields as they were.
     */
    public static Date getFromDate(Calendar c) {
        c.set(Calendar.DATE, 1);
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
        { //if sunday, goto last week
            // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so weeks start on Monday here and a
            // Sunday steps back six days.
            c.add(Calendar.DATE, -(7 - 1));
        }
        else if (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
        {
            // For Tuesday to Saturday the offset is MONDAY minus the day value, e.g. a Thursday
            // (5) gives 2 - 5 = -3, landing on the Monday three days earlier.
            c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }

        return c.getTime();

    }

    /**
     * Starts from the current time and hands the calendar to DateTimeHelper.getDatePart, whose
     * return value is ignored.
     */
    public static Date getDefaultFromDate() {

        Calendar c = Calendar.getInstance();
        DateTimeHelper.getDatePart(c);

        // If the earlier month is shorter the day is clamped, but getFromDate resets the day to 1,
        // so the clamp has no effect on the result.
        c.add(Calendar.MONTH, -1);

        return getFromDate(c);
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<SubordinatesPermissionOnDuty> table, SQLiteDatabase db) {

        // A null result means no row with this id is stored yet; only such brand-new rows can
        // raise a notification, so re-syncing a known request stays silent.
        IPermissionOnDuty old = table.getItem(db,permissionOnDutyId);

        boolean permEnabled = SettingsActivity.isPermNotifyOn(context);


        boolean onDutyEnabled = SettingsActivity.isOndutyNotifyOn(context);

        boolean subordinateeNotificationEnabled=SettingsActivity.isManagerNotifyOn(context);

        // All four must hold: rows saved before the first sync completes, rows already stored, and
        // rows not in PENDING status raise nothing.
        if (ManualSync.firstSyncDone(context) && subordinateeNotificationEnabled && old == null && this.getPermissionStatus() == RequestStatusEnum.PENDING) {

            // The subordinate's details are read through the same db handle that the save is
            // using.
            DataSetHelper<WalletDatabase> dataSetHelper = DataSetHelper.createDataSet(context, WalletDatabase.class);

            TableHelper<MySubordinates> mySubordinatesDatabaseHelper = dataSetHelper.getTableHelper(MySubordinates.class);
            EmployeeService employeeService=new EmployeeService(context);
            crystal.mobilewallet.beans.MySubordinates employee = employeeService.getSubordinatesEmployee(mySubordinatesDatabaseHelper,db, employeeId);

            // Both dates are formatted before the entry type is checked, so they are needed even
            // when no notification ends up shown.
            String requestdate = Constants.DATE_FORMAT.format(this.getEntryDate());

            String startTime = Constants.HH_MM_12_HOURS.format(this.getStartDateTime());

            // Each kind also needs its own setting on; an entry type matching neither branch shows
            // nothing.
            if (this.getEntryType() == EntryTypeEnum.PERMISSION && permEnabled) {

                // Permission and on-duty pass different labels, numbers and action strings, each
                // with the request id and the subordinate's name.
                NotificationHelper.showApproveRejectNotification(context, permissionOnDutyId, "permission", 200000,
                        "crystal.mobilewallet.action.SUB_ORD_PERMISSION_APPROVE_OR_REJECT", employee.getEmployeeName(), "Requested Permission on " + requestdate + " " + startTime, "Applied Permission by " + employee.getEmployeeName());
            } else if (this.getEntryType() == EntryTypeEnum.ONDUTY && onDutyEnabled) {

                NotificationHelper.showApproveRejectNotification(context, permissionOnDutyId, "onDuty", 300000,
                        "crystal.mobilewallet.action.SUB_ORD_ONDUTY_APPROVE_OR_REJECT", employee.getEmployeeName(), "Requested On duty on " + requestdate + " " + startTime, "Applied On duty by " + employee.getEmployeeName());
            }

        }
    }

    @Override
    public void onChanged(Context context) {


    }

}
