/*
 * Turns incoming push messages into background data syncs. onHandleIntent accepts only a non-empty
 * data message whose version is 1, then processMessage maps the message text and the forManager
 * flag to a list of SyncTask objects and hands them to one ManualSync. On the early exits
 * onHandleIntent releases the receiver's wake lock itself through completeWakefulIntent. Once a
 * sync is started, the ManualSync's syncCompleted or syncFailed callback releases it instead.
 */
package crystal.mobilewallet;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import crystal.log.LogEntry;
import crystal.log.Logger;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.mobilewallet.olms.service.SubordinateAggregateSyncHelper;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.service.ManualSync;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles messages that GcmBroadcastReceiver passes on while it holds a wake lock. The lock is
 * released through completeWakefulIntent, either here for empty, non-data, unsupported or failed
 * messages, or from the sync callbacks in processMessage.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = "GCM";

    /**
     * IntentService runs onHandleIntent on its own worker thread, and the name passed up is the
     * same TAG used for logging.
     */
    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());
                Logger.write(TAG, "Received: " + extras.toString(), LogEntry.LogLevel.DEBUG);
                try {
                    // Integer.valueOf throws NumberFormatException when version is missing or not
                    // a whole number, for example null or "1.0"; the catch below then logs the
                    // failure and releases the wake lock.
                    int version = Integer.valueOf(extras.getString("version"));
                    // Only version 1 is understood; any other number, such as 2, is logged as an
                    // error and the message is dropped without syncing.
                    if (version != 1) {
                        String error = "Message version is " + version + "\nNeed to update";
                        Logger.write(TAG, error, LogEntry.LogLevel.ERROR);
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                    } else {
                        String message = extras.getString("message");
                        // Boolean.valueOf gives true only for "true" in any letter case, so a
                        // missing or different value makes the sync target the user's own data.
                        String forManager = extras.getString("forManager");

                        // processMessage is called inside the try, so an exception thrown while
                        // the tasks are built, such as from a null message, is caught below and
                        // the wake lock is still released.
                        processMessage(intent, message, Boolean.valueOf(forManager));
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to handle message", ex);
                    Logger.write(TAG, "Failed to handle message: " + ex, LogEntry.LogLevel.ERROR);
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                }
            } else {
                // Other message types, such as send errors or deleted-message notices, are
                // ignored, but the wake lock must still be released.
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }
        } else {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Message names are compared ignoring case. Each request kind adds two tasks, one for the
     * request list and one aggregate refresh. Both are for subordinates when forManager is true
     * and for the user's own data otherwise. A name that matches no block leaves the list empty,
     * and that empty list is still passed to sync.start.
     */
    private void processMessage(final Intent intent, final String message, boolean forManager) {
        // This anonymous ManualSync is the context for every service below and both listener
        // arguments of every getSyncTask call, and its callbacks hand the wake lock back.
        ManualSync sync = new ManualSync(this) {

            @Override
            protected void syncFailed() {
                Logger.write("ManualSync", "Failed to sync: " + message, LogEntry.LogLevel.ERROR);
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }

            @Override
            protected void syncCompleted() {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }
        };
        List<SyncTask> syncTasks = new ArrayList<SyncTask>();

        if (message.equalsIgnoreCase("LeaveApplied") || message.equalsIgnoreCase("LeaveApprovedOrRejected")) {
            if (forManager) {
                syncTasks.add(new LeaveRequestService(sync).getSubordinateLeaveSyncHelper().getSyncTask(sync, sync, false));
                syncTasks.add(new AggregateDataService(sync).getSubAggregateSyncHelper(-1).getSyncTask(sync, sync, false));
            } else {
                syncTasks.add(new LeaveRequestService(sync).getMyLeaveSyncHelper().getSyncTask(sync, sync, false));
                syncTasks.add(new AggregateDataService(sync).getMySyncHelper().getSyncTask(sync, sync, false));
            }
        }

        if (message.equalsIgnoreCase("PODApplied") || message.equalsIgnoreCase("PODApprovedOrRejected")) {
            if (forManager) {
                syncTasks.add(new PermissionOnDutyService(sync).getSubordinatePODSyncHelper().getSyncTask(sync, sync, false));
                syncTasks.add(new AggregateDataService(sync).getSubAggregateSyncHelper(-1).getSyncTask(sync, sync, false));
            } else {
                syncTasks.add(new PermissionOnDutyService(sync).getMyPODSyncHelper().getSyncTask(sync, sync, false));
                syncTasks.add(new AggregateDataService(sync).getMySyncHelper().getSyncTask(sync, sync, false));
            }
        }

        if (message.equalsIgnoreCase("DeviationRequestApplied") || message.equalsIgnoreCase("DeviationRequestApprovedOrRejected")) {
            if (forManager) {
                syncTasks.add(new DeviationService(sync).getSubDeviationRequestSyncHelper().getSyncTask(sync, sync, false));
                syncTasks.add(new AggregateDataService(sync).getSubAggregateSyncHelper(-1).getSyncTask(sync, sync, false));
            } else {
                syncTasks.add(new DeviationService(sync).getMyDeviationRequestSyncHelper().getSyncTask(sync, sync, false));
                syncTasks.add(new AggregateDataService(sync).getMySyncHelper().getSyncTask(sync, sync, false));
            }
        }

        // A punch seen by a manager refreshes only the subordinate aggregates, with the helper
        // marked through setGcm(true); for the user it refreshes the time log and the user's own
        // aggregates.
        if (message.equalsIgnoreCase("PunchAdded")) {
            if (forManager) {
                // setGcm exists on SubordinateAggregateSyncHelper, so the returned helper is cast
                // to that type before the flag is set.
                SubordinateAggregateSyncHelper helper = (SubordinateAggregateSyncHelper) new AggregateDataService(sync).getSubAggregateSyncHelper(-1);
                helper.setGcm(true);
                syncTasks.add(helper.getSyncTask(sync, sync, false));
            } else {
                syncTasks.add(new TimeLogService(sync).getSyncHelper().getSyncTask(sync, sync, false));
                syncTasks.add(new AggregateDataService(sync).getMySyncHelper().getSyncTask(sync, sync, false));
            }
        }

        // Until ManualSync calls syncCompleted or syncFailed, the wake lock taken by the receiver
        // stays held.
        sync.start(syncTasks);
    }
}
