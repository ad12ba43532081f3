/*
 * Plain holder for one overtime entry read through Gson key names, with getters that serve
 * IOverTime and a setter for each field; unlike MyTimeLog it has no table or sync annotations.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.webservice.annotation.DateFormat;

import java.util.Date;

public class OverTime implements IOverTime {
	@SerializedName("EntryId")
	private long entryId;
	
	@SerializedName("EntryDate")
	@DateFormat(format="dd/MM/yyyy")
	private Date entryDate;
	
	/**
	 * Start and end use the 12-hour hh with an a marker, while entryDate keeps only the day.
	 */
	@SerializedName("StartDateTime")
	@DateFormat(format="dd/MM/yyyy hh:mm a")
	private Date startDateTime;
	
	@SerializedName("EndDateTime")
	@DateFormat(format="dd/MM/yyyy hh:mm a")
	private Date endDateTime;
	
	/**
	 * A length of time held in a Date with the 24-hour HH:mm pattern, so 13:15 is valid; the
	 * pattern supplies only hours and minutes.
	 */
	@SerializedName("Hours")
	@DateFormat(format="HH:mm")
	private Date hours;

	@Override
	public long getEntryId() {
		return entryId;
	}

	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}

	@Override
	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	@Override
	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	@Override
	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	@Override
	public Date getHours() {
		return hours;
	}

	public void setHours(Date hours) {
		this.hours = hours;
	}

}
