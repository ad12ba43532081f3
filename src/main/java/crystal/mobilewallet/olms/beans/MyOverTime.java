/*
 * Holds one overtime entry synced from the server and stored in the wallet database, with an entry
 * date, start and end date-times and a worked duration. The static helpers compute the default
 * start of the range to list: the Monday on or before the first day of the month two months back.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.Sync;

import java.util.Calendar;
import java.util.Date;

@Table(name = "MyOverTime", version = 1, autoIncrementID = false, dataSet = WalletDatabase.class)
@Sync(syncID = "SyncMyOverTime", syncEvery = 300000L, isSecure = true)
public class MyOverTime implements IOverTime {

    @SerializedName("EntryId")
    @FieldName("entryId")
    @IsID
    private long entryId;

    @SerializedName("EntryDate")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("entryDate")
    private Date entryDate;


    /**
     * Start and end use a 12-hour clock with an AM/PM marker; "hh" relies on the "a" part, or
     * afternoon times would read as morning.
     */
    @SerializedName("StartDateTime")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("startDateTime")
    private Date startDateTime;

    @SerializedName("EndDateTime")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("endDateTime")
    private Date endDateTime;

    /**
     * The duration is parsed into a Date with the 24-hour "HH:mm" pattern, so it is held as a time
     * of day rather than a length; for example, "02:30" reads as 2 hours 30 minutes past midnight.
     */
    @SerializedName("Hours")
    @DateFormat(format = "HH:mm")
    @FieldName("hours")
    private Date hours;

    public MyOverTime() {
    }

    public MyOverTime(long entryId, Date entryDate, Date startDateTime, Date endDateTime, Date hours) {
        super();
        this.entryId = entryId;
        this.entryDate = entryDate;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.hours = hours;
    }

    @Override
    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    @Override
    public Date getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    @Override
    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    @Override
    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    @Override
    public Date getHours() {
        return hours;
    }

    public void setHours(Date hours) {
        this.hours = hours;
    }

    /**
     * Same Monday snapping as MyLeaveRequest.getFromDate: it modifies the passed calendar, sets
     * day 1 and steps back to Monday. For example, a first falling on Saturday (DAY_OF_WEEK 7)
     * moves back 5 days.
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
     * Goes two months back from now before snapping, so the range always starts on a Monday no
     * later than the first of that month.
     */
    public static Date getDefaultFromDate() {
        Calendar cal = Calendar.getInstance();
        DateTimeHelper.getDatePart(cal);
        cal.add(Calendar.MONTH, -2);
        return MyOverTime.getFromDate(cal);
    }


}
