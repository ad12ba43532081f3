/*
 * Stand-in for com.google.android.gms.location.GeofencingEvent of Google Play services (see
 * stubs/gms): the transition that the stand-in GeofencingApi puts in the intent it sends.
 */
package com.google.android.gms.location;

import android.content.Intent;

public class GeofencingEvent {
	static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";

	private final int transition;

	private GeofencingEvent(int transition) {
		this.transition = transition;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1));
	}

	/**
	 * GEOFENCE_TRANSITION_ENTER or GEOFENCE_TRANSITION_EXIT; -1 for an intent that carries none.
	 */
	public int getGeofenceTransition() {
		return transition;
	}
}
