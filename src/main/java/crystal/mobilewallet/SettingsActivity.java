/*
 * Presents the wallet app's settings screen. It is built from preference resources chosen by the
 * logged-in user's role, then pruned by hidePreferences according to which menus,
 * deviation-request status and punch modes that login allows. onCreate wires each entry to its
 * action: starting or stopping the sync service, arming or cancelling Wi-Fi and geofence
 * auto-punch, copying or mailing logs, clearing stored files, logging out, refreshing the session,
 * and changing the password through a validating dialog. While alive, the activity listens to the
 * default SharedPreferences so the sync-interval summary follows the stored value, and it
 * unregisters in onDestroy. Static readers let other components query the same keys, each with its
 * own default, without opening this screen.
 */
package crystal.mobilewallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import crystal.log.LogUtil;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WalletMenu;
import crystal.mobilewallet.geopunch.GeoPunchService;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.preference.SyncPreference;
import crystal.mobilewallet.service.WalletLoginService;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.mobilewallet.util.Helper;
import crystal.mobilewallet.wifipunch.WifiAlarmBroadcastReciever;
import crystal.mobilewallet.wifipunch.WifiPunchService;
import crystal.util.DialogHelper;
import crystal.util.FileTypeHelper;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.service.LoginListener;

import org.apache.http.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own SharedPreferences listener; it is registered in onCreate only when
 * preferences were loaded, and unregistered in onDestroy.
 */
