/*
 * Forwards each broadcast it receives to WifiPunchService as a SCAN_RESULTS request, where the
 * scan results are read and punches decided.
 */
package crystal.mobilewallet.wifipunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiScanBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentWifi = new Intent(context, WifiPunchService.class);
		intentWifi.setAction(WifiPunchService.ACTION_SCAN_RESULTS);
		context.startService(intentWifi);
	}

}
