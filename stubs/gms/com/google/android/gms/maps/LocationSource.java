/*
 * Stand-in for com.google.android.gms.maps.LocationSource of the Google Maps library (see
 * stubs/gms): where the map's my-location layer takes its fixes from.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
