/*
 * Leave request bean, filled either from JSON through the Gson names on its fields or through the
 * full constructor. It also carries three values flagged as non-database: the leave type object
 * that callers set, and the status and day-type enums. The getters for the two enums compute them
 * from the status text and the date-type codes on first call and then cache them.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.NonDatabaseField;

import java.util.Date;

public class LeaveRequest implements ILeaveRequest {
		
	/**
	 * These three start null; only the two enum getters below fill their fields, and leaveType
	 * changes only through its setter.
	 */
	@NonDatabaseField
	private LeaveDayTypeEnum leaveDayType;
	@NonDatabaseField
	private RequestStatusEnum leaveStatus;
	@NonDatabaseField
	private LeaveType leaveType = null;

	@SerializedName("LeaveId")
	private long leaveId;

	@SerializedName("LeaveTypeId")
	private int leaveTypeId;

	/**
	 * Both dates use the dd/MM/yyyy pattern, so the day comes before the month.
	 */
	@SerializedName("FromDate")
	@DateFormat(format = "dd/MM/yyyy")
	private Date fromDate;

	@SerializedName("ToDate")
	@DateFormat(format = "dd/MM/yyyy")
	private Date toDate;

	@SerializedName("FromDateType")
	private String fromDateType;

	@SerializedName("ToDateType")
	private String toDateType;

	@SerializedName("LeaveDays")
	private double leaveDays;

	@SerializedName("Reason")
	private String reasons;

	@SerializedName("Type")
	private String type;

	@SerializedName("Status")
	private String status;
	
	@SerializedName("RejectReason")
	private String rejectReason;
	
	/**
	 * No setter or constructor here sets this field; it gets its value through the Gson-named
	 * field during deserialization.
	 */
	@SerializedName("CompOffGroupId")
	private String CompOffGroupId;

	public LeaveRequest() {

	}


	/**
	 * Sets only the persisted values; leaveType and CompOffGroupId stay null, and both enums are
	 * derived on the first getter call.
	 */
	public LeaveRequest(long leaveId, int leaveTypeId, Date fromDate,
			Date toDate, String fromDateType, String toDateType, double leaveDays,
			String reasons, String type, String status, String rejectReason) {
		this.leaveId = leaveId;
		this.leaveTypeId = leaveTypeId;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.fromDateType = fromDateType;
		this.toDateType = toDateType;
		this.leaveDays = leaveDays;
		this.reasons = reasons;
		this.type = type;
		this.status = status;
		this.rejectReason = rejectReason;
	}

	public long getLeaveId() {
		return leaveId;
	}

	public void setLeaveId(long leaveId) {
		this.leaveId = leaveId;
	}

	public int getLeaveTypeId() {
		return leaveTypeId;
	}

	public void setLeaveTypeId(int leaveTypeId) {
		this.leaveTypeId = leaveTypeId;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public String getFromDateType() {
		return fromDateType;
	}

	public void setFromDateType(String fromDateType) {
		this.fromDateType = fromDateType;
	}

	public String getToDateType() {
		return toDateType;
	}

	public void setToDateType(String toDateType) {
		this.toDateType = toDateType;
	}

	public double getLeaveDays() {
		return leaveDays;
	}

	public void setLeaveDays(double leaveDays) {
		this.leaveDays = leaveDays;
	}

	public String getReasons() {
		return reasons;
	}

	public void setReasons(String reasons) {
		this.reasons = reasons;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	/**
	 * @return the leaveType
	 */
	public LeaveType getLeaveType() {
		return leaveType;
	}

	/**
	 * @param leaveType
	 *            the leaveType to set
	 */
	public void setLeaveType(LeaveType leaveType) {
		this.leaveType = leaveType;
	}

	/**
	 * @return the leaveStatus
	 */
	public RequestStatusEnum getLeaveStatus() {
		// Computed once from the status text and then cached, so a later setStatus does not change
		// what this returns.
		if (leaveStatus == null)
			leaveStatus = RequestStatusEnum.getLeaveStatus(status);
		return leaveStatus;
	}

	public LeaveDayTypeEnum getLeaveDayType() {
		// Chooses which date-type code decides the day type: the only one present, or else
		// fromDateType. For example, from null and to "SH" give SECOND_HALF, from "FH" and to "SH"
		// give FIRST_HALF, and both null give FULL_DAY. The result is cached like the status.
		if (leaveDayType == null) {
			if (fromDateType != null && toDateType == null)
				leaveDayType = LeaveDayTypeEnum.getLeaveDayType(fromDateType);
			else if (toDateType != null && fromDateType == null)
				leaveDayType = LeaveDayTypeEnum.getLeaveDayType(toDateType);
			else
				leaveDayType = LeaveDayTypeEnum.getLeaveDayType(fromDateType);
		}
		return leaveDayType;
	}
	
	public String getCompOffGroupId() {
		return CompOffGroupId;
	}

}
