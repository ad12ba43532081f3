/*
 * Registers and removes a single circular geofence through Google Play services and turns its
 * enter and exit transitions into notifications. Callers use startGeoFench or stopGeoFench, which
 * send start commands to this service. onStartCommand queues the matching Runnable, and
 * connectLocationClient then either starts a GoogleApiClient connection or, if already connected,
 * drains the queue at once. onConnected sets the connected flag and drains the queue, so add and
 * remove calls only run against a connected client. Geofence transitions come back to the same
 * service as start commands carrying ACTION_GEOFENCH_TRANSITION and are handled immediately rather
 * than queued.
 */
package crystal.mobilewallet.geopunch;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import crystal.log.LogEntry;
import crystal.log.Logger;
import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.util.NotificationHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

@Deprecated
public class GeoPunchService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request id of the only geofence; adding again with the same id replaces the earlier region
     * instead of adding a second one.
     */
    private static final String PUNCH_GEOFENCE_ID = "PunchFench_1";
    public static final String ACTION_SET_GEOFENCH       = "crystal.mobilewallet.geopunch.SET_GEOFENCH";
    public static final String ACTION_STOP_GEOFENCH      = "crystal.mobilewallet.geopunch.STOP_GEOFENCH";
    public static final String ACTION_GEOFENCH_TRANSITION = "crystal.mobilewallet.geopunch.TRANSITION";
    private static final String TAG="Geofence";
    /**
     * Set while connect() is pending and cleared by onConnected or onConnectionFailed, so repeated
     * start commands do not build a second client.
     */
    private boolean mConnectionInProcess=false;
    private boolean mIsConnected = false;
    private GoogleApiClient mLocationClient;

    /**
     * Work waiting for a connected client; onStartCommand fills it and executeAllTasks drains it
     * in FIFO order, so a set followed by a stop runs in that order.
     */
    private Queue<Runnable> mTasks = new LinkedList<Runnable>();

    private Runnable mSetGeofenchTask = new Runnable() {
        @Override
        public void run() {
            addGeoFench();
        }
    };
    private Runnable mRemoveGeofenchTask = new Runnable() {
        @Override
        public void run() {
            stopGeoFench();
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands are ignored while no Login singleton exists, since addGeoFench reads the
        // fence's centre, radius and enable flag from it.
        if(Login.getSingleton()==null) return super.onStartCommand(intent, flags, startId);
        // The system may pass a null intent when it restarts the service; there is no action to
        // handle then.
        if (intent==null) return super.onStartCommand(intent, flags, startId);
        log(intent.toString());
        if(intent.getExtras()!=null) {
            log(intent.getExtras().toString());
        }
        if(intent.getAction()!=null) {
            if(intent.getAction().equals(ACTION_SET_GEOFENCH)) {
                mTasks.add(mSetGeofenchTask);
            }
            else if(intent.getAction().equals(ACTION_STOP_GEOFENCH)) {
                mTasks.add(mRemoveGeofenchTask);
            }
            else if(intent.getAction().equals(ACTION_GEOFENCH_TRANSITION)) {
                // Transitions are handled at once without the client, and the connect call below
                // still runs for them.
                onGeofenchTransition(GeofencingEvent.fromIntent(intent).getGeofenceTransition());
            }
        }
        // Runs for every accepted command, so an already connected client drains whatever was just
        // queued.
        connectLocationClient();
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Both branches pass the same id and action to NotificationHelper and differ only in the text;
     * any other transition type shows nothing.
     */
    protected void onGeofenchTransition(int  transitionType) {
        log("GeoFench Transition");
        if (transitionType==Geofence.GEOFENCE_TRANSITION_ENTER) {
            log("Geofence ENTER");
            NotificationHelper.showNotification(this,
                    4654, "Geofench", "crystal.mobilewallet.action.WIFI_IN_OUT_PUNCH", "Geofench", "Enter", "Enter");
        }
        else if (transitionType==Geofence.GEOFENCE_TRANSITION_EXIT) {
            log("Geofence EXIT");
            NotificationHelper.showNotification(this,
                    4654, "Geofench", "crystal.mobilewallet.action.WIFI_IN_OUT_PUNCH", "Geofench", "Exit", "Exit");
        }
    }

    @Override
    public void onDestroy() {
        // Stays null when Play services was unavailable on every start, because no client was
        // built then.
        if (mLocationClient != null) mLocationClient.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Idle and unconnected builds and connects a new client, but only when Play services is
     * available; otherwise tasks stay queued. While connecting it does nothing, and once connected
     * it runs the queue now.
     */
    private void connectLocationClient() {
        if(!mConnectionInProcess && !mIsConnected) {
            // onConnected runs the queued tasks.
            if (isGooglePlayServiceAvailable(this)) {
                mConnectionInProcess = true;
                mLocationClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
                mLocationClient.connect();
            }
        }
        else if(mIsConnected) {
            executeAllTasks();
        }
    }
    /**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    public static boolean isGooglePlayServiceAvailable(Context context) {

        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            log(TAG, "Google Play services is available.");
            return true;
        } else {
            // Google Play services was not available for some reason
            log(TAG, "Google Play services is not available.");
            return false;
        }
    }

    /**
     * Writes each message both to logcat and to the app's own Logger at DEBUG level.
     */
    private static void log(String tag, String msg) {
        Log.d(tag, msg);
        Logger.write(tag, msg, LogEntry.LogLevel.DEBUG);
    }

    private void log(String msg) {
        log(TAG, msg);
    }

    private void executeAllTasks() {
        log("Executing Task");
        // Each task is removed before it runs, so a task that throws is not run again on the next
        // drain.
        while (mTasks.size()>0) {
            mTasks.remove().run();
        }
    }

    private void addGeoFench() {
        Login log = Login.getSingleton();

        // Returns without registering unless the login allows geofence punching and the GPS
        // auto-punch setting is on.
        if (!log.isGeoFencePunch() || !SettingsActivity.isGpsAutoPunchOn(this)) return;

        // The region is centred on the login's latitude and longitude with its radius cast to
        // float, for example 150.0 becomes 150f metres, and it reports both enter and exit.
        List<Geofence> Geofenches = new ArrayList<Geofence>();

        // Instantiate a new geofence object
        Geofenches.add(new Geofence.Builder()
                        .setRequestId(PUNCH_GEOFENCE_ID)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setCircularRegion(log.getLatitude(), log.getLongitude(), (float) log.getRadius())
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .build());
        log("Adding Geofence");
        // Transitions for this fence are delivered through getTransitionPendingIntent back to
        // onStartCommand.
        LocationServices.GeofencingApi.addGeofences(mLocationClient, Geofenches, getTransitionPendingIntent());
    }

    private void stopGeoFench() {
        log("Stopping Geofence");
        // Removal is keyed by the PendingIntent, not by request id, so it removes every fence
        // registered with an equal PendingIntent.
        LocationServices.GeofencingApi.removeGeofences(mLocationClient, getTransitionPendingIntent());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mConnectionInProcess = false;
        mIsConnected = true;
        // Runs the work that was queued while the connection was pending.
        executeAllTasks();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Both flags are now false, so the next start command builds and connects a new client.
        mIsConnected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Both flags end up false after a failure, so the next start command tries again with a
        // new client, and queued tasks remain.
        mConnectionInProcess = false;
        log("Connection failed: " + result.getErrorMessage());
    }


    /**
     * Built identically each time with the same component, action and request code 0, so
     * addGeoFench and stopGeoFench get matching PendingIntents; FLAG_UPDATE_CURRENT keeps one
     * existing PendingIntent and replaces its extras.
     */
    private PendingIntent getTransitionPendingIntent() {
        Intent intent = new Intent(this, GeoPunchService.class);
        intent.setAction(GeoPunchService.ACTION_GEOFENCH_TRANSITION);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Both static helpers only send a start command, and the service decides when the work
     * actually runs.
     */
    public static void startGeoFench(Context context) {
        Intent i = new Intent(context, GeoPunchService.class);
        i.setAction(GeoPunchService.ACTION_SET_GEOFENCH);
        context.startService(i);
    }

    public static void stopGeoFench(Context context) {
        Intent i = new Intent(context, GeoPunchService.class);
        i.setAction(GeoPunchService.ACTION_STOP_GEOFENCH);
        context.startService(i);
    }
}
