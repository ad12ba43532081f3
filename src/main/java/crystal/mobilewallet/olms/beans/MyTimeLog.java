/*
 * Holds one time-log entry in the MyTimeLog table, keyed by logId, with syncEvery set to
 * 5*60*1000L (300000); its getters serve the ITimeLog interface. The two static helpers work out
 * where a log date range starts: getDefaultFromDate moves today back two months and hands that
 * calendar to getFromDate, which moves it to the Monday on or before the first of its month.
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
import crystal.webservice.service.annotation.Sync;

import java.util.Calendar;
import java.util.Date;

@Table(name = "MyTimeLog", version = 1, dataSet = WalletDatabase.class,autoIncrementID = false)
@Sync(syncEvery = 5*60*1000L, syncID = "SyncMyTimeLog",isSecure=true)
public class MyTimeLog implements ITimeLog  {
	
	public void setLogId(long logId) {
		this.logId = logId;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	@SerializedName("LogId")
	@FieldName("logId")
	@IsID
	private long logId;
	

	/**
	 * hh is a 12-hour hour, so only the a marker tells 02:30 AM apart from 02:30 PM.
	 */
	@SerializedName("DateTime")
	@FieldName("dateTime")
	@DateFormat(format="dd/MM/yyyy hh:mm a")
	private Date dateTime;
	
	
	public MyTimeLog() {
	}

	public MyTimeLog(long logId, Date dateTime) {
		this.logId = logId;
		this.dateTime = dateTime;
	}

	@Override
	public long getLogId() {
		return logId;
	}
	@Override
	public Date getDateTime() {
		return dateTime;
	}
	/**
	 * Changes the passed calendar in place and returns its time, leaving the time-of-day fields as
	 * they were. Calendar numbers Sunday 1 through Saturday 7, so when the first falls on a
	 * Wednesday (4) the shift is -4+2 = -2 days, reaching Monday; a Sunday first moves back 6
	 * days, and a Monday first stays.
	 */
	public static Date getFromDate(Calendar cal){
		cal.set(Calendar.DAY_OF_MONTH,1);

		if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
			cal.add(Calendar.DATE, -6);
		}else if(cal.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY){
			cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK)+2);//Monday
		}
		return cal.getTime();
	}
	public static Date getDefaultFromDate(){
		Calendar cal=Calendar.getInstance();
		DateTimeHelper.getDatePart(cal);
		// The month is moved before getFromDate sets day 1, so a day that does not exist two
		// months back is clamped and then dropped anyway.
		cal.add(Calendar.MONTH, -2);
		return getFromDate(cal);
	}
	
	/**
	 * This group carries FieldVersion 12 and remarks carries 15, while logId and dateTime carry
	 * none.
	 */
	@SerializedName("PunchMethod")
	@FieldName("punchMethod")
	@FieldVersion(version=12)
	private String punchMethod;
	
	/**
	 * The field name begins with a capital I, so the setter assigns it without this and the getter
	 * is named isIsGeo.
	 */
	@SerializedName("IsGeo")
	@FieldName("isGeo")
	@FieldVersion(version=12)
	private boolean IsGeo;
	
	@SerializedName("InOut")
	@FieldName("inOut")
	@FieldVersion(version=12)
	private String inOut;
	
	@SerializedName("Latitude")
	@FieldName("latitude")
	@FieldVersion(version=12)
	private double latitude;
	
	@SerializedName("Longitude")
	@FieldName("longitude")
	@FieldVersion(version=12)
	private double longitude;

	@SerializedName("Accuracy")
	@FieldName("accuracy")
	@FieldVersion(version=12)
	private double accuracy;
	
	@SerializedName("Provider")
	@FieldName("provider")
	@FieldVersion(version=12)
	private String provider;
	
	@SerializedName("Address")
	@FieldName("address")
	@FieldVersion(version=12)
	private String address;


	/**
	 * Has a getter but no setter, so it gets a value only from direct field writes such as Gson's.
	 */
	@SerializedName("Remarks")
	@FieldName("remarks")
	@FieldVersion(version=15)
	private String remarks;

	@Override
	public String getPunchMethod() {
		return punchMethod;
	}

	@Override
	public boolean isIsGeo() {
		return IsGeo;
	}

	@Override
	public String getInOut() {
		return inOut;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}


	public void setPunchMethod(String punchMethod) {
		this.punchMethod = punchMethod;
	}

	public void setIsGeo(boolean isGeo) {
		IsGeo = isGeo;
	}

	public void setInOut(String inOut) {
		this.inOut = inOut;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}


	@Override
	public double getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}
	@Override
	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
	@Override
	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String getRemarks() {
		return remarks;
	}

}
