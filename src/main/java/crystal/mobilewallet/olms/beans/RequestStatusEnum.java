/*
 * Maps short request-status codes to display labels. The static lookup matches codes
 * case-insensitively and returns UNKNOWN instead of null when nothing matches.
 */
package crystal.mobilewallet.olms.beans;

public enum RequestStatusEnum {
    UNKNOWN("", ""),
    PENDING("P", "Pending"),
    APPROVED("A", "Approved"),
    FORWARDED("F", "Forwarded"),
    REJECTED("R", "Rejected"),
    /**
     * Codes match as whole strings, so "AC" resolves to APPROVED_CANCELLED and never to APPROVED.
     */
    APPROVED_CANCELLED("AC", "Approved Cancelled"),
    PENDING_CANCELLED("PC", "Pending Cancelled"),
    CANCELLED("C", "Cancelled");

    private String key;
    private String toString;

    private RequestStatusEnum(String key, String toString) {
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
     * Scans the constants in declaration order. A null key matches none, because equalsIgnoreCase
     * returns false for null, and falls through to UNKNOWN.
     */
    public static RequestStatusEnum getLeaveStatus(String key) {
        for (RequestStatusEnum rse : values()){
            if (rse.key.equalsIgnoreCase(key)) {
                return rse;
            }
        }
        return UNKNOWN;
    }
}
