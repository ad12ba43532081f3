/*
 * Data holder for one deviation request. Gson fills it from JSON through the SerializedName keys,
 * and it also carries the project's storage annotations, where IsID and FieldName map the id to
 * _id and NonDatabaseField marks the two derived enums. Setters and getters carry the raw strings.
 * getDeviationStatus and getLeaveDayType convert requestStatus and leaveStatus into enums on first
 * call and cache the results.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.NonDatabaseField;

import java.util.Date;

public class DeviationRequest implements IDeviationRequest {
	/**
	 * Primary key, stored under the column name _id given by FieldName.
	 */
	@SerializedName("DeviationRequestId")
	@IsID
	@FieldName("_id")
	protected int DeviationRequestId;
	@SerializedName("RequestStatus")
	protected String requestStatus;
	@SerializedName("CompOffId")
	protected int compOffId;
	@SerializedName("EmployeeId")
	protected int employeeId;
	@SerializedName("DeviationDate")
	@DateFormat(format = "dd/MM/yyyy")
	protected Date deviationDate;
	@SerializedName("DayStatusCode")
	protected String dayStatusCode;
	@SerializedName("RequestBy")
	protected String requestBy;
	@SerializedName("ApproveBy")
	protected String approveBy;
	@SerializedName("DayStatusName")
	protected String dayStatusName;
	@SerializedName("DeviationType")
	protected String deviationType;
	@SerializedName("Remarks")
	protected String remarks;
	@SerializedName("Reason")
	protected String reason;
	@SerializedName("LeaveStatus")
	protected String leaveStatus;
	/**
	 * Derived from leaveStatus on demand and kept out of storage; stays null until getLeaveDayType
	 * runs.
	 */
	@NonDatabaseField
	private LeaveDayTypeEnum leaveDayType;
	/**
	 * Derived from requestStatus on demand and kept out of storage; stays null until
	 * getDeviationStatus runs.
	 */
	@NonDatabaseField
	protected RequestStatusEnum deviationStatus;
	/**
	 * Stored flag with no SerializedName key; starts false.
	 */
	@FieldName("showAsCard")
	protected boolean showAsCard = false;
	/**
	 * Uses the 24-hour HH:mm pattern, a time of day, unlike the dd/MM/yyyy date fields.
	 */
	@DateFormat(format = "HH:mm")
	@SerializedName("StartTime")
	protected Date startTime;
	@DateFormat(format = "HH:mm")
	@SerializedName("EndTime")
	protected Date endTime;
	
	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getDeviationStatus()
	 */
	@Override
	public RequestStatusEnum getDeviationStatus() {
		// Converted once through RequestStatusEnum.getLeaveStatus. After that the cached enum is
		// returned, and setRequestStatus does not reset it.
		if(deviationStatus==null){
			deviationStatus = RequestStatusEnum.getLeaveStatus(requestStatus);
		}
		return deviationStatus;
	}

	
	
	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getLeaveDayType()
	 */
	@Override
	public LeaveDayTypeEnum getLeaveDayType() {
		// Converted once through LeaveDayTypeEnum.getLeaveDayType. After that the cached enum is
		// returned, and setLeaveStatus does not reset it.
		if (leaveDayType == null) {
			leaveDayType = LeaveDayTypeEnum.getLeaveDayType(leaveStatus);
		}
		return leaveDayType;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getEmployeeId()
	 */
	@Override
	public int getEmployeeId() {
		return employeeId;
	}
   
	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getDeviationDate()
	 */
	@Override
	public Date getDeviationDate() {
		return deviationDate;
	}

	public void setDeviationDate(Date deviationDate) {
		this.deviationDate = deviationDate;
	}

	
	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getDeviationType()
	 */
	@Override
	public String getDeviationType() {
		return deviationType;
	}

	public void setDeviationType(String deviationType) {
		this.deviationType = deviationType;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getRemarks()
	 */
	@Override
	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getDayStatusCode()
	 */
	@Override
	public String getDayStatusCode() {
		return dayStatusCode;
	}

	public void setDayStatusCode(String dayStatusCode) {
		this.dayStatusCode = dayStatusCode;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getDayStatusName()
	 */
	@Override
	public String getDayStatusName() {
		return dayStatusName;
	}

	public void setDayStatusName(String dayStatusName) {
		this.dayStatusName = dayStatusName;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getLeaveStatus()
	 */
	@Override
	public String getLeaveStatus() {
		return leaveStatus;
	}

	public void setLeaveStatus(String leaveStatus) {
		this.leaveStatus = leaveStatus;
	}

	public void setDeviationRequestId(int deviationRequestId) {
		// The field name is capitalised, so it differs from the parameter without a this prefix.
		DeviationRequestId = deviationRequestId;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getRequestBy()
	 */
	@Override
	public String getRequestBy() {
		return requestBy;
	}

	public void setRequestBy(String requestBy) {
		this.requestBy = requestBy;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getApproveBy()
	 */
	@Override
	public String getApproveBy() {
		return approveBy;
	}

	public void setApproveBy(String approveBy) {
		this.approveBy = approveBy;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getRequestStatus()
	 */
	@Override
	public String getRequestStatus() {
		return requestStatus;
	}

	/**
	 * Changes only the raw string read by getRequestStatus.
	 */
	public void setRequestStatus(String requestStatus) {
		this.requestStatus = requestStatus;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getStartTime()
	 */
	@Override
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getEndTime()
	 */
	@Override
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getDeviationRequestId()
	 */
	@Override
	public int getDeviationRequestId() {
		// Value read from DeviationRequestId in JSON and stored as _id.
		return DeviationRequestId;
	}

	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IDeviationRequest#getReason()
	 */
	@Override
	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
