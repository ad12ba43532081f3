/*
 * Data holder for a CompOff entry, mapped from JSON by Gson through the SerializedName keys: an
 * id, a start date, a day count and a day type string.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.webservice.annotation.DateFormat;

import java.util.Date;

public class CompOffEntry {
	@SerializedName("EntryId")
	private long entryId;
	/**
	 * The project's DateFormat annotation gives this date the dd/MM/yyyy pattern.
	 */
	@DateFormat(format = "dd/MM/yyyy")
	@SerializedName("StartDate")
	private Date startDays;
	/**
	 * A double, so fractional counts such as 0.5 can be held.
	 */
	@SerializedName("Days")
	private double days;
	@SerializedName("DayType")
	private String dayType;
	
	
	public CompOffEntry(long entryId, Date startDays, double days,
			String dayType) {
		super();
		this.entryId = entryId;
		this.startDays = startDays;
		this.days = days;
		this.dayType = dayType;
	}
	public long getEntryId() {
		return entryId;
	}
	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}
	public Date getStartDays() {
		return startDays;
	}
	public void setStartDays(Date startDays) {
		this.startDays = startDays;
	}
	public double getDays() {
		return days;
	}
	public void setDays(double days) {
		this.days = days;
	}
	public String getDayType() {
		return dayType;
	}
	public void setDayType(String dayType) {
		this.dayType = dayType;
	}
	/**
	 * No-argument constructor for code that creates the object empty and fills it afterwards.
	 */
	public CompOffEntry() {
		super();
	}
	
}
