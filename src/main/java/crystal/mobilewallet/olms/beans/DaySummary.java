package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of Report/GetDaySummary: the day's present and absent totals and one row per value of the
 * attribute the summary is grouped by.
 */
public class DaySummary {

	@SerializedName("Present")
	private int present;

	@SerializedName("Absent")
	private int absent;

	@SerializedName("Items")
	private List<DaySummaryItem> items;

	public int getPresent() {
		return present;
	}

	public int getAbsent() {
		return absent;
	}

	public List<DaySummaryItem> getItems() {
		return items;
	}
}
