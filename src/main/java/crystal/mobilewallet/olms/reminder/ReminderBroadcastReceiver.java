package crystal.mobilewallet.olms.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.util.NotificationHelper;

import java.util.Date;

/**
 * Custom broadcast receiver for reminding about leave approvals/rejections and
 * on-duty/deviation requests.
 * 
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver {

    private static final String RESET = "Reset";

    private static final String ID = "ID";
    private static final String TYPE = "Type";
    private static final String TYPE_ID = "TYPE_ID";
    private static final String ACTION = "ACTION";
    private static final String TITLE = "Title";
    private static final String TEXT = "Text";
    private static final String TICKER = "Ticker";
    /**
     * Every alarm uses this one request code, so only the intent data tells alarms apart.
     */
    private static final int ALARM = 564;

    public ReminderBroadcastReceiver() {

    }

    /**
     * Shows an approve/reject notification built from the extras of the
     * received intent with
     * {@link NotificationHelper#showApproveRejectNotification}.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!intent.hasExtra(ID)) {
            // A broadcast from sendRequest carries no notification to show.
            return;
        }
        // When an extra is missing, id reads -1, typeId reads -2 and the strings read null.
        int id = intent.getIntExtra(ID, -1);
        String type = intent.getStringExtra(TYPE);
        int typeId = intent.getIntExtra(TYPE_ID, -2);
        String action = intent.getStringExtra(ACTION);

        String title = intent.getStringExtra(TITLE);
        String text = intent.getStringExtra(TEXT);
        String ticker = intent.getStringExtra(TICKER);

        NotificationHelper.showApproveRejectNotification(context, id, type, typeId, action, title, text, ticker);
    }

    /**
     * Sends a broadcast message that is received by
     * {@link #onReceive(Context, Intent)}.
     * 
     * @param reset
     *            value put into the broadcast intent as the reset extra
     */
    public static void sendRequest(Context context, boolean reset) {
        // This broadcast carries none of the notification extras, so onReceive gets the defaults
        // above.
        context.sendBroadcast(new Intent(context, ReminderBroadcastReceiver.class).putExtra(RESET, reset));
    }

    /**
     * Schedules an alarm that triggers {@link #onReceive(Context, Intent)}
     * after the given delay, provided manager notifications and at least one
     * of the leave, permission, on-duty or deviation notifications are on.
     */
    public static void setAlarm(Context context, long SLEEP_TIME, int id, String type, int typeId, String action,
            String title, String text, String ticker) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Settings are checked when the alarm is scheduled, not when it fires.
        boolean managerNotifyON = SettingsActivity.isManagerNotifyOn(context);
        boolean leaveNotifyON = SettingsActivity.isLeaveNotifyOn(context);
        boolean permNotifyON = SettingsActivity.isPermNotifyOn(context);
        boolean devNotifyON = SettingsActivity.isDeviationNotifyOn(context);
        boolean odNotifyON = SettingsActivity.isOndutyNotifyOn(context);
        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
        intent.putExtra(ID, id);
        intent.putExtra(TYPE, type);
        intent.putExtra(TYPE_ID, typeId);
        intent.putExtra(ACTION, action);
        intent.putExtra(TITLE, title);
        intent.putExtra(TEXT, text);
        intent.putExtra(TICKER, ticker);

        // Distinct data keeps one pending intent per request
        intent.setData(Uri.fromParts("wallet", type, Integer.toString(id)));

        // Pending intents match on data but not extras. For type "leave" and id 7 the data is
        // "wallet:leave#7", so a second call for that pair cancels and replaces the first intent.
        PendingIntent sender = PendingIntent.getBroadcast(context, ALARM, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The alarm goes off SLEEP_TIME milliseconds from now.
        long firstTime = System.currentTimeMillis();
        firstTime += SLEEP_TIME;
        Log.v("setAlarm", new Date(firstTime).toLocaleString());
        // The earlier intent is already cancelled above, so with these settings off a previous
        // alarm for this request does not deliver.
        if (managerNotifyON && (leaveNotifyON || permNotifyON || odNotifyON || devNotifyON)) {
            // Schedule the alarm!
            am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
        }
    }
}
