/*
 * Holds one day's attendance record, including shift bounds, required and actual punch times, FH
 * and SH deviation values, leave and holiday flags, and the text fields of a deviation request.
 * Gson fills the fields by reflection, using the SerializedName keys, and each DateFormat
 * annotation gives the pattern for its Date field. A few methods derive values from the stored
 * ones: end instants built from a start plus an HH:mm length, an effective-hours string, and a
 * deviation check. Two enums and a before-today flag are computed lazily and cached in fields;
 * updateDeviationRequest replaces the request strings and clears the two enum caches.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.util.DateTimeHelper;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.FieldVersion;
import crystal.webservice.service.annotation.NonDatabaseField;

import java.util.Date;

/**
 * Almost every member is a plain accessor; the logic lives in the derived methods near the end,
 * which read several fields together.
 */
public class AggregateData implements IAggregateData {

    /**
     * Bound to the JSON key "Id", not "_id"; the key and the field name differ here and in many
     * fields below.
     */
    @SerializedName("Id")
    private long _id;

    /**
     * Only the calendar day is parsed, so beforeToday compares this value against today's date.
     */
    @SerializedName("Date")
    @DateFormat(format = "dd/MM/yyyy")
    private Date date;

    /**
     * The field name starts with a capital letter, so its setter assigns it without this. while
     * the parameter is lower-case.
     */
    @SerializedName("ShiftFHEnd")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date ShiftFHEnd;

    @SerializedName("ShiftStart")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftStart;

    @SerializedName("ShiftEnd")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftEnd;

    @SerializedName("ShiftSHStart")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftSHStart;

