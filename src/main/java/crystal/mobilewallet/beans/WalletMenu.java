/*
 * Holds the string codes of the OLMS and EIP menu entries and one check that tells whether the
 * logged-in user may see a given entry. Screens pass one of these codes to isMenuVisible, which
 * looks it up in the visible-menu list of the Login singleton. An entry counts as visible only on
 * an exact string match.
 */
package crystal.mobilewallet.beans;

import java.util.List;

public class WalletMenu {
    /**
     * Self-service codes for the user's own attendance, leave, shift and profile screens. Each
     * value must equal the string in the login's visible-menu list exactly, including case and
     * spacing.
     */
    public static String OLMS_MY_DEVIATION = "OLMS My Deviation";
    public static String OLMS_MY_SHIFT = "OLMS My Shift";
    public static String OLMS_MY_REQUESTS = "OLMS My Requests";
    public static String OLMS_MY_ATTENDANCE = "OLMS My Attendance";
    public static String OLMS_MY_LEAVE = "OLMS My Leave";
    public static String OLMS_MY_BALANCE_LEAVE = "OLMS My Balance Leave";
    public static String OLMS_MY_LATE = "OLMS My Late";
    public static String OLMS_MY_ON_DUTY = "OLMS My On Duty";
    public static String OLMS_MY_PERMISSION = "OLMS My Permission";
    public static String OLMS_MY_EFFECTIVE_HOUR = "OLMS My Effective Hour";
    public static String OLMS_MY_EXCESS_STAY = "OLMS My Excess Stay";
    public static String OLMS_MY_EARLY_GOING = "OLMS My Early Going";
    public static String OLMS_MY_OVER_TIME = "OLMS My Over Time";
    public static String OLMS_MY_TIME_LOG = "OLMS My Time Log";
    public static String OLMS_MY_PROFILE = "OLMS My Profile";

    /**
     * Codes for the manager's views over subordinates' attendance, requests and profiles.
     */
    public static String OLMS_MANAGER_APPROVAL = "OLMS Manager Approval";
    public static String OLMS_MANAGER_TEAM_REPORT = "OLMS Manager Team Report";
    public static String OLMS_MANAGER_OVER_TIME = "OLMS Manager Over Time";
    public static String OLMS_MANAGER_ATTENDANCE = "OLMS Manager Attendance";
    public static String OLMS_MANAGER_LEAVE = "OLMS Manager Leave";
    public static String OLMS_MANAGER_LATE = "OLMS Manager Late";
    public static String OLMS_MANAGER_EXCESS_STAY = "OLMS Manager Excess Stay";
    public static String OLMS_MANAGER_EARLY_GOING = "OLMS Manager Early Going";
    public static String OLMS_MANAGER_PERMISSION = "OLMS Manager Permission";
    public static String OLMS_MANAGER_ONDUTY = "OLMS Manager OnDuty";
    public static String OLMS_MANAGER_EFFECTIVE_HOUR = "OLMS Manager Effective Hour";
    public static String OLMS_MANAGER_TIME_LOG = "OLMS Manager Time Log";
    public static String OLMS_MANAGER_SHIFT = "OLMS Manager Shift";
    public static String OLMS_MANAGER_TODAY_SUMMARY = "OLMS Manager Today Summary";
    public static String OLMS_MANAGER_TEAM_PROFILE = "OLMS Manager Team Profile";

    /**
     * Codes for HR views across associates, including leave entry and forwarding.
     */
    public static String OLMS_HR_LEAVE_ENTRY = "OLMS HR Leave Entry";
    public static String OLMS_HR_ALL_IN_ONE_REPORT = "OLMS HR All in One Report";
    public static String OLMS_HR_FORWARD_LEAVE = "OLMS HR Forward Leave";
    public static String OLMS_HR_ATTENDANCE = "OLMS HR Attendance";
    public static String OLMS_HR_LATE = "OLMS HR Late";
    public static String OLMS_HR_EXCESS_STAY = "OLMS HR Excess Stay";
    public static String OLMS_HR_EARLY_GOING = "OLMS HR Early Going";
    public static String OLMS_HR_OVER_TIME = "OLMS HR Over Time";
    public static String OLMS_HR_LEAVE = "OLMS HR Leave";
    public static String OLMS_HR_PERMISSION = "OLMS HR Permission";
    public static String OLMS_HR_ONDUTY = "OLMS HR OnDuty";
    public static String OLMS_HR_EFFECTIVE_HOURS = "OLMS HR Effective Hour";
    public static String OLMS_HR_TIME_LOG = "OLMS HR Time Log";
    public static String OLMS_HR_SHIFT = "OLMS HR Shift";
    public static String OLMS_HR_TODAY_SUMMARY = "OLMS HR Today Summary";
    public static String OLMS_HR_ASSOCIATE_PROFILE = "OLMS HR Associate Profile";

    /**
     * Codes for the EIP module. EIPHomeActivity checks each of these before adding the matching
     * drawer entry.
     */
    public static String EIP_HOME = "EIP Home";
    public static String EIP_POLICIES = "EIP Policies";
    public static String EIP_MAGAZINES = "EIP Magazines";
    public static String EIP_PAYSLIP_TAX_SHEET = "EIP PaySlip Tax Sheet";
    public static String EIP_PF_DETAILS = "EIP PF Details";
    public static String EIP_TDS_Declaration = "EIP TDS Declaration";


    /**
     * Plain labels without the OLMS or EIP prefix that the other codes carry.
     */
    public static String TODAY_SUMMARY_LOCATION = "Location";
    public static String TODAY_SUMMARY_DEPARTMENT = "Department";


    /**
     * Returns false when no user is logged in or the login has no menu list, so a missing session
     * hides every entry. The match uses List.contains, which compares with equals: with "EIP Home"
     * in the list, EIP_HOME gives true but "eip home" gives false. Duplicates in the list do not
     * change the result.
     */
    public static boolean isMenuVisible(String code) {
        Login login = Login.getSingleton();
        if (login == null) {
            return false;
        }
        if (login.getVisibleMenu() == null) {
            return false;
        }
        List<String> l = login.getVisibleMenu();
        if (l == null) {
           return false;
        }
        if (l.contains(code)) {
            return true;
        }
        return false;
    }
}
