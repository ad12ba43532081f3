/*
 * Holds one permission or on-duty request: it is read from JSON through the Gson names, kept in a
 * local SQLite table, synced on a timer, and shown as a card that the user can dismiss. Before
 * each save, onBeforeSave compares the stored copy with the incoming one. After the first sync, a
 * status change to anything but pending posts a notification and marks the record to be shown as a
 * card. getView binds the record to the card layout. onDismiss clears the card flag and writes the
 * record back. The static date helpers compute the start of a default date range.
 */
package crystal.mobilewallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.R;
import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.IChangeListener;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.NonDatabaseField;
import crystal.webservice.service.annotation.Sync;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * syncEvery multiplies out to 300,000, which is five minutes counted in milliseconds.
 */
@Table(name="MyPermissionOnDuty", dataSet=WalletDatabase.class, version=1, autoIncrementID=false)
@Sync(syncID="SyncMyPermissionOnDuty", syncEvery=(60 * 5 * 1000), isSecure=true)
public class MyPermissionOnDuty implements ICard, IChangeListener<MyPermissionOnDuty>, IPermissionOnDuty
{
	public static final ArrayList<MyPermissionOnDuty> EMPTY_LIST = new ArrayList<MyPermissionOnDuty>();
	/**
	 * Not stored in the table. getPermissionStatus fills it from status on its first call and then
	 * reuses it.
	 */
	@NonDatabaseField
	private RequestStatusEnum podStatus;
	/**
	 * Not stored in the table. getEntryType fills it from entryTypeId on its first call and then
	 * reuses it.
	 */
	@NonDatabaseField
	private EntryTypeEnum entryType;
	/**
	 * Stored in the table, so a card stays shown or dismissed across reloads. onBeforeSave sets it
	 * to true, onDismiss sets it to false, and isDismiss returns its inverse.
	 */
	@FieldName("showAsCard")
	private boolean showAsCard = false;
	
	/**
	 * Primary key taken from the server; the table has autoIncrementID=false. getId, onBeforeSave
	 * and the notification id narrow it to int.
	 */
	@SerializedName("PermissionOnDutyId")
	@FieldName("permissionOnDutyId")
	@IsID
	private long permissionOnDutyId;
	@SerializedName("EntryDate")
	@DateFormat(format="dd/MM/yyyy")
	@FieldName("entryDate")
	private Date entryDate;
	/**
	 * The pattern uses 12-hour clock values with an AM/PM marker, so the same pattern must be used
	 * to parse and to print these dates.
	 */
	@SerializedName("StartDateTime")
	@DateFormat(format="dd/MM/yyyy hh:mm a")
	@FieldName("startDateTime")
	private Date startDateTime;
	@SerializedName("EndDateTime")
	@DateFormat(format="dd/MM/yyyy hh:mm a")
	@FieldName("endDateTime")
	private Date endDateTime;
	@SerializedName("EntryTypeId")
	@FieldName("entryTypeId")
	private int entryTypeId;
	@SerializedName("Remarks")
	@FieldName("remarks")
	private String remarks;
	@SerializedName("Hours")
	@FieldName("hour")
	private String hour;
	@SerializedName("Status")
	@FieldName("status")
	private String status;
	@SerializedName("Type")
	@FieldName("type")
	private String type;
	
