/*
 * Stand-in for com.google.android.gms.location.SettingsApi of Google Play services (see
 * stubs/gms). The settings check always answers SUCCESS: the stand-in fused provider uses whatever
 * providers are enabled and needs no change of settings.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS),
				new LocationSettingsStates()));
	}
}
