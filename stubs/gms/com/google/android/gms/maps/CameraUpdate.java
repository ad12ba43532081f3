/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps library (see stubs/gms):
 * the camera target and zoom to move to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
