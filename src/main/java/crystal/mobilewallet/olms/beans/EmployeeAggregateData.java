/*
 * Carries one employee's attendance data for a single date as it arrives in JSON. Gson binds each
 * field to the key named in its @SerializedName, and each Date field also carries a DateFormat
 * pattern string. The fields form a whole-day set (shift bounds, first and last punches, required
 * punches, late, excess stay) and two parallel sets marked FH and SH. Every method is a bare
 * getter or setter with no validation or derived value, so no call order or link between fields is
 * enforced. Keys missing from the JSON leave Java defaults: null for Date and String, false for
 * boolean, 0 for numbers.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.webservice.annotation.DateFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * Besides the Gson mapping, the class is Serializable, and every field type used (long, int,
 * boolean, String, Date) is serializable too, so a whole record can go through Java serialization.
 */
public class EmployeeAggregateData implements Serializable {
	/**
	 * Bound to the JSON key "Id". The class declares get_id but no setter, so the value is set
	 * when Gson writes the field directly during deserialization.
	 */
	@SerializedName("Id")
	private long _id;

	/**
	 * Returns the raw flag from "DualShift". It is not derived from whether SH times are present,
	 * so it can be true while every SH Date is null.
	 */
	public boolean isDualShift() {
		return dualShift;
	}

	public void setDualShift(boolean dualShift) {
		this.dualShift = dualShift;
	}

	/**
	 * Date getters and setters hand back and store the same Date object, not a copy. A caller that
	 * mutates the returned Date therefore changes this record too.
	 */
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

	/**
	 * FHLateStart holds a full date and time (day, month, year and hh:mm a), unlike FHLate further
	 * down, which carries only hours and minutes.
	 */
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

	/**
	 * The FH and SH single-punch and no-in/out flags come from the keys FHSP, FHNIO, SHSP and
	 * SHNIO. Nothing here ties them to the punch Dates, so FHSinglePunch can be false even when
	 * only FHPunchIn is set.
	 */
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

	/**
	 * employeeId is a plain int from "EmployeeId". The name and code are stored as raw strings,
	 * with no trimming or format check.
	 */
	@SerializedName("EmployeeId")
	private int employeeId;
	@SerializedName("EmployeeName")
	private String employeeName;
	@SerializedName("EmployeeCode")
	private String employeeCode;
	/**
	 * The pattern has day, then month, then four-digit year, with no time part. The shift and
	 * punch fields below add hh:mm a.
	 */
	@SerializedName("Date")
	@DateFormat(format = "dd/MM/yyyy")
	private Date date;
	/**
	 * These day flags keep the is prefix in their field names, while the accessors are
	 * isHoliday/setHoliday, isWeekOff/setWeekOff and isUnSwipe/setUnSwipe. The JSON keys come from
	 * the annotations, not from the field names.
	 */
	@SerializedName("IsHoliday")
	private boolean isHoliday;
	@SerializedName("IsWeekOff")
	private boolean isWeekOff;
	@SerializedName("IsUnSwipe")
	private boolean isUnSwipe;
	/**
	 * The hh:mm a pattern uses a 12-hour hour (01 to 12) plus an AM/PM marker, so a start at 14:30
	 * reads as 02:30 PM in the JSON text. HH would instead mean 00 to 23.
	 */
	@SerializedName("ShiftStart")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date shiftStart;
	@SerializedName("ShiftEnd")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date shiftEnd;
	@SerializedName("ShiftSHStart")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date shiftSHStart;

