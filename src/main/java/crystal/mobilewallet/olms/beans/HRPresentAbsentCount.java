package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of Common/GetHRPresentAbsentCount: how many employees are present and absent on the day.
 */
public class HRPresentAbsentCount {

	@SerializedName("Present")
	private int present;

	@SerializedName("Absent")
	private int absent;

	public int getPresent() {
		return present;
	}

	public int getAbsent() {
		return absent;
	}
}
