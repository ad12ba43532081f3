/*
 * Starts WalletSyncService with the crystal.olms.START_SYNC action whenever a broadcast arrives.
 * startWakefulService takes a wake lock that keeps the device awake until the service releases it.
 * Success and failure are written to the WebLog, and a failure also goes to the Android log
 * together with its stack trace.
 */
package crystal.mobilewallet;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import crystal.log.LogEntry;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.webservice.service.WebLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class StartSyncBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
        WebLog log = WebLog.getLog(context);
    	try {
            final Class<?> c = WalletSyncService.class;
    		Intent service = new Intent(context, c);
    		service.putExtra("IsWakeful", true);

            service.setAction("crystal.olms.START_SYNC");
    		startWakefulService(context, service);
            log.write(new LogEntry(new Date(), "Sync", "starting SyncService", LogEntry.LogLevel.DEBUG));
    	}
    	catch(Exception ex) {
    		Log.e("Sync", "Failed to start SyncService", ex);
            log.write(new LogEntry(new Date(), "Sync", "Failed to start SyncService", LogEntry.LogLevel.ERROR));
    		if(ex != null) {
    			// The stack trace is printed into a string so that it can be stored as the text of
    			// a log entry.
    			StringWriter sw = new StringWriter();
    	        PrintWriter pw = new PrintWriter(sw);
    	        ex.printStackTrace(pw);
                log.write(new LogEntry(new Date(), "Sync", sw.toString(), LogEntry.LogLevel.ERROR));
    		}
    		WebLog.getLog(context).write(new LogEntry(new Date(), "Sync", "Failed to start SyncService", LogEntry.LogLevel.ERROR));
    	}
    }
}
