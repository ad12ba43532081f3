package crystal.mobilewallet.olms.beans;

public enum LeaveDayTypeEnum {
	FIRST_HALF("FH", "First Half", "First Half Day"), SECOND_HALF(
			"SH", "Second Half", "Second Half Day"), FULL_DAY("F",
			"Full Day", "Full Day");

	private String key;
	private String toString;
	private String key2;

	LeaveDayTypeEnum(String key, String toString, String key2) {
		this.key = key;
		this.toString = toString;
		this.key2 = key2;
	}

	public String getKey() {
		return key;
	}

	public String getToString() {
		return toString;
	}

	@Override
	public String toString() {
		return toString;
	}

	/**
	 * Matches key or key2, ignoring case and surrounding spaces, so " sh " gives SECOND_HALF. Any
	 * unmatched text, or none, gives FULL_DAY.
	 */
	public static LeaveDayTypeEnum getLeaveDayType(String key) {
		if (key == null)
			return FULL_DAY;
		for (LeaveDayTypeEnum leaveDayTypeEnum : values()) {
			if (leaveDayTypeEnum.key.equalsIgnoreCase(key.trim())
					|| leaveDayTypeEnum.key2.equalsIgnoreCase(key.trim()))
				return leaveDayTypeEnum;
		}
		return FULL_DAY;
	}
}