	@SerializedName("ShiftPunchIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date shiftPunchIn;
	@SerializedName("ShiftPunchOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date shiftPunchOut;

	/**
	 * From here on, the keys are short codes such as sFHPIn and rFHPOut that differ from the field
	 * names. Gson matches on the annotation value, so a field can be renamed freely, but changing
	 * the string breaks the mapping to the incoming JSON.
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
	 * This FH group and the SH group below hold the same kinds of values, under keys that differ
	 * only in the FH/SH prefix. A change to one group usually needs the same change to the other
	 * group and to both accessor sets.
	 */
	@SerializedName("FHLateS")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date FHLateStart;
	@SerializedName("FHEGS")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date FHEarlyGoingStart;
	@SerializedName("FHPOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date FHPunchOut;
	@SerializedName("FHPIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date FHPunchIn;
	@SerializedName("FHSP")
	private boolean FHSinglePunch;
	@SerializedName("FHNIO")
	private boolean FHNoInOut;
	
	@SerializedName("SHLateS")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date SHLateStart;
	@SerializedName("SHEGS")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date SHEarlyGoingStart;
	@SerializedName("SHPOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date SHPunchOut;
	@SerializedName("SHPIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date SHPunchIn;
	@SerializedName("SHSP")
	private boolean SHSinglePunch;
	@SerializedName("SHNIO")
	private boolean SHNoInOut;
	
	/**
	 * These use the date-less 24-hour HH:mm pattern, so each value carries only an hour and
	 * minute, such as 00:25 or 13:05, with no day, month or year.
	 */
	@SerializedName("FHLate")
	@DateFormat(format = "HH:mm")
	private Date FHLate;
	@SerializedName("FHEG")
	@DateFormat(format = "HH:mm")
	private Date FHEarlyGoing;
	@SerializedName("FHES")
	@DateFormat(format = "HH:mm")
	private Date FHExcessStay;
	@SerializedName("FHEES")
	@DateFormat(format = "HH:mm")
	private Date FHEarlyExcessStay;
	@SerializedName("SHLate")
	@DateFormat(format = "HH:mm")
	private Date SHLate;
	@SerializedName("SHEG")
	@DateFormat(format = "HH:mm")
	private Date SHEarlyGoing;
	@SerializedName("SHES")
	@DateFormat(format = "HH:mm")
	private Date SHExcessStay;
	@SerializedName("SHEES")
	@DateFormat(format = "HH:mm")
	private Date SHEarlyExcessStay;

	/**
	 * The grace bounds also use HH:mm, while lateGraceTime and earlyGraceTime are separate flags.
	 * No code here compares a punch against these bounds.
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
	@SerializedName("HasLeaveFH")
	private boolean hasLeaveFH;
	/**
	 * effectiveMins is a plain int from "EffectiveMins", unlike the Date-typed amounts around it,
	 * so it can be summed without conversion. It defaults to 0 when the key is absent.
	 */
	@SerializedName("EffectiveMins")
	private int effectiveMins;

	
	@SerializedName("HasLeaveSH")
	private boolean hasLeaveSH;
	/**
	 * noInOutPunch and singlePunch are whole-record flags, kept apart from the FH and SH ones
	 * above.
	 */
	@SerializedName("NoInOutPunch")
	private boolean noInOutPunch;
	/**
	 * lastOddPunch, firstInPunch and lastOutPunch are full date-time values, and no ordering
	 * between them is checked.
	 */
	@SerializedName("LastOddPunch")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date lastOddPunch;
	@SerializedName("FirstInPunch")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date firstInPunch;
	@SerializedName("LastOutPunch")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date lastOutPunch;
	@SerializedName("SinglePunch")
	private boolean singlePunch;
	@SerializedName("Late")
	@DateFormat(format = "HH:mm")
	private Date late;
	@SerializedName("LateStart")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date lateStart;
	@SerializedName("ExcessStay")
	@DateFormat(format = "HH:mm")
	private Date excessStay;
	@SerializedName("EarlyExcessStay")
	@DateFormat(format = "HH:mm")
	private Date earlyExcessStay;
	@SerializedName("RequiredPunchIn")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date requiredPunchIn;
	@SerializedName("RequiredPunchOut")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date requiredPunchOut;
	/**
	 * onDuty and permission arrive as free strings and are stored as given, with no parsing or
	 * mapping to an enum here.
	 */
	@SerializedName("OnDuty")
	private String onDuty;
	@SerializedName("Permission")
	private String permission;

	@SerializedName("DualRecord")
	private boolean dualRecord;
	@SerializedName("DualShift")
	private boolean dualShift;
	@SerializedName("LastNotifyPunch")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date lastNotifyPunch;
	@SerializedName("vCompleted")
	private boolean vCompleted;
	
	/**
	 * The JSON key is "PODUPFirstStart" while the field and accessors use POPUP. Gson follows the
	 * annotation, so the key string must match the incoming JSON, whatever the field is called.
	 */
	@SerializedName("PODUPFirstStart")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date POPUPFirstStart;
	@SerializedName("PODUPFirstEnd")
	@DateFormat(format = "dd/MM/yyyy hh:mm a")
	private Date POPUPFirstEnd;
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

	public long get_id() {
		return _id;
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

	public int getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isWeekOff() {
		return isWeekOff;
	}

	public void setWeekOff(boolean isWeekOff) {
		this.isWeekOff = isWeekOff;
	}

	public boolean isUnSwipe() {
		return isUnSwipe;
	}

	public void setUnSwipe(boolean isUnSwipe) {
		this.isUnSwipe = isUnSwipe;
	}

	public boolean isHoliday() {
		return isHoliday;
	}

	public void setHoliday(boolean isHoliday) {
		this.isHoliday = isHoliday;
	}

	/**
	 * shiftStart and shiftEnd are whole-record bounds, and shiftSHStart sits beside them. No
	 * setter checks that an end comes after its start.
	 */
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

	/**
	 * Returns the stored count unchanged. Nothing clamps it, so a negative value from the JSON is
	 * passed through.
	 */
	public int getEffectiveMins() {
		return effectiveMins;
	}

	public void setEffectiveMins(int effectiveMins) {
		this.effectiveMins = effectiveMins;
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
}
