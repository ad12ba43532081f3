/*
 * Read-only contract for a deviation request: requester and approver, date, start and end times,
 * day status, reason, remarks, and status both as raw text and as an enum.
 */
package crystal.mobilewallet.olms.beans;

import java.util.Date;

public interface IDeviationRequest {

	String getRequestStatus();

	String getRequestBy();

	int getEmployeeId();

	Date getDeviationDate();

	String getDeviationType();

	String getDayStatusName();

	String getDayStatusCode();

	int getDeviationRequestId();

	RequestStatusEnum getDeviationStatus();

	String getApproveBy();

	LeaveDayTypeEnum getLeaveDayType();

	Date getStartTime();

	Date getEndTime();

	String getReason();

	String getRemarks();

	String getLeaveStatus();

}
