/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of Google Play services,
 * whose real client waits for the services app that Robolectric lacks (see stubs/gms). This one
 * hands on the fixes of Android's LocationManager: a listener receives the fixes of every enabled
 * provider (in a Robolectric run, those set through the LocationManager shadow), on the looper of
 * the thread that asked for them.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	private static LocationManager getLocationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The newest last-known fix of all providers, or null when there is none.
	 */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager locationManager = getLocationManager(client);
		Location last = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last;
	}

	public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		LocationManager locationManager = getLocationManager(client);
		// A listener asked for again keeps only its newest request.
		removeLocationUpdates(client, listener);
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : locationManager.getProviders(true)) {
			// The passive provider only repeats the fixes of the others.
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				locationManager.requestLocationUpdates(provider, request.interval, 0, forwarder);
			}
		}
		listeners.put(listener, forwarder);
		return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
	}

	public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forwarder = listeners.remove(listener);
		if (forwarder != null) {
			getLocationManager(client).removeUpdates(forwarder);
		}
		return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
	}
}
