/*
 * Stand-in for com.google.android.gms.location.LocationServices of Google Play services (see
 * stubs/gms): the location API token and the stand-in fused-location, settings and geofencing
 * APIs.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
	public static final SettingsApi SettingsApi = new SettingsApi();
	public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
