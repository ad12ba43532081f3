/*
 * Stand-in for com.google.android.gms.location.LocationSettingsStates of Google Play services (see
 * stubs/gms). The app fetches it but reads nothing from it, so it holds nothing.
 */
package com.google.android.gms.location;

public class LocationSettingsStates {
	LocationSettingsStates() {
	}
}
