/*
 * Maps five alert-on-silent choices to numeric IDs 0 to 4 and to display labels, and back again.
 * getEntries and getValues build parallel label and ID-string arrays in declaration order. The two
 * getAlertOnSilent overloads reverse those mappings, and each falls back to DONT_SHOW when nothing
 * matches.
 */
package crystal.mobilewallet.olms.reminder;

import java.util.ArrayList;

public enum AlertOnSilent {

    RING_VIBRATE(0),
    RING(1),
    VIBRATE(2),
    SILENT(3),
    DONT_SHOW(4);

    private int ID;

    private AlertOnSilent(int ID) {
        this.ID = ID;
    }

    @Override
    public String toString() {
        String s;
        // The label is chosen by the stored ID rather than the ordinal, so any ID other than 0 to
        // 3 reads "Don't Show".
        switch (ID) {
            case 0:
                s = "Ring & Vibrate";
                break;
            case 1:
                s = "Ring";
                break;
            case 2:
                s = "Vibrate";
                break;
            case 3:
                s = "Silent";
                break;
            default:
                s = "Don't Show";
                break;
        }
        return s;
    }

    public static String[] getEntries() {
        ArrayList<String> entries = new ArrayList<String>();
        for (AlertOnSilent alertOnSlient : AlertOnSilent.values()) {
            entries.add(alertOnSlient.toString());
        }
        // Both arrays follow values() order, so index 2 pairs the label "Vibrate" with the value
        // "2".
        return entries.toArray(new String[entries.size()]);
    }

    public static String[] getValues() {
        ArrayList<String> values = new ArrayList<String>();
        for (AlertOnSilent alertOnSlient : AlertOnSilent.values()) {
            values.add(alertOnSlient.getID() + "");
        }
        return values.toArray(new String[values.size()]);
    }

    public static AlertOnSilent getAlertOnSilent(CharSequence items) {
        // Only an exact label match on the sequence's own equals succeeds; any unmatched text
        // returns DONT_SHOW.
        return items.equals(RING_VIBRATE.toString()) ? RING_VIBRATE : items.equals(RING.toString()) ? RING : items
                .equals(VIBRATE.toString()) ? VIBRATE : items.equals(SILENT.toString()) ? SILENT : DONT_SHOW;
    }

    public static AlertOnSilent getAlertOnSilent(int value) {
        AlertOnSilent silent;
        // Inverse of getID, so 2 gives VIBRATE, while negatives or values above 3 give DONT_SHOW.
        switch (value) {
            case 0:
                silent = RING_VIBRATE;
                break;
            case 1:
                silent = RING;
                break;
            case 2:
                silent = VIBRATE;
                break;
            case 3:
                silent = SILENT;
                break;
            default:
                silent = DONT_SHOW;
                break;
        }
        return silent;
    }

    public int getID() {
        return ID;
    }
}
