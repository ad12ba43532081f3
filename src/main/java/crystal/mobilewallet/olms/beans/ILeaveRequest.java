/*
 * Read-only contract for a leave request: a date range whose two ends each carry a day-type code,
 * the day count, reason, type and status text, a reject reason, the linked LeaveType, and enum
 * forms of status and day type.
 */
package crystal.mobilewallet.olms.beans;

import java.util.Date;

public interface ILeaveRequest {

	public abstract LeaveType getLeaveType();

	public abstract long getLeaveId();

	public abstract int getLeaveTypeId();

	public abstract Date getFromDate();

	public abstract Date getToDate();

	public abstract String getFromDateType();

	public abstract String getToDateType();

	public abstract double getLeaveDays();

	public abstract String getReasons();

	public abstract String getType();

	public abstract String getStatus();

	public abstract String getRejectReason();

	public abstract RequestStatusEnum getLeaveStatus();

	public abstract LeaveDayTypeEnum getLeaveDayType();

	public abstract String getCompOffGroupId();

}
