/*
 * Runs the Wi-Fi punch cycle. A START_SCAN request holds a Wi-Fi lock and the alarm's wakeful
 * intent and starts a scan; a SCAN_RESULTS request checks the results against the logged-in user's
 * configured networks. A configured network in range punches in once, and losing it after a
 * punch-in punches out, with the punched-in flag and SSID kept in default shared preferences
 * across runs. The Wi-Fi lock and the pending wakeful intent are static, so they carry over from
 * the start request to the results request and are released after the results are processed.
 */
package crystal.mobilewallet.wifipunch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import crystal.log.LogEntry;
import crystal.log.Logger;
import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WifiConfig;
import crystal.mobilewallet.olms.service.TimeLogService;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class WifiPunchService extends Service {

	private static final String WIFI_PUNCH_IN_SSID = "WifiPunchInSSID";
	private static final String WIFI_PUNCH_IN = "WifiPunchIn";
	WifiManager mainWifi;
    public static final String ACTION_START_SCAN = "crystal.mobilewallet.wifiscan.START_SCAN";
    public static final String ACTION_SCAN_RESULTS = "crystal.mobilewallet.wifiscan.SCAN_RESULTS";
    /**
     * Shared between the scan request and the later results request; set when a scan starts and
     * cleared once results are handled.
     */
    private static WifiManager.WifiLock wifiLock;
    private static Intent wakefulIntent;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if(mainWifi == null) {
        	mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        Login login = Login.getSingleton();
        // With no logged-in user, the wakeful intent is completed at once so the alarm's wake lock
        // is not left held.
        if (login == null) {
        	if (intent != null) {
        		WifiAlarmBroadcastReciever.completeWakefulIntent(intent);
        	}
	    	return super.onStartCommand(intent, flags, startId);
        }
        if (login != null && login.isWifiPunch() && SettingsActivity.iswifiAutoPunchOn(this)) {
		    // Turning Wi-Fi on takes the lock first so the radio stays up for the scan that
		    // follows.
		    if (!mainWifi.isWifiEnabled()) {
		    	Log.v("WifiService", "Enabling Wifi");
		    	lockWifi();
                Toast toast = Toast.makeText(getApplicationContext(),"WiFi is enabling...", Toast.LENGTH_LONG);
                toast.show();
                mainWifi.setWifiEnabled(true);
		    }
		    if (intent != null) {
			    if (intent.getAction() != null && intent.getAction().equals(ACTION_START_SCAN)) {
			    	Log.v("WifiService", "Wifi Scan started");
			    	// A scan request that arrives before the previous results were handled
			    	// releases the older wake lock, so at most one is held.
			    	if (wakefulIntent != null) {
			    		WifiAlarmBroadcastReciever.completeWakefulIntent(wakefulIntent);
			    	}
			    	wakefulIntent = intent;
			    	startWifiScan();
			    } else if (intent.getAction() != null && intent.getAction().equals(ACTION_SCAN_RESULTS)) {
			    	scanResults(getApplicationContext());
			    }
		    }
        }
	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void startWifiScan() {
    	// The lock keeps Wi-Fi up until scanResults releases it.
    	lockWifi();
    	// on older versions try the hidden active scan first, falling back to a normal scan
		if(Build.VERSION.SDK_INT <= 17) {
			try {
				Method method = mainWifi.getClass().getMethod("startScanActive");
				method.invoke(mainWifi);
			} catch (Exception e) {
				mainWifi.startScan();
			}
		} else {
			mainWifi.startScan();
		}
	}

	/**
	 * Creates one shared full-mode lock on first use and acquires it only when not already held,
	 * so repeated calls do not stack acquisitions.
	 */
	public void lockWifi() {
    	if (wifiLock == null) {
    	    wifiLock = mainWifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiAutoPunch");
    	}
    	if (!wifiLock.isHeld()) {
    		wifiLock.acquire();
    	}
	}

	private void scanResults(Context context) {
    	Log.v("WifiService", "Wifi Scan results");
		List<ScanResult> results = mainWifi.getScanResults();
    	Log.v("WifiService","result " + (results == null ? "==" : "!=") + "null");
    	if (results != null) {
			boolean wifiAvailable = false;
			String ssid = null;
	    	Login login = Login.getSingleton();
	    	List<WifiConfig> wifiConfigs = login.getWifiConfig();
    		// Finds the first scan result whose SSID matches a configured SSID ignoring case and
    		// whose BSSID is one of that configuration's BSSIDs; the breaks leave all three loops
    		// at the first match, so ssid holds that network's name.
    		for (ScanResult wbssid : results) {
    			Log.v("WifiService","WifiResults: " + wbssid.toString());
    			Logger.write("WifiService", "WifiResults: " + wbssid.toString(), LogEntry.LogLevel.VERBOSE);
    			for (WifiConfig wifiConfig : wifiConfigs) {
	    			if (wbssid.SSID.equalsIgnoreCase(wifiConfig.getSSID())) {
	    				for (String bssid : wifiConfig.getBSSID()) {
	    					if (bssid.equalsIgnoreCase(wbssid.BSSID)) {
	    						wifiAvailable = true;
	    						ssid = wbssid.SSID;
	    						break;
	    					}
	    				}
	    			}
	    			if (wifiAvailable) {
	    				break;
	    			}
	    		}
	    		if (wifiAvailable) {
	    			break;
	    		}
    		}
	    	Log.v("WifiService","WifiAvailable = " + wifiAvailable);
			Logger.write("WifiService", "WifiAvailable = " + wifiAvailable, LogEntry.LogLevel.VERBOSE);
			// The stored flag makes punches edge-triggered: in range and not punched in submits an
			// "I" punch, while out of range and punched in submits "O" with the SSID stored at
			// punch-in. The other two cases do nothing, so repeated scans don't repeat punches.
			boolean wifiPunchIn = isWifiPunchIn(context);
	    	Log.v("WifiService","wifiPunchIn = " + wifiPunchIn);
			if (wifiAvailable) {
				if (!wifiPunchIn) {
	    			TimeLogService tls = new TimeLogService(context);
	    			tls.submitWifiPunch(new Date(), ssid, "I");
	    			setWifiPunchIn(context, true);
	    			setWifiPunchInSSID(context, ssid);
				}
			} else {
	    		if (wifiPunchIn) {
	    			ssid = getWifiPunchInSSID(context);
		    		wifiPunchOut(context, ssid);
	    		}
			}
    	}
       	// Runs whether or not results were returned, ending the wakeful request and dropping the
       	// Wi-Fi lock so the next scan creates a fresh one.
       	if (wakefulIntent != null) {
       		WifiAlarmBroadcastReciever.completeWakefulIntent(wakefulIntent);
       		wakefulIntent = null;
       	}
       	if (wifiLock != null) {
       		if (wifiLock.isHeld()) {
       			wifiLock.release();
       		}
       		wifiLock = null;
       	}
	}

	/**
	 * Records an "O" punch and clears the flag; the stored SSID is left as it was and is
	 * overwritten at the next punch-in.
	 */
	public static void wifiPunchOut(Context context, String ssid) {
		TimeLogService tls = new TimeLogService(context);
		tls.submitWifiPunch(new Date(), ssid, "O");
		setWifiPunchIn(context, false);
	}


	/**
	 * commit writes synchronously, so the state is on disk before the service goes on.
	 */
	public static void setWifiPunchInSSID(Context context, String ssid) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
		pr.edit().putString(WIFI_PUNCH_IN_SSID, ssid).commit();
	}
	
	public static boolean isWifiPunchIn(Context context) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
		return pr.getBoolean(WIFI_PUNCH_IN, false);
	}

	public static String getWifiPunchInSSID(Context context) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
		return pr.getString(WIFI_PUNCH_IN_SSID, null);
	}

	public static void setWifiPunchIn(Context context, boolean inout) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
		pr.edit().putBoolean(WIFI_PUNCH_IN, inout).commit();
	}

}
