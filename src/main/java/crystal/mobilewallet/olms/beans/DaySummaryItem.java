package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a day summary: an attribute value (a location or department name, for example) with
 * its present and absent counts, kept as the text the list shows.
 */
public class DaySummaryItem {

	@SerializedName("Name")
	private String name;

	@SerializedName("Present")
	private String present;

	@SerializedName("Absent")
	private String absent;

	public String getName() {
		return name;
	}

	public String getPresent() {
		return present;
	}

	public String getAbsent() {
		return absent;
	}
}
