/*
 * Maps single-letter gender codes to display labels, with a case-insensitive lookup that falls
 * back to MALE.
 */
package crystal.mobilewallet.olms.beans;

public enum ProfileGenderTypeEnum {
    MALE("M", "Male"),
    FEMALE("F", "Female");

    private String key = null;
    private String toString = null;

    private ProfileGenderTypeEnum(String key, String toString) {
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
     * Keys are compared with equalsIgnoreCase, so "f" and "F" both give FEMALE. A null or
     * unmatched code returns MALE, never null.
     */
    public static ProfileGenderTypeEnum getGenderType(String key) {
        for (ProfileGenderTypeEnum pgte : ProfileGenderTypeEnum.values()) {
            if (pgte.key.equalsIgnoreCase(key)) {
                return pgte;
            }
        }
        return MALE;
    }

}
