/*
 * Maps the integer keys 1, 2 and 3 to PERMISSION, ONDUTY and MANUAL, each with a label that
 * toString returns. getEntryType scans values() and returns MANUAL for any unmatched key, such as
 * 0 or 9.
 */
package crystal.mobilewallet.olms.beans;

public enum EntryTypeEnum {
	PERMISSION(1, "Permission"), ONDUTY(2, "OnDuty"), MANUAL(3, "Manual");
	private int key;
	private String toString;

	private EntryTypeEnum(int key, String toString) {
		this.key = key;
		this.toString = toString;
	}

	public int getKey() {
		return key;
	}

	public String getToString() {
		return toString;
	}

	@Override
	public String toString() {
		return this.toString;
	}

	public static EntryTypeEnum getEntryType(int key) {
		for (EntryTypeEnum e : EntryTypeEnum.values()) {
			if (e.key == key)
				return e;
		}
		return EntryTypeEnum.MANUAL;
	}

}