public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Keys in the default SharedPreferences. The static readers at the end of the class use them
     * with their own defaults, and the findPreference lookups use the same strings, so each key
     * must match one declared in a loaded preference resource or the lookup returns null.
     */
    public static final String REQUIRED_PASSWORD = "required_password";

    public static final String PERMISSION_NOTIFY = "permission_approval";

    public static final String LEAVE_NOTIFY = "leave_approval";

    public static final String DEVIATION_NOTIFY = "deviation_approval";

    public static final String ONDUTY_NOTIFY = "onduty_approval";

    public static final String LEAVE_REQUEST_NOTIFY = "leave_request";

    public static final String PERMISSION_REQUEST_NOTIFY = "permission_request";

    public static final String DEVIATION_REQUEST_NOTIFY = "deviation_request";

    public static final String ONDUTY_REQUEST_NOTIFY = "onduty_request";

    /**
     * Master switch for manager notifications, read by isManagerNotifyOn with a default of true
     * when never stored.
     */
    public static final String SHOW_MANGER_NOTIFICATION = "manager_notify";

    /**
     * Private, so it is read only through isEmployeeNotifyOn, which defaults to true.
     */
    private static final String SHOW_EMPLOYEE_NOTIFICATION = "emp_notify";

    public static final String SYNC_STATUS = "sync";

    /**
     * Stored as a string holding a number, since getSyncEvery parses it with Long.parseLong.
     */
    public static final String SYNC_EVERY = "SyncEvery";

    public static final String SUB_PUNCH_NOTIFY = "sub_punch_notify";

    public static final String MY_PUNCH_NOTIFY = "my_punch_notify";

    public static final String WIFI_AUTO_PUNCH = "wifi_auto_punch";

    public static final String GPS_AUTO_PUNCH = "gps_auto_punch";

    /**
     * The two late-notification keys are private and default to false in isSubLateNotify and
     * isMyLateNotify.
     */
    private static final String SUB_LATE_NOTIFY = "sub_late_notify";

    private static final String My_LATE_NOTIFY = "my_late_notify";

    /**
     * Its change listener in onCreate accepts every value with no other action, so toggling it
     * only stores the new value.
     */
    public static final String OPTIMIZE_BATTERY = "sync_optimize_battery";

    /**
     * The sync interval list; it is set in onCreate only after a valid login, and it is read again
     * by onSharedPreferenceChanged.
     */
    private ListPreference SyncEveryPreference;
    /**
     * Holds every SyncPreference passed to onSyncPreferenceAdded, so refreshSyncPreferences can
     * reload all their summaries in one pass.
     */
    private List<SyncPreference> syncPreferences = new ArrayList<SyncPreference>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the login has expired nothing is loaded, which leaves the screen empty and
        // SyncEveryPreference null.
        if (!LoginActivity.isExipred(this)) {
            Login login = Login.getSingleton();
            if (login != null) {
                // Resources load in order: employee entries, manager entries only for managers,
                // then the common entries. Every findPreference call below runs after all three,
                // so a key from any of them can be found.
                addPreferencesFromResource(R.xml.employee_preference);
                if (login.isManager()) {
                    addPreferencesFromResource(R.xml.manager_preference);
                }
                addPreferencesFromResource(R.xml.preference);
                SyncEveryPreference = (ListPreference) findPreference(SYNC_EVERY);
                // Registered before the first summary update, so later changes to any key,
                // including the interval, refresh the summary through onSharedPreferenceChanged.
                getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
                // getEntry returns the label shown for the stored value, so the summary reads as
                // the chosen interval rather than its raw number.
                SyncEveryPreference.setSummary(SyncEveryPreference.getEntry());
                findPreference(SYNC_STATUS).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The new value arrives as a Boolean because this is a two-state entry;
                        // returning true at the end lets the new state be saved.
                        if ((Boolean) newValue) {
                            startService(new Intent(getApplicationContext(), WalletSyncService.class));
                        } else {
                            // Always send a stop sync intent
                            Intent stopSyncIntent =
                                    new Intent(getApplicationContext(), WalletSyncService.class);
                            // This targets the same service as the start branch; only this action
                            // string tells a stop request apart from a start.
                            stopSyncIntent.setAction("crystal.olms.STOP_SYNC");
                            startService(stopSyncIntent);
                        }
                        return true;
                    }
                });
                findPreference(OPTIMIZE_BATTERY)
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                return true;
                            }
                        });
                SyncEveryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Any interval change sends another start request to the sync service,
                        // whatever the new value is.
                        startService(new Intent(getApplicationContext(), WalletSyncService.class));
                        return true;
                    }
                });
                findPreference("debug_copy_to_sdcard")
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Passing false gives LogUtil a null recipient, so the logs are
                                // only copied; the toast is shown as soon as the call returns.
                                copyLogsAndSend(false);
                                Toast.makeText(getContext(), "Logs get copied to your SD Card", Toast.LENGTH_LONG).show();
                                return true;
                            }
                        });
                findPreference("debug_send_mail").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Passing true hands LogUtil the support recipient, so the copied logs are
                        // also sent on for mailing.
                        copyLogsAndSend(true);
                        Toast.makeText(getContext(), "Logs sent to your mail Id", Toast.LENGTH_LONG).show();
                        return true;
                    }
                });
                findPreference("clear_app_data")
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Removes the app's whole root folder on external storage,
                                // subfolders included, through deleteDirectory.
                                File path = FileTypeHelper.getRootPath(getApplicationContext());
                                deleteDirectory(path);
                                Toast.makeText(getContext(), "App data get cleared from SD Card", Toast.LENGTH_LONG)
                                        .show();
                                return true;
                            }
                        });
                findPreference("log_out").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Logs off but keeps the user on this screen; only a toast confirms the
                        // logout.
                        Login.logoff(getContext());
                        Toast.makeText(getContext(), "Logged out successfully", Toast.LENGTH_LONG).show();
                        return true;
                    }
                });
                findPreference(WIFI_AUTO_PUNCH).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Turning this on only arms the Wi-Fi alarm. Turning it off cancels the
                        // alarm and, if a Wi-Fi punch-in is open, punches out at once so no
                        // session is left open.
                        boolean wifiAutoPunch = (Boolean) newValue;
                        if (wifiAutoPunch) {
                            Log.v("Wifi", "Start Alarm");
                            WifiAlarmBroadcastReciever.SetAlarm(getApplicationContext());

                        } else {
                            Log.v("Wifi", "Kill Alarm");
                            WifiAlarmBroadcastReciever.stopAlarm(getApplicationContext());
                            if (WifiPunchService.isWifiPunchIn(getContext())) {
                                WifiPunchService.wifiPunchOut(getContext(), null);
                            }
                        }
                        return true;
                    }
                });

                findPreference(GPS_AUTO_PUNCH).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The return value decides whether the new state is kept. It is false when
                        // Play Services are unavailable, so the toggle stays as it was.
                        return onGeofenchAutoPunchChange((Boolean) newValue);
                    }
                });
                findPreference("change_password").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        changePassword();
                        return true;
                    }
                });

                findPreference("refreshSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // refreshingSettings stops a second tap from starting another auto-login
                        // while one is in flight; taps in between are ignored but still return
                        // true.
                        if (!refreshingSettings) {
                            refreshingSettings = true;
                            // The stored session id is cleared first, so the refresh starts
                            // without the old session id.
                            WalletLoginService.clearSessionID(getContext());
                            WalletLoginService loginService = new WalletLoginService(SettingsActivity.this.getApplicationContext());
                            loginService.AutoLogin(new LoginListener() {

                                @Override
                                public void onLoginFailed(String Message) {
                                    // Both outcomes clear the flag; if neither callback runs,
                                    // later taps stay ignored for the life of this activity.
                                    refreshingSettings = false;
                                }

                                @Override
                                public void onLoginComplete(String Message, String Name) {
                                    refreshingSettings = false;
                                }
                            });
                        }
                        return true;
                    }
                });
                // Runs after all resources are loaded, since it removes entries from categories in
                // every one of them.
                hidePreferences();
            }
        }
    }

    /**
     * Guards the refresh entry against overlapping auto-logins. It is true from the tap until one
     * of the login callbacks runs.
     */
    private boolean refreshingSettings = false;

    /**
     * Checks Google Play Services first, because geofencing depends on them. When they are
     * unavailable, it shows the library's resolution dialog if one exists and returns false, which
     * rejects the toggle change. Otherwise it starts or stops the geofence and returns true. For
     * example, a missing-service status shows the dialog and leaves the checkbox unchanged.
     */
    @SuppressWarnings("deprecation")
    public boolean onGeofenchAutoPunchChange(boolean isGeofenchOn) {
        // Request code handed to the error dialog, so any resolution result comes back tagged with
        // 0.
        int GPS_RESOLUTION_REQUEST = 0;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SettingsActivity.this);
        if (status != ConnectionResult.SUCCESS) {
            int errorCode = status;
            Dialog gpsDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, SettingsActivity.this, GPS_RESOLUTION_REQUEST);
            if (gpsDialog != null) {
                gpsDialog.show();
            }
            return false;
        }
        if (isGeofenchOn) {
            GeoPunchService.startGeoFench(getContext());
        } else {
            GeoPunchService.stopGeoFench(getContext());
        }
        return true;
    }

    /**
     * Removes the entries the current login can't use, judged by WalletMenu.isMenuVisible for each
     * menu, by the deviation-request status and by the punch modes; with no login it does nothing.
     * Each removal looks up an entry by key and detaches it from its parent category or screen.
     */
    @SuppressWarnings("deprecation")
    private void hidePreferences() {
        Login login = Login.getSingleton();
        if (login != null) {
            // Each entry below is checked against its own menus.
            {
                PreferenceCategory myCategory =
                        (PreferenceCategory) findPreference("manualSync_MineCategory");
                // The aggregate log sync entry stays while any listed personal menu is visible,
                // but deviation counts only while early going is hidden. For example, if only
                // deviation and early going are visible, the last term is false like all the
                // others, so the entry is removed.
                if (!(WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_ATTENDANCE) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_SHIFT)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EXCESS_STAY)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EFFECTIVE_HOUR)||WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LATE)|| (WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_DEVIATION) && !WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_EARLY_GOING)))) {
                    myCategory.removePreference(findPreference("sync_aggregatetimelog"));
                }

                // Leave Module

                if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LEAVE)) {
                    myCategory.removePreference(findPreference("sync_leaverequest"));
                }

                // Balance Leave
                if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_BALANCE_LEAVE)) {
                    myCategory.removePreference(findPreference("sync_leavetype"));
                }

                // Removed only when both the permission and on-duty menus are hidden, since this
                // one entry covers both.
                if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_PERMISSION)
                        && !WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_ON_DUTY)) {
                    myCategory.removePreference(findPreference("sync_permissinonduty"));
                }

                if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_OVER_TIME)) {
                    myCategory.removePreference(findPreference("sync_overtime"));
                }

                if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_TIME_LOG)) {
                    myCategory.removePreference(findPreference("sync_timelog"));
                }

                if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_PROFILE)) {
                    myCategory.removePreference(findPreference("sync_myprofile"));
                }

                // The employee approval-screen entry is removed when the late menu is hidden.
                if(!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LATE)){
                    PreferenceCategory employeeCategory =
                            (PreferenceCategory) findPreference("notification_employee");
                    employeeCategory.removePreference(findPreference("employee_appr_screen"));
                }

                // The request notifications in this category are pruned one by one, each according
                // to its own menu.
                PreferenceCategory employeeCategory =
                        (PreferenceCategory) findPreference("notification_Employee");
                // My Leave
                if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_LEAVE)) {
                    employeeCategory.removePreference(findPreference("leave_request"));
                }
                // my permission
                if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_PERMISSION)) {
                    employeeCategory.removePreference(findPreference("permission_request"));
                }
                // my onduty
                if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MY_ON_DUTY)) {
                    employeeCategory.removePreference(findPreference("onduty_request"));
                }
                // When the login reports no deviation requests, the personal deviation sync entry
                // is removed whatever the menus show.
                if (Login.getSingleton().getdRequestStatus() == DRequestTypeEnum.NO) {
                    myCategory =
                            (PreferenceCategory) findPreference("manualSync_MineCategory");
                    myCategory.removePreference(findPreference("sync_my_deviation_request"));
                }
            }

            // Managers keep the subordinate sync category and have it pruned per menu; for
            // everyone else the whole category is removed at once.
            if (login.isManager()) {
                // Each subordinate sync entry below is checked against its own menus.
                {
                    PreferenceCategory subCategory =
                            (PreferenceCategory) findPreference("manualSync_SubordinatesCategory");
                    if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_TEAM_PROFILE)) {
                        subCategory.removePreference(findPreference("sync_mysubordinates"));
                    }

                    // Like the personal aggregate entry, subordinate aggregate sync stays while
                    // any one of these eleven manager menus is visible.
                    if (!(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_SHIFT) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_ATTENDANCE)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_LEAVE)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_LATE)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_ONDUTY)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_PERMISSION)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_EFFECTIVE_HOUR)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_EXCESS_STAY)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_OVER_TIME)|| WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_TIME_LOG) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_EARLY_GOING))) {
                        subCategory.removePreference(findPreference("sync_subaggregatedata"));
                    }
                    // subordinate Leave
                    if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_LEAVE)) {
                        subCategory.removePreference(findPreference("sync_sub_leaverequest"));
                    }
                    // sub permission / onduty
                    if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_PERMISSION) && !WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_ONDUTY)) {
                        subCategory.removePreference(findPreference("sync_sub_permissiononduty"));
                    }
                }

                // The manager approval-screen entry stays while either the approval menu or the
                // team report menu is visible.
                if(!(WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_APPROVAL) || WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_TEAM_REPORT))){
                    PreferenceCategory managerCategory =
                            (PreferenceCategory) findPreference("notification_Manager");
                    managerCategory.removePreference(findPreference("manager_appr_screen"));
                }
                PreferenceCategory approvalCategory =
                        (PreferenceCategory) findPreference("notification_Subordinates");
                // subordinate leave
                if(!WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_APPROVAL)){
                    if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_LEAVE)) {
                        approvalCategory.removePreference(findPreference("leave_approval"));
                    }
                    // subordinate permission
                    if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_PERMISSION)) {
                        approvalCategory.removePreference(findPreference("permission_approval"));
                    }

                    // subordinate onduty
                    if (!WalletMenu.isMenuVisible(WalletMenu.OLMS_MANAGER_ONDUTY)) {
                        approvalCategory.removePreference(findPreference("onduty_approval"));
                    }
                }
                
                // Applies the same no-deviation rule to the subordinate deviation sync entry.
                if (Login.getSingleton().getdRequestStatus() == DRequestTypeEnum.NO) {
                    PreferenceCategory subCategory =
                            (PreferenceCategory) findPreference("manualSync_SubordinatesCategory");
                    subCategory.removePreference(findPreference("sync_subordinates_deviation_request"));
                }


            } else {
                // For non-managers, the subordinates category is detached from the manual sync
                // screen, which drops all of its entries with it.
                PreferenceScreen manualsync = (PreferenceScreen) findPreference("manual_sync");
                PreferenceCategory subordinatesCategory =
                        (PreferenceCategory) findPreference("manualSync_SubordinatesCategory");
                manualsync.removePreference(subordinatesCategory);

            }

            PreferenceCategory eipCategory = (PreferenceCategory) findPreference("manualSync_EIPCategory");
            // Without the EIP home menu, all seven portal sync entries are removed together.
            if (!WalletMenu.isMenuVisible(WalletMenu.EIP_HOME)) {
                eipCategory.removePreference(findPreference("sync_announcement"));
                eipCategory.removePreference(findPreference("sync_all_anniversaries"));
                eipCategory.removePreference(findPreference("sync_buySell"));
                eipCategory.removePreference(findPreference("sync_event"));
                eipCategory.removePreference(findPreference("sync_jobOpening"));
                eipCategory.removePreference(findPreference("sync_polling"));
                eipCategory.removePreference(findPreference("sync_thought"));
            }
            // Pay slip sync stays while either the pay-slip/tax menu or the PF menu is visible.
            if (!(WalletMenu.isMenuVisible(WalletMenu.EIP_PAYSLIP_TAX_SHEET) || WalletMenu.isMenuVisible(WalletMenu.EIP_PF_DETAILS))) {
                eipCategory.removePreference(findPreference("sync_paySlip"));
            }
            // The auto-punch category is removed entirely when neither Wi-Fi nor geofence punching
            // is enabled. Otherwise the Wi-Fi entry is dropped when Wi-Fi punching is off, and the
            // GPS entry when geofence punching is off.
            if(!login.isWifiPunch() && !login.isGeoFencePunch()){
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                PreferenceCategory auto_punch = (PreferenceCategory) findPreference("auto_punch");
                preferenceScreen.removePreference(auto_punch);
            }else{
                PreferenceCategory auto_punch = (PreferenceCategory) findPreference("auto_punch");
                if(!login.isWifiPunch()){
                    auto_punch.removePreference(findPreference(WIFI_AUTO_PUNCH));
                }
                if(!login.isGeoFencePunch()){
                    auto_punch.removePreference(findPreference(GPS_AUTO_PUNCH));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is tested separately, and the call still falls through to the superclass, whose
        // result is returned.
        if (item.getItemId() == R.id.menuBack) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.menuExit) {
            Helper.exitApplication(this);
        }
        if (item.getItemId() == R.id.menuActionHelp) {
            Helper.openUserDocument(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Both menu resources inflate into the same menu, the back items first and then the
        // settings items; returning true shows the menu.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_back, m);
        mi.inflate(R.menu.menu_settings, m);
        return true;
    }

    /**
     * Deletes depth-first: files in each folder are deleted and subfolders recursed into before
     * the folder itself, since a folder can only be deleted once it is empty. For a path that does
     * not exist, the loop is skipped and only the final delete runs. A deletion that fails is not
     * reported.
     */
    public static void deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        path.delete();

    }

    /**
     * Lets the superclass open the clicked entry first, because a nested screen's dialog only
     * exists after that. It then gives the dialog window a fresh copy of this window's background,
     * so the two windows don't share one drawable instance. Returns false in every case.
     */
    @SuppressWarnings("deprecation")
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        // If the user has clicked on a preference screen, give its dialog this window's background
        if (preference != null
                && (preference instanceof PreferenceScreen && ((PreferenceScreen) preference).getDialog() != null)) {
            ((PreferenceScreen) preference).getDialog().getWindow().getDecorView().setBackgroundDrawable(getWindow()
                    .getDecorView().getBackground().getConstantState().newDrawable());
        }

        return false;
    }

    /**
     * Copies the logs through LogUtil under a fixed subject and folder name; a recipient is passed
     * only when sendMail is true, and null otherwise.
     */
    protected void copyLogsAndSend(boolean sendMail) {
        LogUtil.copyLogsAndSendMail(this, "WalletMobileApps Logs", "Logs", sendMail ? "support@vendor.example" : null);
    }

    /**
     * Shows a non-cancellable dialog with three password fields. The Save button's listener is
     * replaced after the dialog is shown, so tapping Save no longer dismisses the dialog by
     * itself. The dialog stays open while validation fails and closes only when the server reports
     * success.
     */
    public void changePassword() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.change_password_view, null, false);
        final EditText editCurrentPassword = (EditText) view.findViewById(R.id.editCurrentPassword);
        final EditText editNewPassword = (EditText) view.findViewById(R.id.editNewPassword);
        final EditText editConfirmPassword = (EditText) view.findViewById(R.id.editConfirmPassword);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setNegativeButton("Cancel", null);
        // The empty handler makes the dialog create a positive button; its click behaviour is
        // replaced further down.
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.setCancelable(false);
        // getButton returns the button only once the dialog is shown, so show must come before the
        // lookup.
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure: empty current, empty new,
                // empty confirm, then current against the stored password, then new against
                // confirm. For example, a correct current password with new "abc1" and confirm
                // "abc2" gives "Confirm password not match" and sends no request.
                if (editCurrentPassword.length() == 0) {
                    Toast.makeText(getContext(), "Enter current password", Toast.LENGTH_LONG).show();
                } else if (editNewPassword.length() == 0) {
                    Toast.makeText(getContext(), "Enter new password", Toast.LENGTH_LONG).show();
                } else if (editConfirmPassword.length() == 0) {
                    Toast.makeText(getContext(), "Enter confirm password", Toast.LENGTH_LONG).show();
                } else {
                    // The stored password is what gets sent as the current password, not the typed
                    // text; the two are equal once this check passes.
                    String currentPassword = WalletLoginService.getPassword(getContext());
                    if (!editCurrentPassword.getText().toString().equals(currentPassword)) {
                        Toast.makeText(getContext(), "Current password not match", Toast.LENGTH_LONG).show();
                    } else {
                        String newPassword = editNewPassword.getText().toString();
                        if (!newPassword.equals(editConfirmPassword.getText().toString())) {
                            Toast.makeText(getContext(), "Confirm password not match", Toast.LENGTH_LONG).show();
                        } else {
                            WalletLoginService service = new WalletLoginService(getContext());
                            final ProgressDialog pdialog = ProgressDialog.show(getContext(), null, "Changing...");
                            service.ChangePassword(currentPassword, newPassword, new RequestCompletedListener() {
                                @Override
                                public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine,
                                                               Object Data, org.apache.http.Header[] Headers) {
                                    // The progress dialog closes on every result. Only a status
                                    // line equal to "Successful", ignoring case, closes the
                                    // password dialog; any other line is shown in its own dialog,
                                    // and the fields stay open for another try.
                                    pdialog.dismiss();
                                    if (StatusLine.equalsIgnoreCase("Successful")) {
                                        dialog.dismiss();
                                    } else {
                                        DialogHelper.showDialog(SettingsActivity.this.getContext(), "Change password", StatusLine);
                                    }

                                }
                            });

                        }
                    }
                }
            }
        });
    }

    public static void main(String[] args) {

    }

    /**
     * Returns the activity itself, so anonymous listeners, where this names the listener, can
     * still reach a Context.
     */
    public Context getContext() {
        return this;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // The screen is null when onCreate skipped loading after an expired or missing login; in
        // that case no listener was registered, so there is nothing to remove.
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key change, not only the interval; for other keys, rereading the entry
        // just writes back the same summary.
        SyncEveryPreference.setSummary(SyncEveryPreference.getEntry());
    }

    /**
     * Sync counts as on until the user turns it off, because the default is true when the key was
     * never stored.
     */
    public static boolean isSyncOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SYNC_STATUS, true);
    }

    /**
     * Reads the stored interval string, falling back to the defaultSyncEvery resource, and parses
     * it as a long; a value that isn't a whole number makes parseLong throw NumberFormatException.
     */
    public static Long getSyncEvery(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Long.parseLong(prefs.getString(SYNC_EVERY, context.getString(R.string.defaultSyncEvery)));
    }

    public static boolean isManagerNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_MANGER_NOTIFICATION, true);
    }

    public static boolean isEmployeeNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_EMPLOYEE_NOTIFICATION, true);
    }

    /**
     * Approval and request notifications default to true until stored otherwise, while the punch
     * and late notifications below default to false.
     */
    public static boolean isLeaveNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LEAVE_NOTIFY, true);
    }

    /**
     * Punch notifications default to false, so they stay off until enabled.
     */
    public static boolean isMyPunchNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MY_PUNCH_NOTIFY, false);
    }

    public static boolean isSubPunchNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SUB_PUNCH_NOTIFY, false);
    }

    public static boolean isSubLateNotify(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SUB_LATE_NOTIFY, false);
    }

    public static boolean isMyLateNotify(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(My_LATE_NOTIFY, false);
    }

    public static boolean isPermNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PERMISSION_NOTIFY, true);
    }

    public static boolean isDeviationNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DEVIATION_NOTIFY, true);
    }

    public static boolean isOndutyNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ONDUTY_NOTIFY, true);
    }

    public static boolean isOndutyReqNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ONDUTY_REQUEST_NOTIFY, true);
    }

    public static boolean isPermissionReqNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PERMISSION_REQUEST_NOTIFY, true);
    }

    public static boolean isLeaveReqNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LEAVE_REQUEST_NOTIFY, true);
    }

    public static boolean isDeviationReqNotifyOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DEVIATION_REQUEST_NOTIFY, true);
    }

    /**
     * The password requirement defaults to false when never stored.
     */
    public static boolean requiredPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REQUIRED_PASSWORD, false);
    }

    /**
     * Both auto-punch readers default to false. They report the stored toggle, not whether the
     * alarm or geofence is actually running.
     */
    public static boolean iswifiAutoPunchOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WIFI_AUTO_PUNCH, false);
    }
    public static boolean isGpsAutoPunchOn(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GPS_AUTO_PUNCH,false);
    }
    /**
     * Appends without a duplicate check, so a preference added twice is reloaded twice.
     */
    public void onSyncPreferenceAdded(SyncPreference syncPreference) {
        syncPreferences.add(syncPreference);
    }

    /**
     * Calls reloadSummary on each registered preference, in the order they were added.
     */
    public void refreshSyncPreferences() {
        for (SyncPreference p : syncPreferences) {
            p.reloadSummary();
        }
    }
}
