/*
 * Stand-in for com.google.android.gms.location.GeofencingApi of Google Play services (see
 * stubs/gms). The geofences added with a PendingIntent are checked against the fixes that the
 * stand-in fused provider hands on: a fix on the other side of a circle's edge than the one before
 * sends the PendingIntent with the transition, for GeofencingEvent to read. Before its first fix a
 * geofence counts the device as outside, so a first fix inside is an entry.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingApi {
	private final Map<PendingIntent, Fences> registered = new HashMap<PendingIntent, Fences>();

	public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
		// Geofences added again under the same PendingIntent replace the earlier ones.
		removeGeofences(client, intent);
		Fences fences = new Fences(client, geofences, intent);
		registered.put(intent, fences);
		return LocationServices.FusedLocationApi.requestLocationUpdates(client, new LocationRequest().setInterval(0), fences);
	}

	public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
		Fences fences = registered.remove(intent);
		if (fences != null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(fences.client, fences);
		}
		return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
	}

	private static class Fences implements LocationListener {
		final GoogleApiClient client;
		final List<Geofence> geofences;
		final PendingIntent intent;
		final Set<Geofence> inside = new HashSet<Geofence>();

		Fences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
			this.client = client;
			this.geofences = geofences;
			this.intent = intent;
		}

		@Override
		public void onLocationChanged(Location location) {
			for (Geofence geofence : geofences) {
				Geofence.Builder.CircularGeofence circle = (Geofence.Builder.CircularGeofence) geofence;
				float[] distance = new float[1];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), circle.latitude, circle.longitude, distance);
				boolean in = distance[0] <= circle.radius;
				if (in == inside.contains(geofence)) {
					continue;
				}
				int transition = in ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
				if (in) {
					inside.add(geofence);
				} else {
					inside.remove(geofence);
				}
				if ((circle.transitionTypes & transition) != 0) {
					try {
						intent.send(client.getContext(), 0, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition));
					} catch (PendingIntent.CanceledException e) {
						// A cancelled PendingIntent is sent nothing more.
					}
				}
			}
		}
	}
}
