/*
 * Holds one day of the employee's attendance. Server JSON maps onto the fields through their Gson
 * names, and the FieldName and DateFormat annotations map them to rows of the MyAggregateData
 * table. The same object also renders itself as a list card. Clock times use the 'dd/MM/yyyy hh:mm
 * a' pattern, and lengths such as late or excess stay use 'HH:mm'; the *End getters turn each
 * length back into an end instant. The leave and request enums and the before-today flag are
 * derived lazily and cached in fields that are not stored. onBeforeSave compares the incoming
 * record with the stored row of the same id to raise late and punch notifications and to carry the
 * notified flags forward, and static helpers compute Monday-aligned bounds for loading records.
 */
package crystal.mobilewallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.R;
import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.IDatabaseHelper;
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

/**
 * Holds employee data
 */
@Table(autoIncrementID = false, name = "MyAggregateData", dataSet = WalletDatabase.class, version = 1)
@Sync(syncEvery = 300000L, syncID = "SyncMyAggregateData", isSecure = true)
public class MyAggregateData implements ICard, IAggregateData, IChangeListener<IAggregateData> {

    @FieldName("showAsCard")
    private boolean showAsCard = false;

    @FieldName("lateNotify")
    @FieldVersion(version = 6)
    private boolean lateNotify = false;

    /**
     * Per-half versions of lateNotify, used when dualShift is set. FHLateNotify guards the
     * first-half late notice and SHLateNotify guards the second-half one.
     */
    @FieldName("FHLateNotify")
    @FieldVersion(version = 10)
    private boolean FHLateNotify = false;

    @FieldName("SHLateNotify")
    @FieldVersion(version = 10)
    private boolean SHLateNotify = false;

    /**
     * Latest punch of the day. getView shows it in the odd-punch row when it differs from both
     * firstInPunch and lastOutPunch, and onBeforeSave raises a punch notice when it changes.
     */
    @SerializedName("LastPunch")
    @FieldName("lastPunch")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldVersion(version = 6)
    private Date lastPunch;

    /**
     * Enum views of dLeaveStatus and dRequestStatus, built on the first call to getLeaveStatus or
     * getRequestStatus and kept out of the table. Null means the value is not yet derived.
     */
    @NonDatabaseField
    private LeaveDayTypeEnum LeaveStatusType;

    @NonDatabaseField
    private RequestStatusEnum RequestStatusType;

    /**
     * Boxed so that null can mean "not yet computed". beforeToday fills it once and then keeps
     * returning the cached answer for the life of the object.
     */
    @NonDatabaseField
    private Boolean isBeforeToday;

    /**
     * Punch time last announced. onBeforeSave sets it to lastPunch after raising a punch notice
     * and compares the stored lastPunch against it so the same punch is not announced twice.
     */
    @SerializedName("LastNotifyPunch")
    @FieldName("lastNotifyPunch")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldVersion(version = 6)
    private Date lastNotifyPunch;

    /**
     * Picks which late fields onBeforeSave checks: false uses late and lateNotify, true uses
     * FHLate and SHLate with their own flags.
     */
    @SerializedName("DualShift")
    @FieldName("DualShift")
    @FieldVersion(version = 10)
    private boolean dualShift;

