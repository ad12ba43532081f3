/*
 * Deviation-request types, each with a lookup key and a display text that toString returns.
 */
package crystal.mobilewallet.olms.beans;

public enum DRequestTypeEnum {
	EMPLOYEE("Employee","Employee"),
	MANAGER("Manager","Manager"),
	NO("No","No");
	private String key;
	private String toString;

	private DRequestTypeEnum(String key,String toString) {
		this.key = key;
		this.toString = toString;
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
	 * Matches keys case-insensitively, so "manager" gives MANAGER. Unknown or null keys fall back
	 * to NO, so callers never get null.
	 */
	public static DRequestTypeEnum getDeviationRequest(String key) {
		for (DRequestTypeEnum drte : values()) {
			if (drte.key.equalsIgnoreCase(key)) {
				return drte;
			}
		}
		return NO;
	}
}
