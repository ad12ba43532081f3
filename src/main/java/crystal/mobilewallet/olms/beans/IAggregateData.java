/*
 * Declares what callers can read from one day's aggregated attendance record. This covers identity
 * and date, day flags, shift bounds, punches, grace settings, and FH and SH variants of the punch,
 * late, early going and excess stay values. It also has yes/no checks such as hasLate or
 * beforeToday. String-returning getd… methods sit beside typed ones, for example getdLeaveStatus
 * next to getLeaveStatus. Only setShiftFHEnd and updateDeviationRequest return void; every other
 * method is a query.
 */
package crystal.mobilewallet.olms.beans;

import java.util.Date;

public interface IAggregateData {
	long get_id();

	String getdType();

	String getdRequestBy();

	String getdLeaveStatus();	

	String getdRequestStatus();

	Date getDate();

	boolean hasLeave();

	boolean hasLeaveWholeDay();

	Date getShiftStart();

	Date getShiftEnd();

	Date getShiftSHStart();

	Date getFirstInPunch();

	Date getLastOutPunch();

	Date getLastOddPunch();

	Date getLastNotifyPunch();

	boolean isSinglePunch();

	boolean isvCompleted();

	boolean hasNoInOut();

	Date getGraceTimeStart();

	Date getGraceTimeEnd();

	boolean isLateGraceTime();

	boolean isEarlyGraceTime();

	boolean isHasLeaveFH();

	int getEffectiveMins();

	boolean isDualShift();

	Date getShiftFHPunchIn();

	Date getShiftFHPunchOut();

	Date getRequiredFHPunchIn();

	Date getRequiredFHPunchOut();

	Date getFHPunchIn();

	Date getFHPunchOut();

	Date getFHExcessStay();

	Date getFHEarlyExcessStay();

	Date getFHLate();

	Date getFHLateStart();

	Date getFHLateEnd();

	Date getFHEarlyGoingStart();

	Date getFHEarlyGoingEnd();

	Date getFHEarlyGoing();

	boolean isFHSinglePunch();

	boolean isFHNoInOut();

	boolean isHasLeaveSH();

	Date getShiftSHPunchIn();

	Date getShiftSHPunchOut();

	Date getRequiredSHPunchIn();

	Date getRequiredSHPunchOut();

	Date getSHPunchIn();

	Date getSHPunchOut();

	Date getSHExcessStay();

	Date getSHEarlyExcessStay();

	Date getSHLate();

	Date getSHLateStart();

	Date getSHLateEnd();

	Date getSHEarlyGoingStart();

	Date getSHEarlyGoingEnd();

	Date getSHEarlyGoing();

	boolean isSHSinglePunch();

	boolean isSHNoInOut();

	Date getShiftFHEnd();

	void setShiftFHEnd(Date shiftFHEnd);

	String getEffectiveHours();

	boolean hasLate();

	boolean hasEarlyGoing();

	boolean hasDualRecord();

	boolean hasDeviation();

	boolean isShortFall();

	boolean beforeToday();

	boolean isLateNotify();

	boolean isSHLateNotify();

	boolean isFHLateNotify();

	boolean hasSingle();

	Date getShiftPunchIn();

	Date getShiftPunchOut();

	boolean hasShortFall();

	Date getLateStart();

	Date getLateEnd();

	Date getLate();

	Date getEarlyGoingStart();

	Date getEarlyGoingEnd();

	Date getEarlyGoing();

	Date getExcessStay();

	Date getEarlyExcessStay();

	Date getRequiredPunchIn();

	Date getRequiredPunchOut();

	LeaveDayTypeEnum getLeaveStatus();

	RequestStatusEnum getRequestStatus();

	String getdDayStatusName();

	String getdDayStatusCode();

	Date getLastPunch();

	String getOnDuty();

	String getPermission();

	/**
	 * These day flags use get-prefixed boolean names, so an implementer must provide getIsUnSwipe,
	 * getIsWeekOff and getIsHoliday exactly, not isX forms.
	 */
	boolean getIsUnSwipe();

	boolean getIsWeekOff();

	boolean getIsHoliday();

	Date getPOPUPFirstStart();

	Date getPOPUPFirstEnd();

	boolean isNoInOutPunch();

	/**
	 * Takes an IDeviationRequest and returns nothing, so any effect of the request on the record
	 * can only be seen through the other getters afterwards.
	 */
	void updateDeviationRequest(IDeviationRequest req);
}
