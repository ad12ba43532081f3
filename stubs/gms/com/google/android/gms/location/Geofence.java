/*
 * Stand-in for com.google.android.gms.location.Geofence of Google Play services (see stubs/gms):
 * the circular region and transitions GeoPunchService builds, which the stand-in GeofencingApi
 * checks the device's fixes against.
 */
package com.google.android.gms.location;

/**
 * The Builder gathers a circular region, transition types and an expiry into the CircularGeofence
 * that GeofencingApi checks. Here build() checks nothing, unlike Play services, which throws
 * IllegalArgumentException for unset parameters.
 */
public interface Geofence {
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
	long NEVER_EXPIRE = -1L;

	class Builder {
		private String requestId;
		private int transitionTypes;
		private double latitude;
		private double longitude;
		private float radius;
		private long expirationDuration;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			this.expirationDuration = durationMillis;
			return this;
		}

		public Geofence build() {
			return new CircularGeofence(requestId, transitionTypes, latitude, longitude, radius, expirationDuration);
		}

		static class CircularGeofence implements Geofence {
			final String requestId;
			final int transitionTypes;
			final double latitude;
			final double longitude;
			final float radius;
			final long expirationDuration;

			CircularGeofence(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expirationDuration) {
				this.requestId = requestId;
				this.transitionTypes = transitionTypes;
				this.latitude = latitude;
				this.longitude = longitude;
				this.radius = radius;
				this.expirationDuration = expirationDuration;
			}
		}
	}
}