    /**
     * Full timestamps in this class use a 12-hour clock with an AM/PM marker ("hh:mm a"), not the
     * 24-hour "HH:mm" used by the length fields.
     */
    @SerializedName("ShiftPunchIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftPunchIn;

    @SerializedName("ShiftPunchOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftPunchOut;

    /**
     * Abbreviated JSON keys map to descriptive field names: the sFH/sSH keys fill the shift* half
     * fields and the rFH/rSH keys fill the required* half fields.
     */
    @SerializedName("sFHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftFHPunchIn;

    @SerializedName("sFHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftFHPunchOut;

    @SerializedName("rFHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date requiredFHPunchIn;

    @SerializedName("rFHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date requiredFHPunchOut;

    @SerializedName("sSHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftSHPunchIn;

    @SerializedName("sSHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date shiftSHPunchOut;

    @SerializedName("rSHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date requiredSHPunchIn;

    @SerializedName("rSHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date requiredSHPunchOut;

    /**
     * Uses the "HH:mm" pattern with no date, so after parsing only the time of day carries
     * meaning.
     */
    @SerializedName("GraceTimeStart")
    @DateFormat(format = "HH:mm")
    private Date graceTimeStart;

    @SerializedName("GraceTimeEnd")
    @DateFormat(format = "HH:mm")
    private Date graceTimeEnd;

    @SerializedName("LateGraceTime")
    private boolean lateGraceTime;

    @SerializedName("EarlyGraceTime")
    private boolean earlyGraceTime;

    @SerializedName("DualShift")
    private boolean dualShift;

    @SerializedName("ShortFall")
    private boolean shortFall;

    /**
     * A length stored as a time of day: getEarlyGoingEnd adds its offset from
     * DateTimeHelper.EPOCH_IN_TIME_ZONE to earlyGoingStart. A null value means hasEarlyGoing
     * returns false.
     */
    @SerializedName("EarlyGoing")
    @DateFormat(format = "HH:mm")
    private Date earlyGoing;

    @SerializedName("EarlyGoingStart")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date earlyGoingStart;

    @SerializedName("EarlyExcessStay")
    @DateFormat(format = "HH:mm")
    private Date earlyExcessStay;

    /**
     * A length in "HH:mm", like earlyGoing; a non-null value makes hasLate true and is expanded
     * into an end instant by getLateEnd.
     */
    @SerializedName("Late")
    @DateFormat(format = "HH:mm")
    private Date late;

    @SerializedName("LateStart")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date lateStart;

    @SerializedName("ExcessStay")
    @DateFormat(format = "HH:mm")
    private Date excessStay;

    /**
     * The JSON key is spelled "PODUPFirstStart", which differs from the field name; incoming JSON
     * must use the key.
     */
    @SerializedName("PODUPFirstStart")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date POPUPFirstStart;

    @SerializedName("PODUPFirstEnd")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date POPUPFirstEnd;

    @SerializedName("RequiredPunchIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date requiredPunchIn;

    @SerializedName("RequiredPunchOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date requiredPunchOut;

    @SerializedName("IsWeekOff")
    private boolean isWeekOff;

    @SerializedName("IsUnSwipe")
    private boolean isUnSwipe;

    @SerializedName("IsHoliday")
    private boolean isHoliday;

    /**
     * These six request strings are overwritten together by updateDeviationRequest.
     */
    @SerializedName("dType")
    private String dType;

    @SerializedName("dDayStatusName")
    private String dDayStatusName;

    /**
     * Source for getLeaveStatus. setdLeaveStatus does not clear the cached leaveDayType, so a
     * value already derived survives a later set.
     */
    @SerializedName("dLeaveStatus")
    private String dLeaveStatus;
    /**
     * Source for getRequestStatus. As with dLeaveStatus, setting it directly leaves a cached
     * dReqStatus unchanged.
     */
    @SerializedName("dRequestStatus")
    private String dRequestStatus;
    @SerializedName("dRequestBy")
    private String dRequestBy;

    @SerializedName("dDayStatusCode")
    private String dDayStatusCode;

    @SerializedName("HasLeaveFH")
    private boolean hasLeaveFH;

    @SerializedName("HasLeaveSH")
    private boolean hasLeaveSH;

    @SerializedName("LastOddPunch")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date lastOddPunch;

    @SerializedName("FirstInPunch")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date firstInPunch;

    /**
     * The only key here in lower camel case; the JSON must send "lastPunch" exactly.
     */
    @SerializedName("lastPunch")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date lastPunch;

    @SerializedName("LastOutPunch")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date lastOutPunch;

    /**
     * Returned by hasNoInOut and counted by hasDeviation.
     */
    @SerializedName("NoInOutPunch")
    private boolean noInOutPunch;

    @SerializedName("SinglePunch")
    private boolean singlePunch;

    /**
     * Short keys fill the per-half fields: SH* for one half and FH* further down for the other,
     * each with its own late, early-going, excess-stay and punch values.
     */
    @SerializedName("SHNIO")
    private boolean SHNoInOut;

    @SerializedName("SHSP")
    private boolean SHSinglePunch;

    @SerializedName("SHEES")
    @DateFormat(format = "HH:mm")
    private Date SHEarlyExcessStay;

    @SerializedName("SHES")
    @DateFormat(format = "HH:mm")
    private Date SHExcessStay;

    @SerializedName("SHEG")
    @DateFormat(format = "HH:mm")
    private Date SHEarlyGoing;

    /**
     * Expanded by getSHLateEnd into an end instant, together with SHLateStart.
     */
    @SerializedName("SHLate")
    @DateFormat(format = "HH:mm")
    private Date SHLate;

    @SerializedName("SHEGS")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date SHEarlyGoingStart;

    @SerializedName("SHLateS")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date SHLateStart;

    @SerializedName("SHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date SHPunchIn;

    @SerializedName("SHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date SHPunchOut;

    @SerializedName("FHNIO")
    private boolean FHNoInOut;

    @SerializedName("FHSP")
    private boolean FHSinglePunch;

    @SerializedName("FHEES")
    @DateFormat(format = "HH:mm")
    private Date FHEarlyExcessStay;

    @SerializedName("FHES")
    @DateFormat(format = "HH:mm")
    private Date FHExcessStay;

    @SerializedName("FHEG")
    @DateFormat(format = "HH:mm")
    private Date FHEarlyGoing;

    /**
     * Expanded by getFHLateEnd into an end instant, together with FHLateStart.
     */
    @SerializedName("FHLate")
    @DateFormat(format = "HH:mm")
    private Date FHLate;

    @SerializedName("FHEGS")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date FHEarlyGoingStart;

    @SerializedName("FHLateS")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date FHLateStart;

    @SerializedName("FHPIn")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date FHPunchIn;

    @SerializedName("FHPOut")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date FHPunchOut;

    /**
     * Besides its JSON key, this field carries FieldName and FieldVersion annotations;
     * hasDualRecord reads it for hasDeviation.
     */
    @SerializedName("DualRecord")
    @FieldName(value = "dualRecord")
    @FieldVersion(version = 3)
    private boolean dualRecord;

    /**
     * No setter is declared in this class, so the value comes only from deserialization.
     * getEffectiveHours formats it as "HH:MM".
     */
    @SerializedName("EffectiveMins")
    private int effectiveMins;

    @SerializedName("vCompleted")
    private boolean vCompleted;

    /**
     * These three notify flags have no SerializedName and are marked NonDatabaseField; each has
     * its own getter and setter.
     */
    @NonDatabaseField
    private boolean FHLateNotify;
    @NonDatabaseField
    private boolean SHLateNotify;
    @NonDatabaseField
    private boolean lateNotify;

    /**
     * Carries no annotation, unlike its neighbouring notify-related fields.
     */
    private Date lastNotifyPunch;

    /**
     * A boxed Boolean, so null means "not computed yet" for beforeToday. Once set, it is never
     * reset, not even by setDate.
     */
    @NonDatabaseField
    private Boolean isBeforeToday;

    /**
     * Cache for getRequestStatus, cleared by updateDeviationRequest.
     */
    @NonDatabaseField
    private RequestStatusEnum dReqStatus;

    /**
     * Cache for getLeaveStatus, cleared by updateDeviationRequest.
     */
    @NonDatabaseField
    private LeaveDayTypeEnum leaveDayType;

    @SerializedName("OnDuty")
    private String onDuty;

    @SerializedName("Permission")
    private String permission;

    /**
     * No-argument constructor; every field starts at its default (null, false or 0) until it is
     * deserialized or set.
     */
    public AggregateData() {
    }

    public boolean isLateNotify() {
        return lateNotify;
    }

    public boolean isFHLateNotify() {
        return FHLateNotify;
    }

    public boolean isSHLateNotify() {
        return SHLateNotify;
    }

    public void setFHLateNotify(boolean FHlateNotify) {
        this.FHLateNotify = FHlateNotify;
    }

    public void setSHLateNotify(boolean SHlateNotify) {
        this.SHLateNotify = SHlateNotify;
    }

    public Date getLastPunch() {
        return lastPunch;
    }

    public void setLastPunch(Date lastPunch) {
        this.lastPunch = lastPunch;
    }

    public boolean isvCompleted() {
        return vCompleted;
    }

    public void setvCompleted(boolean vCompleted) {
        this.vCompleted = vCompleted;
    }

    public String getOnDuty() {
        return onDuty;
    }

    public void setOnDuty(String onDuty) {
        this.onDuty = onDuty;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public Date getEarlyGoing() {
        return earlyGoing;
    }

    public void setEarlyGoing(Date earlyGoing) {
        this.earlyGoing = earlyGoing;
    }

    public Date getEarlyGoingStart() {
        return earlyGoingStart;
    }

    public void setEarlyGoingStart(Date earlyGoingStart) {
        this.earlyGoingStart = earlyGoingStart;
    }

    public boolean isShortFall() {
        return shortFall;
    }

    public void setShortFall(boolean shortFall) {
        this.shortFall = shortFall;
    }

    public boolean isDualShift() {
        return dualShift;
    }

    public void setDualShift(boolean dualShift) {
        this.dualShift = dualShift;
    }

    public Date getShiftFHPunchIn() {
        return shiftFHPunchIn;
    }

    public void setShiftFHPunchIn(Date shiftFHPunchIn) {
        this.shiftFHPunchIn = shiftFHPunchIn;
    }

    public Date getShiftFHPunchOut() {
        return shiftFHPunchOut;
    }

    public void setShiftFHPunchOut(Date shiftFHPunchOut) {
        this.shiftFHPunchOut = shiftFHPunchOut;
    }

    public Date getRequiredFHPunchIn() {
        return requiredFHPunchIn;
    }

    public void setRequiredFHPunchIn(Date requiredFHPunchIn) {
        this.requiredFHPunchIn = requiredFHPunchIn;
    }

    public Date getRequiredFHPunchOut() {
        return requiredFHPunchOut;
    }

    public void setRequiredFHPunchOut(Date requiredFHPunchOut) {
        this.requiredFHPunchOut = requiredFHPunchOut;
    }

    public Date getFHLateStart() {
        return FHLateStart;
    }

    public void setFHLateStart(Date FHLateStart) {
        this.FHLateStart = FHLateStart;
    }

    public Date getFHEarlyGoingStart() {
        return FHEarlyGoingStart;
    }

    public void setFHEarlyGoingStart(Date FHEarlyGoingStart) {
        this.FHEarlyGoingStart = FHEarlyGoingStart;
    }

    public Date getFHPunchOut() {
        return FHPunchOut;
    }

    public void setFHPunchOut(Date FHPunchOut) {
        this.FHPunchOut = FHPunchOut;
    }

    public Date getFHPunchIn() {
        return FHPunchIn;
    }

    public void setFHPunchIn(Date FHPunchIn) {
        this.FHPunchIn = FHPunchIn;
    }

    public Date getShiftSHPunchIn() {
        return shiftSHPunchIn;
    }

    public void setShiftSHPunchIn(Date shiftSHPunchIn) {
        this.shiftSHPunchIn = shiftSHPunchIn;
    }

    public Date getShiftSHPunchOut() {
        return shiftSHPunchOut;
    }

    public void setShiftSHPunchOut(Date shiftSHPunchOut) {
        this.shiftSHPunchOut = shiftSHPunchOut;
    }

    public Date getRequiredSHPunchIn() {
        return requiredSHPunchIn;
    }

    public void setRequiredSHPunchIn(Date requiredSHPunchIn) {
        this.requiredSHPunchIn = requiredSHPunchIn;
    }

    public Date getRequiredSHPunchOut() {
        return requiredSHPunchOut;
    }

    public void setRequiredSHPunchOut(Date requiredSHPunchOut) {
        this.requiredSHPunchOut = requiredSHPunchOut;
    }

    public Date getSHLateStart() {
        return SHLateStart;
    }

    public void setSHLateStart(Date SHLateStart) {
        this.SHLateStart = SHLateStart;
    }

    public Date getSHEarlyGoingStart() {
        return SHEarlyGoingStart;
    }

    public void setSHEarlyGoingStart(Date SHEarlyGoingStart) {
        this.SHEarlyGoingStart = SHEarlyGoingStart;
    }

    public Date getSHPunchOut() {
        return SHPunchOut;
    }

    public void setSHPunchOut(Date SHPunchOut) {
        this.SHPunchOut = SHPunchOut;
    }

    public Date getSHPunchIn() {
        return SHPunchIn;
    }

    public void setSHPunchIn(Date SHPunchIn) {
        this.SHPunchIn = SHPunchIn;
    }

    public Date getFHLate() {
        return FHLate;
    }

    public void setFHLate(Date FHLate) {
        this.FHLate = FHLate;
    }

    public Date getFHEarlyGoing() {
        return FHEarlyGoing;
    }

    public void setFHEarlyGoing(Date FHEarlyGoing) {
        this.FHEarlyGoing = FHEarlyGoing;
    }

    public Date getFHExcessStay() {
        return FHExcessStay;
    }

    public void setFHExcessStay(Date FHExcessStay) {
        this.FHExcessStay = FHExcessStay;
    }

    public Date getFHEarlyExcessStay() {
        return FHEarlyExcessStay;
    }

    public void setFHEarlyExcessStay(Date FHEarlyExcessStay) {
        this.FHEarlyExcessStay = FHEarlyExcessStay;
    }

    public Date getSHLate() {
        return SHLate;
    }

    public void setSHLate(Date SHLate) {
        this.SHLate = SHLate;
    }

    public Date getSHEarlyGoing() {
        return SHEarlyGoing;
    }

    public void setSHEarlyGoing(Date SHEarlyGoing) {
        this.SHEarlyGoing = SHEarlyGoing;
    }

    public Date getSHExcessStay() {
        return SHExcessStay;
    }

    public void setSHExcessStay(Date SHExcessStay) {
        this.SHExcessStay = SHExcessStay;
    }

    public Date getSHEarlyExcessStay() {
        return SHEarlyExcessStay;
    }

    public void setSHEarlyExcessStay(Date SHEarlyExcessStay) {
        this.SHEarlyExcessStay = SHEarlyExcessStay;
    }

    public boolean isFHSinglePunch() {
        return FHSinglePunch;
    }

    public void setFHSinglePunch(boolean FHSinglePunch) {
        this.FHSinglePunch = FHSinglePunch;
    }

    public boolean isFHNoInOut() {
        return FHNoInOut;
    }

    public void setFHNoInOut(boolean FHNoInOut) {
        this.FHNoInOut = FHNoInOut;
    }

    public boolean isSHSinglePunch() {
        return SHSinglePunch;
    }

    public void setSHSinglePunch(boolean SHSinglePunch) {
        this.SHSinglePunch = SHSinglePunch;
    }

    public boolean isSHNoInOut() {
        return SHNoInOut;
    }

    public void setSHNoInOut(boolean SHNoInOut) {
        this.SHNoInOut = SHNoInOut;
    }

    public String getdDayStatusName() {
        return dDayStatusName;
    }

    public void setdDayStatusName(String dDayStatusName) {
        this.dDayStatusName = dDayStatusName;
    }

    public String getdLeaveStatus() {
        return dLeaveStatus;
    }

    public void setdLeaveStatus(String dLeaveStatus) {
        this.dLeaveStatus = dLeaveStatus;
    }

    public String getdRequestStatus() {
        return dRequestStatus;
    }

    public void setdRequestStatus(String dRequestStatus) {
        this.dRequestStatus = dRequestStatus;
    }

    public String getdRequestBy() {
        return dRequestBy;
    }

    public void setdRequestBy(String dRequestBy) {
        this.dRequestBy = dRequestBy;
    }

    public String getdDayStatusCode() {
        return dDayStatusCode;
    }

    public void setdDayStatusCode(String dDayStatusCode) {
        this.dDayStatusCode = dDayStatusCode;
    }

    public String getdType() {
        return dType;
    }

    public void setdType(String dType) {
        this.dType = dType;
    }

    /**
     * Derives the enum from the dRequestStatus string on first use and keeps it. If the lookup
     * yields null, nothing is cached and the lookup runs again on the next call.
     */
    public RequestStatusEnum getRequestStatus() {
        if (dReqStatus == null)
            dReqStatus = RequestStatusEnum.getLeaveStatus(dRequestStatus);
        return dReqStatus;
    }

    /**
     * Returns a LeaveDayTypeEnum derived from dLeaveStatus, despite the method name, and caches it
     * in leaveDayType the same lazy way as getRequestStatus.
     */
    public LeaveDayTypeEnum getLeaveStatus() {
        if (leaveDayType == null)
            leaveDayType = LeaveDayTypeEnum.getLeaveDayType(dLeaveStatus);
        return leaveDayType;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getShiftFHEnd() {
        return ShiftFHEnd;
    }

    public void setShiftFHEnd(Date shiftFHEnd) {
        ShiftFHEnd = shiftFHEnd;
    }

    /**
     * The getters use the getIs… form while the matching setters drop the "Is" (setWeekOff); the
     * same holds for UnSwipe and Holiday.
     */
    public boolean getIsWeekOff() {
        return isWeekOff;
    }

    public void setWeekOff(boolean weekOff) {
        this.isWeekOff = weekOff;
    }

    public boolean getIsUnSwipe() {
        return isUnSwipe;
    }

    public void setUnSwipe(boolean unSwipe) {
        this.isUnSwipe = unSwipe;
    }

    public boolean getIsHoliday() {
        return isHoliday;
    }

    public void setHoliday(boolean holiday) {
        this.isHoliday = holiday;
    }

    public Date getShiftStart() {
        return shiftStart;
    }

    public void setShiftStart(Date shiftStart) {
        this.shiftStart = shiftStart;
    }

    public Date getShiftEnd() {
        return shiftEnd;
    }

    public void setShiftEnd(Date shiftEnd) {
        this.shiftEnd = shiftEnd;
    }

    public Date getShiftSHStart() {
        return shiftSHStart;
    }

    public void setShiftSHStart(Date shiftSHStart) {
        this.shiftSHStart = shiftSHStart;
    }

    public Date getShiftPunchIn() {
        return shiftPunchIn;
    }

    public void setShiftPunchIn(Date shiftPunchIn) {
        this.shiftPunchIn = shiftPunchIn;
    }

    public Date getShiftPunchOut() {
        return shiftPunchOut;
    }

    public void setShiftPunchOut(Date shiftPunchOut) {
        this.shiftPunchOut = shiftPunchOut;
    }

    public Date getGraceTimeStart() {
        return graceTimeStart;
    }

    public void setGraceTimeStart(Date graceTimeStart) {
        this.graceTimeStart = graceTimeStart;
    }

    public Date getGraceTimeEnd() {
        return graceTimeEnd;
    }

    public void setGraceTimeEnd(Date graceTimeEnd) {
        this.graceTimeEnd = graceTimeEnd;
    }

    public boolean isLateGraceTime() {
        return lateGraceTime;
    }

    public void setLateGraceTime(boolean lateGraceTime) {
        this.lateGraceTime = lateGraceTime;
    }

    public boolean isEarlyGraceTime() {
        return earlyGraceTime;
    }

    public void setEarlyGraceTime(boolean earlyGraceTime) {
        this.earlyGraceTime = earlyGraceTime;
    }

    public boolean isHasLeaveFH() {
        return hasLeaveFH;
    }

    public void setHasLeaveFH(boolean hasLeaveFH) {
        this.hasLeaveFH = hasLeaveFH;
    }

    public boolean isHasLeaveSH() {
        return hasLeaveSH;
    }

    public void setHasLeaveSH(boolean hasLeaveSH) {
        this.hasLeaveSH = hasLeaveSH;
    }

    public boolean isNoInOutPunch() {
        return noInOutPunch;
    }

    public void setNoInOutPunch(boolean noInOutPunch) {
        this.noInOutPunch = noInOutPunch;
    }

    public Date getLastOddPunch() {
        return lastOddPunch;
    }

    public void setLastOddPunch(Date lastOddPunch) {
        this.lastOddPunch = lastOddPunch;
    }

    public Date getFirstInPunch() {
        return firstInPunch;
    }

    public void setFirstInPunch(Date firstInPunch) {
        this.firstInPunch = firstInPunch;
    }

    public Date getLastOutPunch() {
        return lastOutPunch;
    }

    public void setLastOutPunch(Date lastOutPunch) {
        this.lastOutPunch = lastOutPunch;
    }

    public boolean isSinglePunch() {
        return singlePunch;
    }

    public void setSinglePunch(boolean singlePunch) {
        this.singlePunch = singlePunch;
    }

    public Date getPOPUPFirstStart() {
        return POPUPFirstStart;
    }

    public void setPOPUPFirstStart(Date POPUPFirstStart) {
        this.POPUPFirstStart = POPUPFirstStart;
    }

    public Date getPOPUPFirstEnd() {
        return POPUPFirstEnd;
    }

    public void setPOPUPFirstEnd(Date POPUPFirstEnd) {
        this.POPUPFirstEnd = POPUPFirstEnd;
    }

    public Date getLate() {
        return late;
    }

    public void setLate(Date late) {
        this.late = late;
    }

    public Date getLateStart() {
        return lateStart;
    }

    public void setLateStart(Date lateStart) {
        this.lateStart = lateStart;
    }

    public Date getExcessStay() {
        return excessStay;
    }

    public void setExcessStay(Date excessStay) {
        this.excessStay = excessStay;
    }

    public Date getEarlyExcessStay() {
        return earlyExcessStay;
    }

    public void setEarlyExcessStay(Date earlyExcessStay) {
        this.earlyExcessStay = earlyExcessStay;
    }

    public Date getRequiredPunchIn() {
        return requiredPunchIn;
    }

    public void setRequiredPunchIn(Date requiredPunchIn) {
        this.requiredPunchIn = requiredPunchIn;
    }

    public Date getRequiredPunchOut() {
        return requiredPunchOut;
    }

    public void setRequiredPunchOut(Date requiredPunchOut) {
        this.requiredPunchOut = requiredPunchOut;
    }

    /**
     * True only when both halves carry leave; getEffectiveHours then returns null.
     */
    public boolean hasLeaveWholeDay() {
        return hasLeaveFH && hasLeaveSH;
    }

    public void setLateNotify(boolean lateNotify) {
        this.lateNotify = lateNotify;
    }

    /**
     * Returns the effective time as zero-padded "HH:MM", or null when the day is a holiday,
     * un-swiped, a week off, a full-day leave, not before today, or lacks either the first-in or
     * last-out punch.
     */
    public String getEffectiveHours() {
        String worked = null;
        // Because of short-circuiting, beforeToday, and with it the read of date, runs only after
        // the holiday, un-swipe, week-off and leave checks have passed.
        if (!this.isHoliday && !this.isUnSwipe && !this.isWeekOff && !hasLeaveWholeDay() && beforeToday()
                && (firstInPunch != null || lastOutPunch != null)) {
            // The outer test accepts one punch present; this rejects the case where only one of
            // the two exists, so in the end both must be non-null.
            if (firstInPunch == null || lastOutPunch == null)
                return null;
            // Example: effectiveMins 485 gives hr 8 and min 5, formatted as "08:05". Values of
            // 6000 or more produce three-digit hours.
            int differenceInMins = effectiveMins;
            long hr = differenceInMins / 60;
            long min = differenceInMins % 60;
            worked = String.format("%02d:%02d", hr, min);
        }
        return worked;
    }

    /**
     * Computes once whether date falls strictly before today, as given by
     * DateTimeHelper.getTodayDate(), and caches the answer in isBeforeToday for all later calls.
     */
    public boolean beforeToday() {
        if (isBeforeToday == null) {
            Date todayDate = DateTimeHelper.getTodayDate();
            // Date.before is strict, so a record dated today gives false. A null date throws
            // NullPointerException here.
            isBeforeToday = date.before(todayDate);
        }
        return isBeforeToday;
    }

    /**
     * True when either half has leave, in contrast to hasLeaveWholeDay, which needs both.
     */
    public boolean hasLeave() {
        return hasLeaveFH || hasLeaveSH;
    }

    public int getEffectiveMins() {
        return effectiveMins;
    }

    /**
     * Adds late's offset from EPOCH_IN_TIME_ZONE, taken as a length, to lateStart. Example: if
     * late lies 15 minutes past that epoch and lateStart is 09:30, the result is 09:45. lateStart
     * must be non-null whenever late is, or this throws NullPointerException.
     */
    public Date getLateEnd() {
        return late == null ? null : new Date(lateStart.getTime()
                + (late.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * Same construction as getLateEnd, using earlyGoingStart plus earlyGoing's offset from
     * EPOCH_IN_TIME_ZONE; a non-null earlyGoing requires a non-null earlyGoingStart.
     */
    public Date getEarlyGoingEnd() {
        return earlyGoing == null ? null : new Date(earlyGoingStart.getTime()
                + (earlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * Holidays and week offs never count as deviations. Otherwise any one of no in/out punch,
     * single punch, early going, late, dual record or shortfall makes this true. Leave flags are
     * not consulted here.
     */
    public boolean hasDeviation() {
        return !this.isHoliday && !this.isWeekOff && (hasNoInOut() || hasSingle() || hasEarlyGoing()
                || hasLate() || hasDualRecord() || hasShortFall());
    }

    /**
     * Copies all six request fields from the request and clears the cached dReqStatus and
     * leaveDayType, so they are derived again.
     */
    public void updateDeviationRequest(IDeviationRequest deviationRequest) {
        this.dType = deviationRequest.getDeviationType();
        this.dDayStatusName = deviationRequest.getDayStatusName();
        this.dDayStatusCode = deviationRequest.getDayStatusCode();
        this.dLeaveStatus = deviationRequest.getLeaveStatus();
        this.dRequestBy = deviationRequest.getRequestBy();
        this.dRequestStatus = deviationRequest.getRequestStatus();
        this.dReqStatus = null;
        this.leaveDayType = null;
    }

    public boolean hasNoInOut() {
        return this.noInOutPunch;
    }

    public boolean hasSingle() {
        return this.singlePunch;
    }

    /**
     * Only nullness matters: a zero-length earlyGoing that is non-null still counts.
     */
    public boolean hasEarlyGoing() {
        return earlyGoing != null;
    }

    /**
     * Only nullness matters: a non-null late counts as a deviation even when its length is zero.
     */
    public boolean hasLate() {
        return late != null;
    }

    public boolean hasDualRecord() {
        return dualRecord;
    }

    public boolean hasShortFall() {
        return shortFall;
    }

    public void setLastNotifyPunch(Date lastNotifyPunch) {
        this.lastNotifyPunch = lastNotifyPunch;
    }

    public Date getLastNotifyPunch() {
        return lastNotifyPunch;
    }

    /**
     * FH version of getLateEnd: FHLateStart plus FHLate's offset from EPOCH_IN_TIME_ZONE;
     * FHLateStart must be set whenever FHLate is.
     */
    public Date getFHLateEnd() {
        return FHLate == null ? null : new Date(FHLateStart.getTime()
                + (FHLate.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * SH version of getLateEnd, pairing SHLateStart with SHLate in the same way.
     */
    public Date getSHLateEnd() {
        return SHLate == null ? null : new Date(SHLateStart.getTime()
                + (SHLate.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * FHEarlyGoingStart plus FHEarlyGoing's offset from EPOCH_IN_TIME_ZONE; null when FHEarlyGoing
     * is null.
     */
    public Date getFHEarlyGoingEnd() {
        return FHEarlyGoing == null ? null : new Date(FHEarlyGoingStart.getTime()
                + (FHEarlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

    /**
     * SHEarlyGoingStart plus SHEarlyGoing's offset from EPOCH_IN_TIME_ZONE; a non-null
     * SHEarlyGoing with a null start throws NullPointerException.
     */
    public Date getSHEarlyGoingEnd() {
        return SHEarlyGoing == null ? null : new Date(SHEarlyGoingStart.getTime()
                + (SHEarlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
    }

}
