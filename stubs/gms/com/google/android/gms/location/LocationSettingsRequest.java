/*
 * Stand-in for com.google.android.gms.location.LocationSettingsRequest of Google Play services (see
 * stubs/gms): the location requests whose settings are to be checked.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
	final List<LocationRequest> requests;
	final boolean alwaysShow;

	private LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
		this.requests = requests;
		this.alwaysShow = alwaysShow;
	}

	public static class Builder {
		private final List<LocationRequest> requests = new ArrayList<LocationRequest>();
		private boolean alwaysShow;

		public Builder addLocationRequest(LocationRequest request) {
			requests.add(request);
			return this;
		}

		public Builder setAlwaysShow(boolean show) {
			alwaysShow = show;
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(requests, alwaysShow);
		}
	}
}
