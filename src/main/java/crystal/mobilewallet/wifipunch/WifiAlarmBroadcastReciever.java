/*
 * Schedules a repeating wake-up alarm from the current or next shift's punch-in time. Each time
 * the alarm fires, it starts WifiPunchService with a scan request while holding a wake lock. When
 * no shift is current, the alarm is cancelled and re-armed for the next shift. Scheduling,
 * cancelling and receiving all use the same broadcast intent and request code 0, so only one alarm
 * exists at a time.
 */
package crystal.mobilewallet.wifipunch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.service.AggregateDataService;

import java.util.Calendar;
import java.util.Date;

public class WifiAlarmBroadcastReciever extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Login login = Login.getSingleton();
        // Nothing happens unless a user is logged in with Wi-Fi punching enabled and the
        // auto-punch setting on; otherwise the alarm keeps repeating untouched.
        if (login != null && login.isWifiPunch() && SettingsActivity.iswifiAutoPunchOn(context)) {
	    	Log.v("Wifi Alarm", "recieved");
	    	AggregateDataService ads = new AggregateDataService(context);
	    	if (ads.getCurrentShift() != null) {
	        	Intent intentWifi = new Intent(context, WifiPunchService.class);
	        	intentWifi.setAction(WifiPunchService.ACTION_START_SCAN);
	    	    // The wake lock taken here is released by the service through
	    	    // completeWakefulIntent once scan results are handled.
	    	    startWakefulService(context, intentWifi);
	    	} else {
	    		stopAlarm(context);
	    		MyAggregateData mag = ads.getNextShift();
	    		if (mag != null) {
	    			SetAlarm(context, mag.getShiftPunchIn().getTime());
	    		}
	    	}
        }
	}

    /**
     * Starts from the current shift's punch-in if one is running, else from the next shift's; with
     * neither, no alarm is set and any existing one is left as it is.
     */
    public static void SetAlarm(Context context) {
    	AggregateDataService ads = new AggregateDataService(context);
    	MyAggregateData mag = ads.getCurrentShift();
    	if (mag != null) {
    		SetAlarm(context, mag.getShiftPunchIn().getTime());
    	} else {
    		mag = ads.getNextShift();
    		if (mag != null) {
    			SetAlarm(context, mag.getShiftPunchIn().getTime());
    		}
    	}
    }

	public static void SetAlarm(Context context, long time) {
		Login login = Login.getSingleton();
        if (login != null) {
        	if (login.isWifiPunch()) {
        		AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        		Intent i = new Intent(context, WifiAlarmBroadcastReciever.class);
        		// FLAG_CANCEL_CURRENT drops any pending intent from an earlier call, so re-arming
        		// replaces the old schedule; the alarm then fires every 2 * 60 * 1000 = 120000 ms,
        		// waking the device.
        		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        		long intervals = 2 * 60 * 1000;
        		Calendar calendar = Calendar.getInstance();
        		calendar.setTime(new Date(time));
        		am.setRepeating(AlarmManager.RTC_WAKEUP,
        				calendar.getTimeInMillis(), intervals , pi);
        		Log.v("Wifi Alarm", "set");
        	} else {
        		stopAlarm(context);
        	}
        }
	}
	
    public static void stopAlarm(Context context) {
		AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, WifiAlarmBroadcastReciever.class);
		// Rebuilt with the same target and request code, so it matches the intent registered by
		// SetAlarm and cancel removes that alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		am.cancel(pi);
		Log.v("Wifi Alarm", "cancelled");
    }
}