	public MyPermissionOnDuty()
	{
		super();
	}
	public MyPermissionOnDuty(long permissionOnDutyId, Date entryDate, Date startDateTime, Date endDateTime, int entryTypeId,
			String remarks, String hour, String status, String type) {
		super();
		this.permissionOnDutyId = permissionOnDutyId;
		this.entryDate = entryDate;
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.entryTypeId = entryTypeId;
		this.remarks = remarks;
		this.hour = hour;
		this.status = status;
		this.type = type;
	}
	/**
	 * @return the permissionOnDutyId
	 */
	@Override
	public long getPermissionOnDutyId() {
		return permissionOnDutyId;
	}
	/**
	 * @param permissionOnDutyId the permissionOnDutyId to set
	 */
	public void setPermissionOnDutyId(long permissionOnDutyId) {
		this.permissionOnDutyId = permissionOnDutyId;
	}
	/**
	 * @return the entryDate
	 */
	@Override
	public Date getEntryDate() {
		return entryDate;
	}
	/**
	 * @param entryDate the entryDate to set
	 */
	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}
	/**
	 * @return the startDateTime
	 */
	@Override
	public Date getStartDateTime() {
		return startDateTime;
	}
	/**
	 * @param startDateTime the startDateTime to set
	 */
	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}
	/**
	 * @return the endDateTime
	 */
	@Override
	public Date getEndDateTime() {
		return endDateTime;
	}
	/**
	 * @param endDateTime the endDateTime to set
	 */
	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}
	/**
	 * @return the entryTypeId
	 */
	@Override
	public int getEntryTypeId() {
		return entryTypeId;
	}
	/**
	 * @param entryTypeId the entryTypeId to set
	 */
	public void setEntryTypeId(int entryTypeId) {
		this.entryTypeId = entryTypeId;
	}
	/**
	 * @return the remarks
	 */
	@Override
	public String getRemarks() {
		return remarks;
	}
	/**
	 * @param remarks the remarks to set
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	/**
	 * @return the hour
	 */
	@Override
	public String getHour() {
		return hour;
	}
	/**
	 * @param hour the hour to set
	 */
	public void setHour(String hour) {
		this.hour = hour;
	}
	/**
	 * @return the status
	 */
	@Override
	public String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the type
	 */
	@Override
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IPermissionOnDuty#getPermissionStatus()
	 */
	@Override
	public RequestStatusEnum getPermissionStatus() {
		if (podStatus == null)
			podStatus = RequestStatusEnum.getLeaveStatus(status);
		return podStatus;
	}
	/* (non-Javadoc)
	 * @see crystal.mobilewallet.olms.beans.IPermissionOnDuty#getEntryType()
	 */
	@Override
	public EntryTypeEnum getEntryType() {
		if (entryType == null)
			entryType = EntryTypeEnum.getEntryType(entryTypeId);
		return entryType;
	}
	
	/**
	 * Moves the given calendar itself, not a copy, back to the Monday on or before the first day
	 * of its month, and returns that instant.
	 */
	public static Date getFromDate(Calendar cal) {
		// cal is set to 1st day of month
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		// go back to the Monday of that week
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
		{
			// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7. For Sunday the general formula would
			// give +1, the following Monday, so this case instead steps back six days to the
			// Monday before.
			cal.add(Calendar.DATE, -6);
		}
		else if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
		{
			// For example, if the 1st falls on a Thursday (5), then -5 + 2 = -3, which lands on
			// the Monday three days earlier.
			int daysToSubtract = -cal.get(Calendar.DAY_OF_WEEK) + 2;
			cal.add(Calendar.DATE, daysToSubtract);
		}
		// return date in calendar
		return cal.getTime();
	}
	
	/**
	 * @return the Monday on or before the first day of the month two months back
	 */
	public static Date getDefaultFromDate()
	{
		Calendar fromDate = Calendar.getInstance();
		DateTimeHelper.getDatePart(fromDate);
		// Two months back from the current month; getFromDate then sets the day to the 1st. A date
		// in May therefore leads to the Monday on or before 1 March.
		fromDate.add(Calendar.MONTH, -2);
		return getFromDate(fromDate);
	}	
	
	@Override
	public void onBeforeSave(Context context,
			IDatabaseHelper<MyPermissionOnDuty> helper, SQLiteDatabase db) {
	
		// Reads the copy already stored under this id. For a record being saved for the first time
		// this is null, and the null check below skips notification.
		IPermissionOnDuty oldData =helper.getItem(db, (int) permissionOnDutyId);
		boolean isEmployeeNotifyOn = SettingsActivity.isEmployeeNotifyOn(context);
		boolean isPermissionReqNotifyOn = SettingsActivity.isPermissionReqNotifyOn(context);
		boolean isOndutyReqNotifyOn = SettingsActivity.isOndutyReqNotifyOn(context);
		
		// Notifies only when the first sync is done, a stored copy exists, its status differs from
		// the new one, and the new status is not PENDING. A first sync therefore never floods the
		// user with notifications.
		if (ManualSync.firstSyncDone(context) 
				&& (oldData != null && oldData.getPermissionStatus() != getPermissionStatus())
				&& getPermissionStatus() != RequestStatusEnum.PENDING)
		{
			String requestdate = Constants.DATE_FORMAT.format(getEntryDate());
			String startTime = Constants.HH_MM_12_HOURS.format(getStartDateTime());
			// Permission requests need both the employee flag and the permission flag. Any other
			// entry type needs the employee flag and the on-duty flag.
			if(getEntryType() == EntryTypeEnum.PERMISSION && isEmployeeNotifyOn && isPermissionReqNotifyOn){
				String notifyMessage = "Your " + getEntryType() +" "+ getPermissionStatus().toString();
				NotificationHelper.showNotification(context, (int) permissionOnDutyId, "permission", "crystal.mobilewallet.action.PERMISSION_APPROVED", notifyMessage, requestdate + ",  " + startTime,  
						"Your Permission "+ getPermissionStatus().toString());
			}else if(getEntryType() != EntryTypeEnum.PERMISSION && isEmployeeNotifyOn && isOndutyReqNotifyOn){
				String notifyMessage = "Your " + getEntryType() +" "+ getPermissionStatus().toString();
				NotificationHelper.showNotification(context, (int) permissionOnDutyId, "onDuty", "crystal.mobilewallet.action.ONDUTY_APPROVED", notifyMessage, requestdate + ",  " + startTime,  
						"Your On duty "+ getPermissionStatus().toString());
			}
			// Set whenever the status condition holds, even if the settings suppressed the
			// notification, so the card still appears.
			showAsCard = true;
		}
	}
	
	@Override
	public void onChanged(Context context)
	{
	}
	
	@Override
	public View getView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent)
	{
        // Inflates the card layout only when there is no recycled view to reuse.
        if (convertView == null)
        {
        	convertView = inflater.inflate(R.layout.pod_card_layout, parent, false);
        }
        
        ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
        // Sets the title only for the PERMISSION and ONDUTY keys. For any other key, no title is
        // set here.
        if (this.getEntryTypeId() == EntryTypeEnum.PERMISSION.getKey()){
        	viewHolderMap.getTextView(R.id.textTitle).setText("Permission");
        }else if(this.getEntryTypeId() == EntryTypeEnum.ONDUTY.getKey()){
        	viewHolderMap.getTextView(R.id.textTitle).setText("On duty");
        }
    	viewHolderMap.getTextView(R.id.textDate).setText(Constants.DATE_FORMAT.format(this.getEntryDate()));
    	viewHolderMap.getTextView(R.id.textFromTime).setText(Constants.HH_MM_12_HOURS.format(this.getStartDateTime()));
    	viewHolderMap.getTextView(R.id.textToTime).setText(Constants.HH_MM_12_HOURS.format(this.getEndDateTime()));
		
    	// A status that does not map to a RequestStatusEnum hides the reason line.
    	if (this.getPermissionStatus() == null){
    		viewHolderMap.getTextView(R.id.textReason).setVisibility(View.GONE);
    	}
    	else{
			viewHolderMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
			// Approved, pending and every other status each get their own text colour.
			if (this.getPermissionStatus() == RequestStatusEnum.APPROVED)
				viewHolderMap.getTextView(R.id.textReason).setTextColor(Color.parseColor("#03ba37"));
			else if (this.getPermissionStatus() == RequestStatusEnum.PENDING)
				viewHolderMap.getTextView(R.id.textReason).setTextColor(Color.parseColor("#edd136"));
			else 
				viewHolderMap.getTextView(R.id.textReason).setTextColor(Color.parseColor("#d82708"));
			
			viewHolderMap.getTextView(R.id.textReason).setText(this.getPermissionStatus().toString());
    	}
        
        return convertView;
	}

	@Override
	public int getProviderId() {
		return 6;
	}

	@Override
	public int getId() {
		// Narrows the long key to int; ids beyond the int range wrap around.
		return (int) this.permissionOnDutyId;
	}
	
	@Override
	public void onClick(Context context)
	{
	}
	
	@Override
	public void onDismiss(Context context) 
	{
		// Cleared before the save so that the stored row records the dismissal.
		showAsCard = false;
		PermissionOnDutyService pos = new PermissionOnDutyService(context);
		TableHelper<MyPermissionOnDuty> helper = null;
		try
		{
			helper = pos.getMyPODDatabase();
			// Writes the whole record, with the flag now false, through a helper opened from the
			// service. The first argument is passed as null.
			helper.insertOrUpdate(null, this);
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Closes the helper only if it was obtained, on both success and failure.
			if (helper != null)
				helper.close();
		}
	}
	
	@Override
	public boolean isDismiss() 
	{
		// A record counts as dismissed whenever it is not marked to show as a card. This includes
		// the default state, where showAsCard starts false.
		return !showAsCard;
	}
}