    /**
     * First-half (FH) and second-half (SH) counterparts of the single-shift punch, shift and
     * deviation fields follow. Each is a clock time in the 12-hour pattern unless it is declared
     * with HH:mm.
     */
    @SerializedName("rFHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("rFHPIn")
    @FieldVersion(version = 10)
    private Date requiredFHPunchIn;

    @SerializedName("rSHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("rSHPIn")
    @FieldVersion(version = 10)
    private Date requiredSHPunchIn;

    @SerializedName("sFHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("sFHPIn")
    @FieldVersion(version = 10)
    private Date shiftFHPunchIn;

    @SerializedName("sSHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("sSHPIn")
    @FieldVersion(version = 10)
    private Date shiftSHPunchIn;

    @SerializedName("FHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("FHPIn")
    @FieldVersion(version = 10)
    private Date FHPunchIn;

    @SerializedName("SHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("SHPIn")
    @FieldVersion(version = 10)
    private Date SHPunchIn;

    @SerializedName("rFHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("rFHPOut")
    @FieldVersion(version = 10)
    private Date requiredFHPunchOut;

    @SerializedName("rSHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("rSHPOut")
    @FieldVersion(version = 10)
    private Date requiredSHPunchOut;

    @SerializedName("sFHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("sFHPOut")
    @FieldVersion(version = 10)
    private Date shiftFHPunchOut;

    @SerializedName("sSHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("sSHPOut")
    @FieldVersion(version = 10)
    private Date shiftSHPunchOut;

    @SerializedName("FHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("FHPOut")
    @FieldVersion(version = 10)
    private Date FHPunchOut;

    @SerializedName("SHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("SHPOut")
    @FieldVersion(version = 10)
    private Date SHPunchOut;

    /**
     * Instant from which FHLate is counted. getFHLateEnd dereferences it whenever FHLate is
     * non-null, so both must be set together.
     */
    @SerializedName("FHLateS")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("FHLateS")
    @FieldVersion(version = 10)
    private Date FHLateStart;

    @SerializedName("FHEGS")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("FHEGS")
    @FieldVersion(version = 10)
    private Date FHEarlyGoingStart;

    /**
     * HH:mm fields such as this one hold a length of time, not a clock time. The End getters read
     * the length by subtracting DateTimeHelper.EPOCH_IN_TIME_ZONE from the stored instant.
     */
    @SerializedName("FHES")
    @DateFormat(format = "HH:mm")
    @FieldName("FHES")
    @FieldVersion(version = 10)
    private Date FHExcessStay;

    @SerializedName("FHEES")
    @DateFormat(format = "HH:mm")
    @FieldName("FHEES")
    @FieldVersion(version = 10)
    private Date FHEarlyExcessStay;

    @SerializedName("SHLateS")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("SHLateS")
    @FieldVersion(version = 10)
    private Date SHLateStart;

    @SerializedName("SHEGS")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldName("SHEGS")
    @FieldVersion(version = 10)
    private Date SHEarlyGoingStart;

    @SerializedName("SHES")
    @DateFormat(format = "HH:mm")
    @FieldName("SHES")
    @FieldVersion(version = 10)
    private Date SHExcessStay;

    @SerializedName("SHEES")
    @DateFormat(format = "HH:mm")
    @FieldName("SHEES")
    @FieldVersion(version = 10)
    private Date SHEarlyExcessStay;

    /**
     * Length of first-half lateness. A non-null value that differs from the stored one can trigger
     * the FH late notice for dual shifts.
     */
    @SerializedName("FHLate")
    @DateFormat(format = "HH:mm")
    @FieldName("FHLate")
    @FieldVersion(version = 10)
    private Date FHLate;

    @SerializedName("SHLate")
    @DateFormat(format = "HH:mm")
    @FieldName("SHLate")
    @FieldVersion(version = 10)
    private Date SHLate;

    @SerializedName("FHEG")
    @DateFormat(format = "HH:mm")
    @FieldName("FHEG")
    @FieldVersion(version = 10)
    private Date FHEarlyGoing;

    @SerializedName("SHEG")
    @DateFormat(format = "HH:mm")
    @FieldName("SHEG")
    @FieldVersion(version = 10)
    private Date SHEarlyGoing;

    @SerializedName("FHSP")
    @FieldName("FHSP")
    @FieldVersion(version = 10)
    private boolean FHSinglePunch;

    @SerializedName("SHSP")
    @FieldName("SHSP")
    @FieldVersion(version = 10)
    private boolean SHSinglePunch;

    @SerializedName("FHNIO")
    @FieldName("FHNIO")
    @FieldVersion(version = 10)
    private boolean FHNoInOut;

    @SerializedName("SHNIO")
    @FieldName("SHNIO")
    @FieldVersion(version = 10)
    private boolean SHNoInOut;

    @SerializedName("vCompleted")
    @FieldName("vCompleted")
    @FieldVersion(version = 4)
    private boolean vCompleted;

    /**
     * Feeds hasDualRecord and through it hasDeviation.
     */
    @SerializedName("DualRecord")
    @FieldName("dualRecord")
    @FieldVersion(version = 4)
    private boolean dualRecord;

    /**
     * The six d* strings describe the deviation request. updateDeviationRequest overwrites all of
     * them at once, and getRequestStatus and getLeaveStatus map dRequestStatus and dLeaveStatus to
     * enums.
     */
    @SerializedName("dRequestBy")
    @FieldName("dRequestBy")
    @FieldVersion(version = 4)
    private String dRequestBy;

    @SerializedName("dRequestStatus")
    @FieldName("dRequestStatus")
    @FieldVersion(version = 4)
    private String dRequestStatus;

    @SerializedName("dLeaveStatus")
    @FieldName("dLeaveStatus")
    @FieldVersion(version = 4)
    private String dLeaveStatus;

    @SerializedName("dDayStatusName")
    @FieldName("dDayStatusName")
    @FieldVersion(version = 4)
    private String dDayStatusName;

    @SerializedName("dDayStatusCode")
    @FieldName("dDayStatusCode")
    @FieldVersion(version = 4)
    private String dDayStatusCode;

    @SerializedName("dType")
    @FieldName("dType")
    @FieldVersion(version = 4)
    private String dType;

    /**
     * The server Id is also the row key, because the table is declared without auto-increment.
     * getId and the table lookup in onBeforeSave narrow it to int.
     */
    @SerializedName("Id")
    @FieldName("_id")
    @IsID
    private long _id;

    /**
     * Calendar day of the record, parsed with a day-only pattern. beforeToday and getView compare
     * it with DateTimeHelper.getTodayDate, so it must be non-null for those calls.
     */
    @SerializedName("Date")
    @FieldName("date")
    @DateFormat(format = "dd/MM/yyyy")
    private Date date;

    /**
     * Day-type flags. Holiday and week-off suppress hasDeviation, and these three together with
     * whole-day leave suppress getEffectiveHours.
     */
    @SerializedName("IsWeekOff")
    @FieldName("isWeekOff")
    private boolean isWeekOff;

    @SerializedName("IsUnSwipe")
    @FieldName("isUnSwipe")
    private boolean isUnSwipe;

    @SerializedName("IsHoliday")
    @FieldName("isHoliday")
    private boolean isHoliday;

    @SerializedName("ShiftStart")
    @FieldName("shiftStart")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftStart;

    @SerializedName("ShiftEnd")
    @FieldName("shiftEnd")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftEnd;

    @SerializedName("ShiftSHStart")
    @FieldName("shiftSHStart")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftSHStart;

    @SerializedName("ShiftPunchIn")
    @FieldName("shiftPunchIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftPunchIn;

    @SerializedName("ShiftPunchOut")
    @FieldName("shiftPunchOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftPunchOut;

    @SerializedName("GraceTimeStart")
    @FieldName("graceTimeStart")
    @DateFormat(format = "HH:mm")
    private Date graceTimeStart;

    @SerializedName("GraceTimeEnd")
    @FieldName("graceTimeEnd")
    @DateFormat(format = "HH:mm")
    private Date graceTimeEnd;

    @SerializedName("LateGraceTime")
    @FieldName("lateGraceTime")
    private boolean lateGraceTime;

    @SerializedName("EarlyGraceTime")
    @FieldName("earlyGraceTime")
    private boolean earlyGraceTime;

    /**
     * Half-day leave flags: both set means hasLeaveWholeDay is true, either set means hasLeave is
     * true.
     */
    @SerializedName("HasLeaveFH")
    @FieldName("hasLeaveFH")
    private boolean hasLeaveFH;

    @SerializedName("HasLeaveSH")
    @FieldName("hasLeaveSH")
    private boolean hasLeaveSH;

    /**
     * Drives hasNoInOut and the red "no in punch & out punch" line on past days.
     */
    @SerializedName("NoInOutPunch")
    @FieldName("noInOutPunch")
    private boolean noInOutPunch;

    /**
     * Shown on the card only when it differs from firstInPunch. On a past day a non-null value
     * also yields the "odd punch" line when neither of the earlier description cases matched.
     */
    @SerializedName("LastOddPunch")
    @FieldName("lastOddPunch")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date lastOddPunch;

    @SerializedName("FirstInPunch")
    @FieldName("firstInPunch")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date firstInPunch;

    @SerializedName("LastOutPunch")
    @FieldName("lastOutPunch")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date lastOutPunch;

    @SerializedName("SinglePunch")
    @FieldName("singlePunch")
    private boolean singlePunch;

    @SerializedName("PODUPFirstStart")
    @FieldName("POPUPFirstStart")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date POPUPFirstStart;

    @SerializedName("PODUPFirstEnd")
    @FieldName("POPUPFirstEnd")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date POPUPFirstEnd;

    /**
     * Length of lateness. A non-null value marks a late deviation, adds the "late by" line to the
     * card and, for single shifts, can raise a late notice.
     */
    @SerializedName("Late")
    @FieldName("late")
    @DateFormat(format = "HH:mm")
    private Date late;

    /**
     * Instant from which lateness is counted. getLateEnd adds late's length to it, so it must be
     * set whenever late is.
     */
    @SerializedName("LateStart")
    @FieldName("lateStart")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date lateStart;

    /**
     * Length of early leaving. A non-null value counts as a deviation, and getEarlyGoingEnd adds
     * it to earlyGoingStart.
     */
    @SerializedName("EarlyGoing")
    @FieldName("earlyGoing")
    @FieldVersion(version = 2)
    @DateFormat(format = "HH:mm")
    private Date earlyGoing;

    @SerializedName("EarlyGoingStart")
    @FieldName("earlyGoingStart")
    @FieldVersion(version = 2)
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date earlyGoingStart;

    /**
     * Shown in the excess-stay row, formatted with the 24-hour pattern, whenever it is non-null.
     */
    @SerializedName("ExcessStay")
    @FieldName("excessStay")
    @DateFormat(format = "HH:mm")
    private Date excessStay;

    @SerializedName("EarlyExcessStay")
    @FieldName("earlyExcessStay")
    @DateFormat(format = "HH:mm")
    private Date earlyExcessStay;

    @SerializedName("RequiredPunchIn")
    @FieldName("requiredPunchIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date requiredPunchIn;

    @SerializedName("RequiredPunchOut")
    @FieldName("requiredPunchOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date requiredPunchOut;

    /**
     * Feeds hasShortFall and through it hasDeviation.
     */
    @SerializedName("ShortFall")
    @FieldName("shortFall")
    @FieldVersion(version = 2)
    private boolean shortFall;

    @SerializedName("OnDuty")
    @FieldName("onDuty")
    private String onDuty;

    @SerializedName("Permission")
    @FieldName("permission")
    private String permission;

    @SerializedName("ShiftFHEnd")
    @FieldName("ShiftFHEnd")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    @FieldVersion(version = 3)
    private Date ShiftFHEnd;

    /**
     * Whole minutes worked, as sent in EffectiveMins. getEffectiveHours only formats this value;
     * nothing here computes it from the punches.
     */
    @SerializedName("EffectiveMins")
    @FieldName("effectiveMins")
    private int effectiveMins;

    public MyAggregateData() {
    }

    /**
     * Sets the single-shift core of a record. The dual-shift and FH/SH fields, the
     * deviation-request strings, early going, shortfall, ShiftFHEnd, effectiveMins, lastPunch and
     * the notification flags all keep their defaults of null, false or 0.
     */
    public MyAggregateData(long _id, Date date, boolean isWeekOff, boolean isUnSwipe,
                           boolean isHoliday, Date shiftStart, Date shiftEnd, Date shiftSHStart,
                           Date shiftPunchIn, Date shiftPunchOut, Date graceTimeStart,
                           Date graceTimeEnd, boolean lateGraceTime, boolean earlyGraceTime,
                           boolean hasLeaveFH, boolean hasLeaveSH, boolean noInOutPunch,
                           Date lastOddPunch, Date firstInPunch, Date lastOutPunch,
                           boolean singlePunch, Date POPUPFirstStart, Date POPUPFirstEnd, Date late,
                           Date lateStart, Date excessStay, Date earlyExcessStay,
                           Date requiredPunchIn, Date requiredPunchOut) {
        super();
        this._id = _id;
        this.date = date;
        this.isWeekOff = isWeekOff;
        this.isUnSwipe = isUnSwipe;
        this.isHoliday = isHoliday;
        this.shiftStart = shiftStart;
        this.shiftEnd = shiftEnd;
        this.shiftSHStart = shiftSHStart;
        this.shiftPunchIn = shiftPunchIn;
        this.shiftPunchOut = shiftPunchOut;
        this.graceTimeStart = graceTimeStart;
        this.graceTimeEnd = graceTimeEnd;
        this.lateGraceTime = lateGraceTime;
        this.earlyGraceTime = earlyGraceTime;
        this.hasLeaveFH = hasLeaveFH;
        this.hasLeaveSH = hasLeaveSH;
        this.noInOutPunch = noInOutPunch;
        this.lastOddPunch = lastOddPunch;
        this.firstInPunch = firstInPunch;
        this.lastOutPunch = lastOutPunch;
        this.singlePunch = singlePunch;
        this.POPUPFirstStart = POPUPFirstStart;
        this.POPUPFirstEnd = POPUPFirstEnd;
        this.late = late;
        this.lateStart = lateStart;
        this.excessStay = excessStay;
        this.earlyExcessStay = earlyExcessStay;
        this.requiredPunchIn = requiredPunchIn;
        this.requiredPunchOut = requiredPunchOut;
    }

    @Override
    public Date getLastPunch() {
        return lastPunch;
    }

    @Override
    public Date getLastNotifyPunch() {
        return lastNotifyPunch;
    }

    public void setLastNotifyPunch(Date lastNotifyPunch) {
        this.lastNotifyPunch = lastNotifyPunch;
    }

    public void setLastPunch(Date lastPunch) {
        this.lastPunch = lastPunch;
    }

    @Override
    public boolean isLateNotify() {
        return lateNotify;
    }

    @Override
    public boolean isFHLateNotify() {
        return FHLateNotify;
    }

    @Override
    public boolean isSHLateNotify() {
        return SHLateNotify;
    }

    public void setLateNotify(boolean lateNotify) {
        this.lateNotify = lateNotify;
    }

    @Override
    public boolean isDualShift() {
        return dualShift;
    }

    public void setDualShift(boolean dualShift) {
        this.dualShift = dualShift;
    }

    @Override
    public Date getShiftFHPunchIn() {
        return shiftFHPunchIn;
    }

    public void setShiftFHPunchIn(Date shiftFHPunchIn) {
        this.shiftFHPunchIn = shiftFHPunchIn;
    }

    @Override
    public Date getShiftFHPunchOut() {
        return shiftFHPunchOut;
    }

    public void setShiftFHPunchOut(Date shiftFHPunchOut) {
        this.shiftFHPunchOut = shiftFHPunchOut;
    }

    @Override
    public Date getRequiredFHPunchIn() {
        return requiredFHPunchIn;
    }

    public void setRequiredFHPunchIn(Date requiredFHPunchIn) {
        this.requiredFHPunchIn = requiredFHPunchIn;
    }

    @Override
    public Date getRequiredFHPunchOut() {
        return requiredFHPunchOut;
    }

    public void setRequiredFHPunchOut(Date requiredFHPunchOut) {
        this.requiredFHPunchOut = requiredFHPunchOut;
    }

    @Override
    public Date getFHLateStart() {
        return FHLateStart;
    }

    public void setFHLateStart(Date fHLateStart) {
        FHLateStart = fHLateStart;
    }

    @Override
    public Date getFHEarlyGoingStart() {
        return FHEarlyGoingStart;
    }

    public void setFHEarlyGoingStart(Date fHEarlyGoingStart) {
        FHEarlyGoingStart = fHEarlyGoingStart;
    }

    @Override
    public Date getFHPunchOut() {
        return FHPunchOut;
    }

    public void setFHPunchOut(Date fHPunchOut) {
        FHPunchOut = fHPunchOut;
    }

    @Override
    public Date getFHPunchIn() {
        return FHPunchIn;
    }

    public void setFHPunchIn(Date fHPunchIn) {
        FHPunchIn = fHPunchIn;
    }

    @Override
    public Date getShiftSHPunchIn() {
        return shiftSHPunchIn;
    }

    public void setShiftSHPunchIn(Date shiftSHPunchIn) {
        this.shiftSHPunchIn = shiftSHPunchIn;
    }

    @Override
    public Date getShiftSHPunchOut() {
        return shiftSHPunchOut;
    }

    public void setShiftSHPunchOut(Date shiftSHPunchOut) {
        this.shiftSHPunchOut = shiftSHPunchOut;
    }

    @Override
    public Date getRequiredSHPunchIn() {
        return requiredSHPunchIn;
    }

    public void setRequiredSHPunchIn(Date requiredSHPunchIn) {
        this.requiredSHPunchIn = requiredSHPunchIn;
    }

    @Override
    public Date getRequiredSHPunchOut() {
        return requiredSHPunchOut;
    }

    public void setRequiredSHPunchOut(Date requiredSHPunchOut) {
        this.requiredSHPunchOut = requiredSHPunchOut;
    }

    @Override
    public Date getSHLateStart() {
        return SHLateStart;
    }

    public void setSHLateStart(Date sHLateStart) {
        SHLateStart = sHLateStart;
    }

    @Override
    public Date getSHEarlyGoingStart() {
        return SHEarlyGoingStart;
    }

    public void setSHEarlyGoingStart(Date sHEarlyGoingStart) {
        SHEarlyGoingStart = sHEarlyGoingStart;
    }

    @Override
    public Date getSHPunchOut() {
        return SHPunchOut;
    }

    public void setSHPunchOut(Date sHPunchOut) {
        SHPunchOut = sHPunchOut;
    }

    @Override
    public Date getSHPunchIn() {
        return SHPunchIn;
    }

    public void setSHPunchIn(Date sHPunchIn) {
        SHPunchIn = sHPunchIn;
    }

    @Override
    public Date getFHLate() {
        return FHLate;
    }

    public void setFHLate(Date fHLate) {
        FHLate = fHLate;
    }

    @Override
    public Date getFHEarlyGoing() {
        return FHEarlyGoing;
    }

    public void setFHEarlyGoing(Date fHEarlyGoing) {
        FHEarlyGoing = fHEarlyGoing;
    }

    @Override
    public Date getFHExcessStay() {
        return FHExcessStay;
    }

    public void setFHExcessStay(Date fHExcessStay) {
        FHExcessStay = fHExcessStay;
    }

    @Override
    public Date getFHEarlyExcessStay() {
        return FHEarlyExcessStay;
    }

    public void setFHEarlyExcessStay(Date fHEarlyExcessStay) {
        FHEarlyExcessStay = fHEarlyExcessStay;
    }

    @Override
    public Date getSHLate() {
        return SHLate;
    }

    public void setSHLate(Date sHLate) {
        SHLate = sHLate;
    }

    @Override
    public Date getSHEarlyGoing() {
        return SHEarlyGoing;
    }

    public void setSHEarlyGoing(Date sHEarlyGoing) {
        SHEarlyGoing = sHEarlyGoing;
    }

    @Override
    public Date getSHExcessStay() {
        return SHExcessStay;
    }

    public void setSHExcessStay(Date sHExcessStay) {
        SHExcessStay = sHExcessStay;
    }

    @Override
    public Date getSHEarlyExcessStay() {
        return SHEarlyExcessStay;
    }

    public void setSHEarlyExcessStay(Date sHEarlyExcessStay) {
        SHEarlyExcessStay = sHEarlyExcessStay;
    }

    @Override
    public boolean isFHSinglePunch() {
        return FHSinglePunch;
    }

    public void setFHSinglePunch(boolean fHSinglePunch) {
        FHSinglePunch = fHSinglePunch;
    }

    @Override
    public boolean isFHNoInOut() {
        return FHNoInOut;
    }

    public void setFHNoInOut(boolean fHNoInOut) {
        FHNoInOut = fHNoInOut;
    }

    @Override
    public boolean isSHSinglePunch() {
        return SHSinglePunch;
    }

    public void setSHSinglePunch(boolean sHSinglePunch) {
        SHSinglePunch = sHSinglePunch;
    }

    @Override
    public boolean isSHNoInOut() {
        return SHNoInOut;
    }

    public void setSHNoInOut(boolean sHNoInOut) {
        SHNoInOut = sHNoInOut;
    }

    @Override
    public boolean isvCompleted() {
        return vCompleted;
    }

    public void setvCompleted(boolean vCompleted) {
        this.vCompleted = vCompleted;
    }

    @Override
    public String getdRequestBy() {
        return dRequestBy;
    }

    public void setdRequestBy(String dRequestBy) {
        this.dRequestBy = dRequestBy;
    }

    @Override
    public String getdRequestStatus() {
        return dRequestStatus;
    }

    public void setdRequestStatus(String dRequestStatus) {
        this.dRequestStatus = dRequestStatus;
    }

    @Override
    public String getdLeaveStatus() {
        return dLeaveStatus;
    }

    public void setdLeaveStatus(String dLeaveStatus) {
        this.dLeaveStatus = dLeaveStatus;
    }

    @Override
    public String getdDayStatusName() {
        return dDayStatusName;
    }

    public void setdDayStatusName(String dDayStatusName) {
        this.dDayStatusName = dDayStatusName;
    }

    @Override
    public String getdDayStatusCode() {
        return dDayStatusCode;
    }

    public void setdDayStatusCode(String dDayStatusCode) {
        this.dDayStatusCode = dDayStatusCode;
    }

    @Override
    public String getdType() {
        return dType;
    }

    public void setdType(String dType) {
        this.dType = dType;
    }

    @Override
    public String getOnDuty() {
        return onDuty;
    }

    public void setOnDuty(String onDuty) {
        this.onDuty = onDuty;
    }

    @Override
    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Date getEarlyGoing() {
        return earlyGoing;
    }

    public void setEarlyGoing(Date earlyGoing) {
        this.earlyGoing = earlyGoing;
    }

    @Override
    public Date getEarlyGoingStart() {
        return earlyGoingStart;
    }

    public void setEarlyGoingStart(Date earlyGoingStart) {
        this.earlyGoingStart = earlyGoingStart;
    }

    @Override
    public boolean isShortFall() {
        return shortFall;
    }

    public void setShortFall(boolean shortFall) {
        this.shortFall = shortFall;
    }

    @Override
    public Date getShiftFHEnd() {
        return ShiftFHEnd;
    }

    /**
     * The setter is part of the implemented interface, unlike most setters here, so callers
     * holding only an IAggregateData can change it.
     */
    @Override
    public void setShiftFHEnd(Date shiftFHEnd) {
        ShiftFHEnd = shiftFHEnd;
    }

    @Override
    public boolean getIsWeekOff() {
        return isWeekOff;
    }

    public void setIsWeekOff(boolean isWeekOff) {
        this.isWeekOff = isWeekOff;
    }

    @Override
    public boolean getIsUnSwipe() {
        return isUnSwipe;
    }

    public void setIsUnSwipe(boolean isUnSwipe) {
        this.isUnSwipe = isUnSwipe;
    }

    @Override
    public boolean getIsHoliday() {
        return isHoliday;
    }

    public void setIsHoliday(boolean isHoliday) {
        this.isHoliday = isHoliday;
    }

    @Override
    public Date getShiftStart() {
        return shiftStart;
    }

    public void setShiftStart(Date shiftStart) {
        this.shiftStart = shiftStart;
    }

    @Override
    public Date getShiftEnd() {
        return shiftEnd;
    }

    public void setShiftEnd(Date shiftEnd) {
        this.shiftEnd = shiftEnd;
    }

    /**
     * Maps dRequestStatus on the first call and caches the enum. updateDeviationRequest clears the
     * cache so a new status string is mapped again; a null mapping result is retried on every
     * call.
     */
    @Override
    public RequestStatusEnum getRequestStatus() {
        if (RequestStatusType == null) {
            RequestStatusType = RequestStatusEnum.getLeaveStatus(dRequestStatus);
        }
        return RequestStatusType;
    }

    /**
     * Same lazy mapping as getRequestStatus, applied to dLeaveStatus.
     */
    @Override
    public LeaveDayTypeEnum getLeaveStatus() {
        if (LeaveStatusType == null) {
            LeaveStatusType = LeaveDayTypeEnum.getLeaveDayType(dLeaveStatus);
        }
        return LeaveStatusType;
    }

    @Override
    public Date getShiftSHStart() {
        return shiftSHStart;
    }

    public void setShiftSHStart(Date shiftSHStart) {
        this.shiftSHStart = shiftSHStart;
    }

    @Override
    public Date getShiftPunchIn() {
        return shiftPunchIn;
    }

    public void setShiftPunchIn(Date shiftPunchIn) {
        this.shiftPunchIn = shiftPunchIn;
    }

    @Override
    public Date getShiftPunchOut() {
        return shiftPunchOut;
    }

    public void setShiftPunchOut(Date shiftPunchOut) {
        this.shiftPunchOut = shiftPunchOut;
    }

    @Override
    public Date getGraceTimeStart() {
        return graceTimeStart;
    }

    public void setGraceTimeStart(Date graceTimeStart) {
        this.graceTimeStart = graceTimeStart;
    }

    @Override
    public Date getGraceTimeEnd() {
        return graceTimeEnd;
    }

    public void setGraceTimeEnd(Date graceTimeEnd) {
        this.graceTimeEnd = graceTimeEnd;
    }

    @Override
    public boolean isLateGraceTime() {
        return lateGraceTime;
    }

    public void setLateGraceTime(boolean lateGraceTime) {
        this.lateGraceTime = lateGraceTime;
    }

    @Override
    public boolean isEarlyGraceTime() {
        return earlyGraceTime;
    }

    public void setEarlyGraceTime(boolean earlyGraceTime) {
        this.earlyGraceTime = earlyGraceTime;
    }

    @Override
    public boolean isHasLeaveFH() {
        return hasLeaveFH;
    }

    public void setHasLeaveFH(boolean hasLeaveFH) {
        this.hasLeaveFH = hasLeaveFH;
    }

    @Override
    public boolean isHasLeaveSH() {
        return hasLeaveSH;
    }

    public void setHasLeaveSH(boolean hasLeaveSH) {
        this.hasLeaveSH = hasLeaveSH;
    }

    @Override
    public boolean isNoInOutPunch() {
        return noInOutPunch;
    }

    public void setNoInOutPunch(boolean noInOutPunch) {
        this.noInOutPunch = noInOutPunch;
    }

    @Override
    public Date getLastOddPunch() {
        return lastOddPunch;
    }

    public void setLastOddPunch(Date lastOddPunch) {
        this.lastOddPunch = lastOddPunch;
    }

    @Override
    public Date getFirstInPunch() {
        return firstInPunch;
    }

    public void setFirstInPunch(Date firstInPunch) {
        this.firstInPunch = firstInPunch;
    }

    @Override
    public Date getLastOutPunch() {
        return lastOutPunch;
    }

    public void setLastOutPunch(Date lastOutPunch) {
        this.lastOutPunch = lastOutPunch;
    }

    @Override
    public boolean isSinglePunch() {
        return singlePunch;
    }

    public void setSinglePunch(boolean singlePunch) {
        this.singlePunch = singlePunch;
    }

    @Override
    public Date getPOPUPFirstStart() {
        return POPUPFirstStart;
    }

    public void setPOPUPFirstStart(Date pOPUPFirstStart) {
        POPUPFirstStart = pOPUPFirstStart;
    }

    @Override
    public Date getPOPUPFirstEnd() {
        return POPUPFirstEnd;
    }

    public void setPOPUPFirstEnd(Date pOPUPFirstEnd) {
        POPUPFirstEnd = pOPUPFirstEnd;
    }

    @Override
    public Date getLate() {
        return late;
    }

    public void setLate(Date late) {
        this.late = late;
    }

    @Override
    public Date getLateStart() {
        return lateStart;
    }

    public void setLateStart(Date lateStart) {
        this.lateStart = lateStart;
    }

    @Override
    public Date getExcessStay() {
        return excessStay;
    }

    public void setExcessStay(Date excessStay) {
        this.excessStay = excessStay;
    }

    @Override
    public Date getEarlyExcessStay() {
        return earlyExcessStay;
    }

    public void setEarlyExcessStay(Date earlyExcessStay) {
        this.earlyExcessStay = earlyExcessStay;
    }

    @Override
    public Date getRequiredPunchIn() {
        return requiredPunchIn;
    }

    public void setRequiredPunchIn(Date requiredPunchIn) {
        this.requiredPunchIn = requiredPunchIn;
    }

    @Override
    public Date getRequiredPunchOut() {
        return requiredPunchOut;
    }

    public void setRequiredPunchOut(Date requiredPunchOut) {
        this.requiredPunchOut = requiredPunchOut;
    }

    @Override
    public long get_id() {
        return _id;
    }

    /**
     * Counts as a full day off only when both halves are on leave; hasLeave is the either-half
     * version.
     */
    @Override
    public boolean hasLeaveWholeDay() {
        return hasLeaveFH && hasLeaveSH;
    }

    /**
     * The comparison is strict, so a record dated today returns false. The first answer is cached
     * in isBeforeToday and date must be non-null.
     */
    @Override
    public boolean beforeToday() {
        if (isBeforeToday == null) {
            Date todayDate = DateTimeHelper.getTodayDate();
            this.isBeforeToday = date.before(todayDate);
        }
        return this.isBeforeToday;
    }


    /**
     * Returns null for holidays, unswiped days, week-offs, whole-day leave, today and future days,
     * and days that lack either the in or the out punch. Otherwise it formats effectiveMins as
     * padded hours and minutes: 485 gives 8 and 5, so "08:05".
     */
    @Override
    public String getEffectiveHours() {
        String s = null;
        if (!(isHoliday || isUnSwipe || isWeekOff || hasLeaveWholeDay() || !beforeToday())) {
            if (firstInPunch != null || lastOutPunch != null) {
                // When only one of the two punches exists, s stays null and no hours are shown.
                if (firstInPunch == null || lastOutPunch == null) {
                } else {
                    int differenceInMins = effectiveMins;
                    // Integer division and remainder split the minutes. Hours are not capped, so
                    // 6000 minutes gives "100:00".
                    long hr = differenceInMins / 60;
                    long min = differenceInMins % 60;
                    s = String.format("%02d:%02d", hr,
                            min);
                }
            }
        }

        return s;
    }

    @Override
    public int getEffectiveMins() {
        return effectiveMins;
    }

    public void setEffectiveMins(int effectiveMins) {
        this.effectiveMins = effectiveMins;
    }

    /**
     * Mutates the given calendar to the 1st of its month, then moves it back to the Monday on or
     * before that day. Calendar numbers days Sunday 1 to Saturday 7, so a Sunday needs -6 days and
     * any other day d needs -(d-2); a Wednesday 1st (4) moves back 2 days.
     */
    public static Date getFromDate(final Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + 2);
        }
        return calendar.getTime();
    }

    /**
     * Start of the default range: the Monday on or before the 1st of the month two months back.
     * From any day in month M this gives the Monday on or before the 1st of month M-2.
     */
    public static Date getDefaultFromDate() {
        final Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        calendar.add(Calendar.MONTH, -2);
        return getFromDate(calendar);
    }

    /**
     * Uses the same Monday alignment as getFromDate, then adds 42 days, six whole weeks, which
     * lands on a Monday again. The calendar passed in is modified.
     */
    public static Date getToDate(final Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + 2);
        }
        calendar.add(Calendar.DAY_OF_MONTH, 42);
        return calendar.getTime();
    }

    /**
     * End of the default range: six weeks after the Monday on or before the 1st of next month.
     * That Monday is at most 6 days before the 1st, so the end is at least 36 days after it and
     * the range always covers all of next month.
     */
    public static Date getDefaultToDate() {
        final Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        calendar.add(Calendar.MONTH, 1);
        return getToDate(calendar);
    }

    /**
     * Fills a recycled or newly inflated card view from this record. Optional rows are hidden
     * first so a recycled view does not keep the previous record's visibility, then each field
     * shows or hides its own view. In/out and shift times use INVISIBLE to keep their space so the
     * columns line up, while whole rows use GONE to collapse.
     */
    @Override
    public View getView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent) {

        // A new layout is inflated only when the list passes no view to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.aggregate_card_layout, parent, false);
        }

        final ViewHolderMap holderMap = ViewHolderMap.getViewHolder(convertView);

        // set data to views
        final String s = Constants.MMM_DD_YYYY.format(getDate());
        // The text view is blanked rather than hidden when there is no date.
        holderMap.getTextView(R.id.textDate).setText(getDate() == null ? "" : s);
        final TextView textDescription = holderMap.getTextView(R.id.textdescription);
        final TextView textInpunch = holderMap.getTextView(R.id.textInpunch);
        final TextView textOutPunch = holderMap.getTextView(R.id.textOutPunch);
        final TextView textOddpunch = holderMap.getTextView(R.id.textOddpunch);
        final TextView textExStay = holderMap.getTextView(R.id.textExStay);
        final TextView textShiftStart = holderMap.getTextView(R.id.textShiftStart);
        final TextView textShiftEnd = holderMap.getTextView(R.id.textShiftEnd);

        final View layoutPunch = holderMap.getView(R.id.layoutPunch);
        final View layoutOddPunch = holderMap.getView(R.id.layoutOddPunch);
        final View layoutdescription = holderMap.getView(R.id.layoutdescription);
        final View layoutExcessStay = holderMap.getView(R.id.layoutExcessStay);
        holderMap.getView(R.id.layoutShift);
        // These three rows start hidden on every bind and are shown again below only when their
        // data is present.
        layoutOddPunch.setVisibility(View.GONE);
        layoutExcessStay.setVisibility(View.GONE);
        layoutdescription.setVisibility(View.GONE);

        // Today and past are judged here with fresh values on every bind, separately from the
        // cached beforeToday.
        Date todayDate = null;
        Date tommorrowsDate = null;
        try {
            todayDate = DateTimeHelper.getTodayDate();
            tommorrowsDate = DateTimeHelper.getTodayDate(+1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tommorrowsDate.after(todayDate);
        // equals needs the exact same instant, so isToday holds only when date carries the same
        // time part as the result of getTodayDate.
        boolean isToday = todayDate.equals(date);
        boolean beforeToday = date.before(todayDate);

        if (firstInPunch != null) {
            textInpunch.setText(Constants.HH_MM_12_HOURS.format(firstInPunch));
            textInpunch.setVisibility(View.VISIBLE);
        } else {
            textInpunch.setVisibility(View.INVISIBLE);
        }

        if (lastOutPunch != null) {
            textOutPunch.setText(Constants.HH_MM_12_HOURS.format(lastOutPunch));
            textOutPunch.setVisibility(View.VISIBLE);
        } else {
            textOutPunch.setVisibility(View.INVISIBLE);
        }
        // The punch row collapses only when both punches are missing; with one present, the other
        // keeps its space while invisible.
        if (firstInPunch == null && lastOutPunch == null) {
            layoutPunch.setVisibility(View.GONE);
        } else {
            layoutPunch.setVisibility(View.VISIBLE);
        }

        // An odd punch equal to firstInPunch is the punch already shown, so it is not repeated.
        if (lastOddPunch != null && !lastOddPunch.equals(firstInPunch)) {
            textOddpunch.setText(Constants.HH_MM_12_HOURS.format(lastOddPunch));
            layoutOddPunch.setVisibility(View.VISIBLE);
        } else {
            layoutOddPunch.setVisibility(View.GONE);
        }

        // Runs after the lastOddPunch check and writes the same text and row, so its outcome
        // decides what the card shows.
        if (lastPunch != null && (!lastPunch.equals(firstInPunch) && !lastPunch.equals(lastOutPunch))) {
            textOddpunch.setText(Constants.HH_MM_12_HOURS.format(lastPunch));
            layoutOddPunch.setVisibility(View.VISIBLE);
        } else {
            layoutOddPunch.setVisibility(View.GONE);
        }

        if (shiftStart != null) {
            textShiftStart.setText(Constants.HH_MM_12_HOURS.format(shiftStart));
            textShiftStart.setVisibility(View.VISIBLE);
        } else {
            textShiftStart.setVisibility(View.INVISIBLE);
        }
        if (shiftEnd != null) {
            textShiftEnd.setText(Constants.HH_MM_12_HOURS.format(shiftEnd));
            textShiftEnd.setVisibility(View.VISIBLE);
        } else {
            textShiftEnd.setVisibility(View.INVISIBLE);
        }


        if (excessStay != null) {
            textExStay.setText(Constants.HH_MM_24_HOURS.format(excessStay));
            layoutExcessStay.setVisibility(View.VISIBLE);
        } else {
            layoutExcessStay.setVisibility(View.GONE);
        }
        // Only the first matching case among no punches (past), single punch (past), odd punch
        // (past) and no in punch (today) adds a line. Lateness is appended after it with a <br />
        // break, and the text is rendered as HTML so the <b> parts show bold.
        String description = "";
        if (isNoInOutPunch() && beforeToday) {
            if (description.trim().length() > 0) {
                description += "<br />";
            }
            textDescription.setTextColor(Color.RED);
            description += "You have <b>no in punch & out punch</b>";
        } else if (isSinglePunch() && beforeToday) {
            if (description.trim().length() > 0) {
                description += "<br />";
            }
            description += "You have <b>single punch</b>";
        } else if (getLastOddPunch() != null && beforeToday) {
            if (description.trim().length() > 0) {
                description += "<br />";
            }
            description += "You have <b>odd punch</b>";
        } else if (getFirstInPunch() == null && isToday) {
            if (description.trim().length() > 0) {
                description += "<br />";
            }
            description += "You have <b>no in punch</b>";
        }

        // The verb follows the day, "are" for today and "were" otherwise, followed by late
        // formatted with the 24-hour pattern. This line is added on any day, past or not.
        if (getLate() != null) {
            if (description.trim().length() > 0) {
                description += "<br />";
            }
            textDescription.setTextColor(Color.RED);
            description += "You " + (isToday ? "are" : "were") + " <b>late by " + Constants.HH_MM_24_HOURS.format(late) + "</b>";
        }

        // Any description is shown in red, whichever case produced it.
        if (description.length() == 0) {
            layoutdescription.setVisibility(View.GONE);
        } else {
            textDescription.setText(Html.fromHtml(description.trim()));
            textDescription.setTextColor(Color.RED);
            layoutdescription.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Fixed provider number, the same for every record of this class.
     */
    @Override
    public int getProviderId() {
        return 8;
    }

    /**
     * Narrows the long id to int; values outside the int range wrap.
     */
    @Override
    public int getId() {
        return (int) _id;
    }

    /**
     * Tapping the card does nothing.
     */
    @Override
    public void onClick(Context context) {

    }

    /**
     * Dismissing the card does nothing.
     */
    @Override
    public void onDismiss(Context context) {

    }

    /**
     * Separate notification ids for late notices and punch notices, passed to
     * NotificationHelper.showNotification.
     */
    private static final int LATE = 11, PUNCH = 12;

    /**
     * Compares this incoming record with the stored row of the same id and may raise
     * notifications. Nothing happens before the first sync completes or for a row not yet stored,
     * so initial loads stay silent. Flags are copied from the stored row first, then the employee
     * switch and the separate late and punch settings gate each notice.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<IAggregateData> table, SQLiteDatabase db) {

        // The cast requires the table to return MyAggregateData instances, and the id is narrowed
        // to int for the lookup.
        IAggregateData oldData = (MyAggregateData) table.getItem(db, (int) _id);

        boolean empNotify = SettingsActivity.isEmployeeNotifyOn(context);
        // This local holds the late setting and hides the lateNotify field; the field is reached
        // only through isLateNotify and setLateNotify.
        boolean lateNotify = SettingsActivity.isMyLateNotify(context);
        boolean punchNotify = SettingsActivity.isMyPunchNotifyOn(context);

        // Returning here skips the flag copy as well, so a brand-new row keeps whatever flags it
        // arrived with.
        if (!ManualSync.firstSyncDone(context) || oldData == null) {
            return;
        }

        // Carrying the flags forward before the settings check keeps them even when notifications
        // are off.
        if (oldData != null) {
            setLateNotify(oldData.isLateNotify());
            setFHLateNotify(oldData.isFHLateNotify());
            setSHLateNotify(oldData.isSHLateNotify());
        }

        // The employee switch covers both late and punch notices.
        if (!empNotify) {
            return;
        }

        // notify late
        if (lateNotify) {
            // Single shift: notify when late is set, differs from the stored value, and the stored
            // row was not already marked as notified.
            if (!isDualShift()) {// single shift
                if (getLate() != null && (!getLate().equals(oldData.getLate()))
                        && !oldData.isLateNotify()) {
                    String text = "Late by " + Constants.HH_MM_24_HOURS.format(getLate());
                    NotificationHelper.showNotification(context, LATE, "late notify",
                            "crystal.mobilewallet.action.MY_LATE_PUNCH", "Late", text, " You are "
                                    + text);
                    // Marking here, together with the copy from oldData above, stops repeat late
                    // notices for the same record.
                    setLateNotify(true);
                }
            } else { // dual shift
                // Dual shift: the second half is tried only when the first-half notice did not
                // fire, so at most one late notice is raised per call.
                if (getFHLate() != null
                        && (!getFHLate().equals(oldData.getFHLate()))
                        && !oldData.isFHLateNotify()) {
                    String text = "Late by " + Constants.HH_MM_24_HOURS.format(getFHLate());
                    NotificationHelper.showNotification(context, LATE, "FH late notify",
                            "crystal.mobilewallet.action.MY_LATE_PUNCH", "Late", text, " You are "
                                    + text);
                    setFHLateNotify(true);
                } else if (getSHLate() != null
                        && (!getSHLate().equals(oldData.getSHLate()))
                        && !oldData.isSHLateNotify()) {
                    String text = "Late by " + Constants.HH_MM_24_HOURS.format(getSHLate());
                    NotificationHelper.showNotification(context, LATE, "SH late notify",
                            "crystal.mobilewallet.action.MY_LATE_PUNCH", "Late", text, " You are "
                                    + text);
                    setSHLateNotify(true);
                }
            }
        }

        // notify punch
        if (punchNotify && getLastPunch() != null
                && !getLastPunch().equals(oldData.getLastPunch())
                && oldData.getDate().equals(DateTimeHelper.getTodayDate())
                && (oldData.getLastPunch() == null
                || !oldData.getLastPunch().equals(getLastNotifyPunch()))) {
            // Reached when punch notices are on, a non-null lastPunch differs from the stored one,
            // the stored row is dated today, and the stored lastPunch is null or differs from this
            // object's lastNotifyPunch.
            String text = "Punch at " + Constants.HH_MM_12_HOURS.format(getLastPunch());
            NotificationHelper.showNotification(context, PUNCH,
                    "punch", "crystal.mobilewallet.action.MY_PUNCH", "Punch", text,
                    "Last " + text);
            // Recording the announced punch lets a later call skip it.
            setLastNotifyPunch(getLastPunch());
        }
    }

    public void setFHLateNotify(boolean fHLateNotify) {
        FHLateNotify = fHLateNotify;
    }

    public void setSHLateNotify(boolean sHLateNotify) {
        SHLateNotify = sHLateNotify;
    }

    @Override
    public void onChanged(Context context) {

    }

    /**
     * True when either half is on leave; hasLeaveWholeDay needs both.
     */
    @Override
    public boolean hasLeave() {
        return hasLeaveFH || hasLeaveSH;
    }

    /**
     * End of lateness is lateStart plus the length held in late, read as its offset from
     * EPOCH_IN_TIME_ZONE. If that offset is 15 minutes and lateStart is 9:10 AM, the result is
     * 9:25 AM. lateStart must be non-null whenever late is.
     */
    @Override
    public Date getLateEnd() {
        return late == null ? null : new Date(lateStart.getTime() + (late.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * Same arithmetic as getLateEnd, using FHLateStart and FHLate.
     */
    @Override
    public Date getFHLateEnd() {
        return FHLate == null ? null : new Date(FHLateStart.getTime() + (FHLate.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * Same arithmetic as getLateEnd, using SHLateStart and SHLate.
     */
    @Override
    public Date getSHLateEnd() {
        return SHLate == null ? null : new Date(SHLateStart.getTime() + (SHLate.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * End of early going: earlyGoingStart plus the early-going length, computed as in getLateEnd.
     */
    @Override
    public Date getEarlyGoingEnd() {
        return earlyGoing == null ? null : new Date(earlyGoingStart.getTime() + (earlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * Same arithmetic as getEarlyGoingEnd, using the first-half fields.
     */
    @Override
    public Date getFHEarlyGoingEnd() {
        return FHEarlyGoing == null ? null : new Date(FHEarlyGoingStart.getTime() + (FHEarlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * Same arithmetic as getEarlyGoingEnd, using the second-half fields.
     */
    @Override
    public Date getSHEarlyGoingEnd() {
        return SHEarlyGoing == null ? null : new Date(SHEarlyGoingStart.getTime() + (SHEarlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * Copies the six deviation strings from the request. Enums already cached by getRequestStatus
     * and getLeaveStatus are cleared, so they are derived again.
     */
    @Override
    public void updateDeviationRequest(IDeviationRequest request) {
        this.dType = request.getDeviationType();
        this.dDayStatusName = request.getDayStatusName();
        this.dDayStatusCode = request.getDayStatusCode();
        this.dLeaveStatus = request.getLeaveStatus();
        this.dRequestBy = request.getRequestBy();
        this.dRequestStatus = request.getRequestStatus();
        this.RequestStatusType = null;
        this.LeaveStatusType = null;
    }

    /**
     * Holidays and week-offs never count. Any other day counts when any of the six checks is true;
     * unswiped days are not excluded here, unlike in getEffectiveHours.
     */
    @Override
    public boolean hasDeviation() {
        return !(isHoliday || isWeekOff)
                && (hasNoInOut() || hasSingle() || hasEarlyGoing() || hasLate()
                || hasDualRecord() || hasShortFall());
    }


    @Override
    public boolean hasNoInOut() {
        return noInOutPunch;
    }

    @Override
    public boolean hasSingle() {
        return singlePunch;
    }

    @Override
    public boolean hasEarlyGoing() {
        // Presence of the length is the whole test; its size is not checked.
        return earlyGoing != null;
    }

    @Override
    public boolean hasLate() {
        // Presence of the length is the whole test; its size is not checked.
        return late != null;
    }

    @Override
    public boolean hasDualRecord() {
        return dualRecord;
    }

    @Override
    public boolean hasShortFall() {
        return shortFall;
    }

    /**
     * Cards of this type never report themselves as dismissed.
     */
    @Override
    public boolean isDismiss() {
        return false;
    }

}
