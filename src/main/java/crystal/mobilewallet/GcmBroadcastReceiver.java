package crystal.mobilewallet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push (com.google.android.c2dm.intent.RECEIVE) and hands it, extras unchanged,
 * to GcmIntentService while holding a wake lock. GcmIntentService releases the lock through
 * completeWakefulIntent once the message is handled.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The push intent itself is sent on, so the service can read its message type and extras.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
