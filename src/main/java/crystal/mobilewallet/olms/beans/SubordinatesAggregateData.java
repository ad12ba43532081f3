/*
 * Holds one employee's attendance summary for one day, as received from a web service through Gson
 * and kept in a local SQLite table. Each field carries two names: a JSON key (SerializedName) and
 * a stored column name (FieldName). Most methods are plain accessors. The derived methods combine
 * a start time with an "HH:mm" length to find when a late or early-going span ends, test the day's
 * flags to decide whether it shows a deviation, and format the effective working minutes. Static
 * helpers build a six-week date window that starts on a Monday, for callers that load several days
 * at once.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.util.DateTimeHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.FieldVersion;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.NonDatabaseField;
import crystal.webservice.service.annotation.Sync;

import java.util.Calendar;
import java.util.Date;

/**
 * The sync period is written as 5 * 60 * 1000, which is 300,000. The ID is not auto-incremented,
 * so _id must be filled from the server's "Id" key or set explicitly before the row is stored.
 */
@Table(name = "SubAggregateData", version = 1, dataSet = WalletDatabase.class, autoIncrementID = false)
@Sync(syncID = "SyncSubordinatesAggregateData", isSecure = true, syncEvery = 5 * 60 * 1000)
public class SubordinatesAggregateData implements IAggregateData {
	/**
	 * Row key, read from the JSON "Id" key and stored in the "_id" column marked IsID.
	 */
	@SerializedName("Id")
	@FieldName("_id")
	@IsID
	private long _id;
	@SerializedName("EmployeeId")
	@FieldName("employeeId")
	private int employeeId;
	/**
	 * A calendar day with no time part ("dd/MM/yyyy"). beforeToday compares it with today, so it
	 * must be non-null before that method is called.
	 */
	@SerializedName("Date")
	@DateFormat(format = "dd/MM/yyyy")
	@FieldName("date")
	private Date date;
	/**
	 * Full timestamps in this class use "hh:mm a", a 12-hour clock with an AM/PM marker. A value
	 * written as "13:00" in this pattern would not mean 1 PM as a 24-hour reader expects.
	 */
	@SerializedName("ShiftStart")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("shiftStart")
	private Date shiftStart;
	@SerializedName("ShiftEnd")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("shiftEnd")
	private Date shiftEnd;
	@SerializedName("RequiredPunchIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("requiredPunchIn")
	private Date requiredPunchIn;
	@SerializedName("RequiredPunchOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("requiredPunchOut")
	private Date requiredPunchOut;
	@SerializedName("IsUnSwipe")
	@FieldName("isUnSwipe")
	private boolean isUnSwipe;
	@SerializedName("IsWeekOff")
	@FieldName("isWeekOff")
	private boolean isWeekOff;
	@SerializedName("IsHoliday")
	@FieldName("isHoliday")
	private boolean isHoliday;
	@SerializedName("ShiftSHStart")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("shiftSHStart")
	private Date shiftSHStart;
	/**
	 * Grace limits use the 24-hour "HH:mm" pattern, so only a time of day is read and the date
	 * part takes the parser's default.
	 */
	@SerializedName("GraceTimeStart")
	@DateFormat(format = "HH:mm")
	@FieldName("graceTimeStart")
	private Date graceTimeStart;
	@SerializedName("GraceTimeEnd")
	@DateFormat(format = "HH:mm")
	@FieldName("graceTimeEnd")
	private Date graceTimeEnd;
	@SerializedName("LateGraceTime")
	@FieldName("lateGraceTime")
	private boolean lateGraceTime;
	@SerializedName("ShiftFHEnd")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("ShiftFHEnd")
	@FieldVersion(version = 3)
	private Date ShiftFHEnd;
	@SerializedName("EarlyGraceTime")
	@FieldName("earlyGraceTime")
	private boolean earlyGraceTime;
	@SerializedName("HasLeaveFH")
	@FieldName("hasLeaveFH")
	private boolean hasLeaveFH;
	@SerializedName("HasLeaveSH")
	@FieldName("hasLeaveSH")
	private boolean hasLeaveSH;
	@SerializedName("LastOddPunch")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("lastOddPunch")
	private Date lastOddPunch;
	@SerializedName("FirstInPunch")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("firstInPunch")
	private Date firstInPunch;
	@SerializedName("LastOutPunch")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("lastOutPunch")
	private Date lastOutPunch;
	@SerializedName("SinglePunch")
	@FieldName("singlePunch")
	private boolean singlePunch;
	/**
	 * The JSON key is "PODUPFirstStart" while the stored column is "POPUPFirstStart". The two
	 * names differ, so renaming one must leave the other unchanged, or either the parse or the
	 * stored data stops matching.
	 */
	@SerializedName("PODUPFirstStart")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("POPUPFirstStart")
	private Date POPUPFirstStart;
	@SerializedName("PODUPFirstEnd")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("POPUPFirstEnd")
	private Date POPUPFirstEnd;
	@SerializedName("LastPunch")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("lastPunch")
	@FieldVersion(version = 3)
	private Date lastPunch;
	@SerializedName("DualRecord")
	@FieldName("dualRecord")
	@FieldVersion(version = 3)
	private boolean dualRecord;
	@SerializedName("ShiftPunchIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("shiftPunchIn")
	private Date shiftPunchIn;
	@SerializedName("ShiftPunchOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("shiftPunchOut")
	private Date shiftPunchOut;
	@SerializedName("LateStart")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("lateStart")
	private Date lateStart;
	/**
	 * A length kept as a time of day ("HH:mm"). getLateEnd adds its distance from
	 * DateTimeHelper.EPOCH_IN_TIME_ZONE to lateStart. For example, a stored value 25 minutes past
	 * that base and a lateStart of 09:00 give an end of 09:25.
	 */
	@SerializedName("Late")
	@DateFormat(format = "HH:mm")
	@FieldName("late")
	private Date late;
	/**
	 * Like late, excessStay and earlyExcessStay are "HH:mm" lengths stored as Date values, not
	 * points in time.
	 */
	@SerializedName("ExcessStay")
	@DateFormat(format = "HH:mm")
	@FieldName("excessStay")
	private Date excessStay;
	@SerializedName("EarlyExcessStay")
	@DateFormat(format = "HH:mm")
	@FieldName("earlyExcessStay")
	private Date earlyExcessStay;
	/**
	 * Lazy cache for beforeToday. It is not stored and has no JSON key; null means "not yet
	 * computed".
	 */
	@NonDatabaseField
	private Boolean isBeforeToday;
	@SerializedName("NoInOutPunch")
	@FieldName("noInOutPunch")
	private boolean noInOutPunch;
	/**
	 * The FH/SH fields from here down repeat the whole-day punch, late, early-going and
	 * excess-stay values for the first and second half of a split day. The same "HH:mm" length
	 * convention applies to FHLate, SHLate, FHEarlyGoing and SHEarlyGoing.
	 */
	@SerializedName("SHPIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("SHPIn")
	@FieldVersion(version = 10)
	private Date SHPunchIn;
	@SerializedName("SHPOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("SHPOut")
	@FieldVersion(version = 10)
	private Date SHPunchOut;
	@SerializedName("SHLateS")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("SHLateS")
	@FieldVersion(version = 10)
	private Date SHLateStart;
	@SerializedName("SHLate")
	@DateFormat(format = "HH:mm")
	@FieldName("SHLate")
	@FieldVersion(version = 10)
	private Date SHLate;
	@SerializedName("SHEGS")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("SHEGS")
	@FieldVersion(version = 10)
	private Date SHEarlyGoingStart;
	@SerializedName("SHEG")
	@DateFormat(format = "HH:mm")
	@FieldName("SHEG")
	@FieldVersion(version = 10)
	private Date SHEarlyGoing;
	@SerializedName("SHEES")
	@DateFormat(format = "HH:mm")
	@FieldName("SHEES")
	@FieldVersion(version = 10)
	private Date SHEarlyExcessStay;
	@SerializedName("SHES")
	@DateFormat(format = "HH:mm")
	@FieldName("SHES")
	@FieldVersion(version = 10)
	private Date SHExcessStay;
	@SerializedName("DualShift")
	@FieldName("DualShift")
	@FieldVersion(version = 10)
	private boolean dualShift;
	@SerializedName("sFHPIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("sFHPIn")
	@FieldVersion(version = 10)
	private Date shiftFHPunchIn;
	@SerializedName("sFHPOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("sFHPOut")
	@FieldVersion(version = 10)
	private Date shiftFHPunchOut;
	@SerializedName("rFHPIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("rFHPIn")
	@FieldVersion(version = 10)
	private Date requiredFHPunchIn;
	@SerializedName("rFHPOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("rFHPOut")
	@FieldVersion(version = 10)
	private Date requiredFHPunchOut;
	@SerializedName("sSHPIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("sSHPIn")
	@FieldVersion(version = 10)
	private Date shiftSHPunchIn;
	@SerializedName("sSHPOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("sSHPOut")
	@FieldVersion(version = 10)
	private Date shiftSHPunchOut;
	@SerializedName("rSHPIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("rSHPIn")
	@FieldVersion(version = 10)
	private Date requiredSHPunchIn;
	@SerializedName("rSHPOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("rSHPOut")
	@FieldVersion(version = 10)
	private Date requiredSHPunchOut;
	@SerializedName("FHLateS")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("FHLateS")
	@FieldVersion(version = 10)
	private Date FHLateStart;
	@SerializedName("FHLate")
	@DateFormat(format = "HH:mm")
	@FieldName("FHLate")
	@FieldVersion(version = 10)
	private Date FHLate;
	@SerializedName("FHEGS")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("FHEGS")
	@FieldVersion(version = 10)
	private Date FHEarlyGoingStart;
	@SerializedName("FHEG")
	@DateFormat(format = "HH:mm")
	@FieldName("FHEG")
	@FieldVersion(version = 10)
	private Date FHEarlyGoing;
	@SerializedName("FHEES")
	@DateFormat(format = "HH:mm")
	@FieldName("FHEES")
	@FieldVersion(version = 10)
	private Date FHEarlyExcessStay;
	@SerializedName("FHES")
	@DateFormat(format = "HH:mm")
	@FieldName("FHES")
	@FieldVersion(version = 10)
	private Date FHExcessStay;
	/**
	 * This flag has a column name but no SerializedName, so Gson reads and writes it under the
	 * Java field name "lateNotify". Its default is false until a setter changes it.
	 */
	@FieldName("lateNotify")
	@FieldVersion(version = 6)
	private boolean lateNotify = false;
	@SerializedName("FHPIn")
	@FieldName("FHPIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldVersion(version = 10)
	private Date FHPunchIn;
	@SerializedName("FHPOut")
	@FieldName("FHPOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldVersion(version = 10)
	private Date FHPunchOut;
	/**
	 * FHLateNotify and SHLateNotify follow the same rule as lateNotify: they are stored, default
	 * to false, and use the Java field name as the JSON key.
	 */
	@FieldName("FHLateNotify")
	@FieldVersion(version = 10)
	private boolean FHLateNotify = false;
	@FieldName("SHLateNotify")
	@FieldVersion(version = 10)
	private boolean SHLateNotify = false;
	@SerializedName("FHNIO")
	@FieldName("FHNIO")
	@FieldVersion(version = 10)
	private boolean FHNoInOut;
	@SerializedName("FHSP")
	@FieldName("FHSP")
	@FieldVersion(version = 10)
	private boolean FHSinglePunch;
	@SerializedName("SHNIO")
	@FieldName("SHNIO")
	@FieldVersion(version = 10)
	private boolean SHNoInOut;
	@SerializedName("SHSP")
	@FieldName("SHSP")
	@FieldVersion(version = 10)
	private boolean SHSinglePunch;
	/**
	 * dReqStatus and leaveDayType are parsed forms of the dRequestStatus and dLeaveStatus strings.
	 * They are filled lazily by the getters below and cleared by updateDeviationRequest, so they
	 * are never stored.
	 */
	@NonDatabaseField
	private RequestStatusEnum dReqStatus;
	@NonDatabaseField
	private LeaveDayTypeEnum leaveDayType;
	/**
	 * The six d-prefixed strings describe a deviation request for this day. updateDeviationRequest
	 * overwrites all six together.
	 */
	@SerializedName("dDayStatusCode")
	@FieldName("dDayStatusCode")
	@FieldVersion(version = 4)
	private String dDayStatusCode;
	@SerializedName("dDayStatusName")
	@FieldName("dDayStatusName")
	@FieldVersion(version = 4)
	private String dDayStatusName;
	@SerializedName("dLeaveStatus")
	@FieldName("dLeaveStatus")
	@FieldVersion(version = 4)
	private String dLeaveStatus;
	@SerializedName("dRequestBy")
	@FieldName("dRequestBy")
	@FieldVersion(version = 4)
	private String dRequestBy;
	@SerializedName("dRequestStatus")
	@FieldName("dRequestStatus")
	@FieldVersion(version = 4)
	private String dRequestStatus;
	@SerializedName("dType")
	@FieldName("dType")
	@FieldVersion(version = 4)
	private String dType;
	@SerializedName("vCompleted")
	@FieldName("vCompleted")
	@FieldVersion(version = 4)
	private boolean vCompleted;
	/**
	 * Working time in whole minutes, already computed by the server. getEffectiveHours only
	 * formats it.
	 */
	@SerializedName("EffectiveMins")
	@FieldName("effectiveMins")
	private int effectiveMins;
	@SerializedName("Permission")
	@FieldName("permission")
	private String permission;
	@SerializedName("EarlyGoing")
	@DateFormat(format = "HH:mm")
	@FieldName("earlyGoing")
	@FieldVersion(version = 2)
	private Date earlyGoing;
	@SerializedName("EarlyGoingStart")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("earlyGoingStart")
	@FieldVersion(version = 2)
	private Date earlyGoingStart;
	@SerializedName("LastNotifyPunch")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	@FieldName("lastNotifyPunch")
	@FieldVersion(version = 7)
	private Date lastNotifyPunch;
	@SerializedName("ShortFall")
	@FieldName("shortFall")
	@FieldVersion(version = 2)
	private boolean shortFall;
	@SerializedName("OnDuty")
	@FieldName("onDuty")
	private String onDuty;
	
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

	public boolean isLateNotify() {
		return lateNotify;
	}

	public boolean isFHLateNotify() {
		return FHLateNotify;
	}

	public boolean isSHLateNotify() {
		return SHLateNotify;
	}

	public void setFHLateNotify(boolean fHLateNotify) {
		FHLateNotify = fHLateNotify;
	}

	public void setSHLateNotify(boolean sHLateNotify) {
		SHLateNotify = sHLateNotify;
	}

	public void setLateNotify(boolean lateNotify) {
		this.lateNotify = lateNotify;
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

	public Date getLastPunch() {
		return lastPunch;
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
	 * Parses dRequestStatus on first use and caches the result. If the parse returns null, the
	 * cache stays empty, and the next call parses again.
	 */
	public RequestStatusEnum getRequestStatus() {
		if (dReqStatus == null)
			dReqStatus = RequestStatusEnum.getLeaveStatus(dRequestStatus);
		return dReqStatus;
	}
	
	/**
	 * Parses dLeaveStatus in the same way and caches the result in leaveDayType.
	 */
	public LeaveDayTypeEnum getLeaveStatus() {
		if (leaveDayType == null)
			leaveDayType = LeaveDayTypeEnum.getLeaveDayType(dLeaveStatus);
		return leaveDayType;
	}

	/**
	 * Returns null when FHLate is absent. Otherwise it returns FHLateStart moved forward by
	 * FHLate's offset from EPOCH_IN_TIME_ZONE. FHLateStart must be set whenever FHLate is, or the
	 * call fails on a null start.
	 */
	public Date getFHLateEnd() {
		return FHLate == null ? null : new Date(FHLateStart.getTime()
				+ (FHLate.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE
						.getTime()));
	}

	/**
	 * Works like getFHLateEnd, using SHLateStart and SHLate. SHLateStart must be present whenever
	 * SHLate is.
	 */
	public Date getSHLateEnd() {
		return SHLate == null ? null : new Date(SHLateStart.getTime()
				+ (SHLate.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE
						.getTime()));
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

	public void setFHLateStart(Date fHLateStart) {
		FHLateStart = fHLateStart;
	}

	public Date getFHEarlyGoingStart() {
		return FHEarlyGoingStart;
	}

	public void setFHEarlyGoingStart(Date fHEarlyGoingStart) {
		FHEarlyGoingStart = fHEarlyGoingStart;
	}

	public Date getFHPunchOut() {
		return FHPunchOut;
	}

	public void setFHPunchOut(Date fHPunchOut) {
		FHPunchOut = fHPunchOut;
	}

	public Date getFHPunchIn() {
		return FHPunchIn;
	}

	public void setFHPunchIn(Date fHPunchIn) {
		FHPunchIn = fHPunchIn;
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

	public void setSHLateStart(Date sHLateStart) {
		SHLateStart = sHLateStart;
	}

	public Date getSHEarlyGoingStart() {
		return SHEarlyGoingStart;
	}

	public void setSHEarlyGoingStart(Date sHEarlyGoingStart) {
		SHEarlyGoingStart = sHEarlyGoingStart;
	}

	public Date getSHPunchOut() {
		return SHPunchOut;
	}

	public void setSHPunchOut(Date sHPunchOut) {
		SHPunchOut = sHPunchOut;
	}

	public Date getSHPunchIn() {
		return SHPunchIn;
	}

	public void setSHPunchIn(Date sHPunchIn) {
		SHPunchIn = sHPunchIn;
	}

	public Date getFHLate() {
		return FHLate;
	}

	public void setFHLate(Date fHLate) {
		FHLate = fHLate;
	}

	public Date getFHEarlyGoing() {
		return FHEarlyGoing;
	}

	public void setFHEarlyGoing(Date fHEarlyGoing) {
		FHEarlyGoing = fHEarlyGoing;
	}

	public Date getFHExcessStay() {
		return FHExcessStay;
	}

	public void setFHExcessStay(Date fHExcessStay) {
		FHExcessStay = fHExcessStay;
	}

	public Date getFHEarlyExcessStay() {
		return FHEarlyExcessStay;
	}

	public void setFHEarlyExcessStay(Date fHEarlyExcessStay) {
		FHEarlyExcessStay = fHEarlyExcessStay;
	}

	public Date getSHLate() {
		return SHLate;
	}

	public void setSHLate(Date sHLate) {
		SHLate = sHLate;
	}

	public Date getSHEarlyGoing() {
		return SHEarlyGoing;
	}

	public void setSHEarlyGoing(Date sHEarlyGoing) {
		SHEarlyGoing = sHEarlyGoing;
	}

	public Date getSHExcessStay() {
		return SHExcessStay;
	}

	public void setSHExcessStay(Date sHExcessStay) {
		SHExcessStay = sHExcessStay;
	}

	public Date getSHEarlyExcessStay() {
		return SHEarlyExcessStay;
	}

	public void setSHEarlyExcessStay(Date sHEarlyExcessStay) {
		SHEarlyExcessStay = sHEarlyExcessStay;
	}

	public boolean isFHSinglePunch() {
		return FHSinglePunch;
	}

	public void setFHSinglePunch(boolean fHSinglePunch) {
		FHSinglePunch = fHSinglePunch;
	}

	public boolean isFHNoInOut() {
		return FHNoInOut;
	}

	public void setFHNoInOut(boolean fHNoInOut) {
		FHNoInOut = fHNoInOut;
	}

	public boolean isSHSinglePunch() {
		return SHSinglePunch;
	}

	public void setSHSinglePunch(boolean sHSinglePunch) {
		SHSinglePunch = sHSinglePunch;
	}

	public boolean isSHNoInOut() {
		return SHNoInOut;
	}

	public void setSHNoInOut(boolean sHNoInOut) {
		SHNoInOut = sHNoInOut;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	/**
	 * This getter and the getIs* methods below implement IAggregateData. Their setters do not
	 * mirror the getter names (getIsWeekOff pairs with setWeekOff).
	 */
	@Override
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public boolean getIsWeekOff() {
		return isWeekOff;
	}

	public void setWeekOff(boolean isWeekOff) {
		this.isWeekOff = isWeekOff;
	}

	@Override
	public boolean getIsUnSwipe() {
		return isUnSwipe;
	}

	public void setUnSwipe(boolean isUnSwipe) {
		this.isUnSwipe = isUnSwipe;
	}

	@Override
	public boolean getIsHoliday() {
		return isHoliday;
	}

	public void setHoliday(boolean isHoliday) {
		this.isHoliday = isHoliday;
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

	@Override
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

	public Date getShiftFHEnd() {
		return ShiftFHEnd;
	}

	public void setShiftFHEnd(Date shiftFHEnd) {
		ShiftFHEnd = shiftFHEnd;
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

	public void setPOPUPFirstStart(Date pOPUPFirstStart) {
		POPUPFirstStart = pOPUPFirstStart;
	}

	public Date getPOPUPFirstEnd() {
		return POPUPFirstEnd;
	}

	public void setPOPUPFirstEnd(Date pOPUPFirstEnd) {
		POPUPFirstEnd = pOPUPFirstEnd;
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

	public int getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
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
	 * True only when both half-day leave flags are set. Compare hasLeave, which needs only one of
	 * them.
	 */
	public boolean hasLeaveWholeDay() {
		return hasLeaveFH && hasLeaveSH;
	}
	
	/**
	 * Returns "HH:MM" only for a past working day, meaning a day that is not a holiday, unswiped
	 * day, week off or full-day leave, and that has both a first-in and a last-out punch. In every
	 * other case it returns null. The outer test accepts either punch, but the inner test needs
	 * both.
	 */
	public String getEffectiveHours() {
		String s = null;
		if (!isHoliday && !isUnSwipe && !isWeekOff && !hasLeaveWholeDay()
				&& beforeToday()
				&& (firstInPunch != null || lastOutPunch != null)) {
			if (firstInPunch != null && lastOutPunch != null) {
				// For example, 485 minutes gives 485 / 60 = 8 hours and 485 % 60 = 5 minutes,
				// shown as "08:05". Hours are not wrapped, so 1500 minutes shows as "25:00".
				int differenceInMins = effectiveMins;
				long hr = differenceInMins / 60;
				long min = differenceInMins % 60;
				s = String.format("%02d:%02d", hr, min);
			}
		}
		return s;
	}
	
	/**
	 * The first call compares date with today's date from DateTimeHelper and caches the answer.
	 * Later calls return the cached value even if the clock passes midnight, so an object kept
	 * across days keeps its first answer.
	 */
	public boolean beforeToday() {
		if (isBeforeToday == null) {
			final Date todayDate = DateTimeHelper.getTodayDate();
			isBeforeToday = date.before(todayDate);
		}
		return isBeforeToday;
	}

	/**
	 * Changes the caller's calendar. It moves the calendar to the first of its month, then back to
	 * the Monday on or before that day, keeping any time part already set. This is the start of a
	 * week-aligned grid for that month.
	 */
	public static Date getFromDate(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// Calendar numbers Sunday as 1 and Monday as 2, so a Sunday first needs 6 days back to
		// reach Monday.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			calendar.add(Calendar.DAY_OF_MONTH, -6);
		else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			calendar.add(Calendar.DAY_OF_MONTH,
					-calendar.get(Calendar.DAY_OF_WEEK) + 2);

		return calendar.getTime();
	}

	/**
	 * Starts the window at the grid start of the previous month. DateTimeHelper.getDatePart is
	 * called for its effect on the calendar, and its return value is ignored.
	 */
	public static Date getDefaultFromDate() {
		final Calendar calendar = Calendar.getInstance();
		DateTimeHelper.getDatePart(calendar);
		// The month is stepped back before getFromDate sets the day to 1, so a current day such as
		// the 31st cannot push the result into a different month.
		calendar.add(Calendar.MONTH, -1);
		return getFromDate(calendar);
	}

	/**
	 * Finds the same Monday as getFromDate, using duplicated logic, then adds 42 days, which is
	 * six full weeks. The result is the first day after a six-row grid for the calendar's month.
	 * The caller's calendar is changed.
	 */
	public static Date getToDate(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			calendar.add(Calendar.DAY_OF_MONTH, -6);
		else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			calendar.add(Calendar.DAY_OF_MONTH,
					-calendar.get(Calendar.DAY_OF_WEEK) + 2);
		calendar.add(Calendar.DAY_OF_MONTH, 42);
		return calendar.getTime();
	}

	/**
	 * Ends the window six weeks after the grid start of the next month. With getDefaultFromDate,
	 * the default range therefore runs from the Monday on or before the first of last month to
	 * well past the first of next month.
	 */
	public static Date getDefaultToDate() {
		final Calendar calendar = Calendar.getInstance();
		DateTimeHelper.getDatePart(calendar);
		calendar.add(Calendar.MONTH, 1);
		return getToDate(calendar);
	}

	/**
	 * True if either half-day leave flag is set.
	 */
	public boolean hasLeave() {
		return hasLeaveFH || hasLeaveSH;
	}

	public int getEffectiveMins() {
		return effectiveMins;
	}

	/**
	 * Returns null when late is absent. Otherwise it adds late's offset from EPOCH_IN_TIME_ZONE to
	 * lateStart, so lateStart must be present whenever late is.
	 */
	public Date getLateEnd() {
		return late == null ? null : new Date(lateStart.getTime()
				+ (late.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE.getTime()));
	}

	/**
	 * Uses the same arithmetic as getLateEnd, applied to earlyGoingStart and earlyGoing.
	 * earlyGoingStart must be set whenever earlyGoing is.
	 */
	public Date getEarlyGoingEnd() {
		return earlyGoing == null ? null : new Date(earlyGoingStart.getTime()
				+ (earlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE
						.getTime()));
	}

	/**
	 * Holidays and week offs never count as deviations, whatever their punch data. Unswiped days
	 * and leave days are not excluded here, so their flags are still checked.
	 */
	public boolean hasDeviation() {
		if (isHoliday || isWeekOff)
			return false;
		// A day is a deviation if any one of six indicators is present. Late and early going count
		// when their length field is non-null, and the rest count when their flag is set.
		return hasNoInOut() || hasSingle() || hasEarlyGoing() || hasLate()
				|| hasDualRecord() || hasShortFall();
	}

	/**
	 * Copies the six request strings from the given request and then clears both parsed caches.
	 * The next getRequestStatus or getLeaveStatus call then re-parses the new strings instead of
	 * returning values from the earlier request.
	 */
	public void updateDeviationRequest(IDeviationRequest request) {
		this.dType = request.getDeviationType();
		this.dDayStatusName = request.getDayStatusName();
		this.dDayStatusCode = request.getDayStatusCode();
		this.dLeaveStatus = request.getLeaveStatus();
		this.dRequestBy = request.getRequestBy();
		this.dRequestStatus = request.getRequestStatus();
		this.dReqStatus = null;
		this.leaveDayType = null;
	}

	public boolean hasNoInOut() {
		return noInOutPunch;
	}

	public boolean hasSingle() {
		return singlePunch;
	}

	/**
	 * Early going counts as present whenever a length is stored, even a zero "00:00" value.
	 */
	public boolean hasEarlyGoing() {
		return earlyGoing != null;
	}

	/**
	 * Late counts as present whenever a length is stored, with no check on its size.
	 */
	public boolean hasLate() {
		return late != null;
	}

	public boolean hasDualRecord() {
		return dualRecord;
	}

	public Date getLastNotifyPunch() {
		return lastNotifyPunch;
	}

	public boolean hasShortFall() {
		return shortFall;
	}

	public void setLastNotifyPunch(Date lastNotifyPunch) {
		this.lastNotifyPunch = lastNotifyPunch;
	}

	/**
	 * Returns null when FHEarlyGoing is absent. Otherwise it adds FHEarlyGoing's offset from
	 * EPOCH_IN_TIME_ZONE to FHEarlyGoingStart, which must then be non-null.
	 */
	public Date getFHEarlyGoingEnd() {
		return FHEarlyGoing == null ? null : new Date(FHEarlyGoingStart.getTime()
				+ (FHEarlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE
						.getTime()));
	}
	
	/**
	 * Works like getFHEarlyGoingEnd for the second half. SHEarlyGoingStart must be set whenever
	 * SHEarlyGoing is.
	 */
	public Date getSHEarlyGoingEnd() {
		return SHEarlyGoing == null ? null : new Date(SHEarlyGoingStart.getTime()
				+ (SHEarlyGoing.getTime() - DateTimeHelper.EPOCH_IN_TIME_ZONE
						.getTime()));
	}
}
