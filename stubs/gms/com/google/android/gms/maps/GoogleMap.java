/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps library, which is served
 * only from 17.0.0 on androidx and without OnMyLocationChangeListener (see stubs/gms). It draws
 * nothing. It holds the location source, the my-location listener, the camera and the padding it
 * is given; while the my-location layer is enabled it activates the location source and passes
 * each fix the source reports on to the my-location listener, as the library's layer does. As the
 * library does, it refuses to enable the layer without a location permission.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

public final class GoogleMap {

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Context context;
	private LocationSource locationSource;
	private LocationSource activeSource;
	private boolean myLocationEnabled;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private Location myLocation;
	private CameraUpdate camera;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;

	private final LocationSource.OnLocationChangedListener myLocationLayer = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			if (onMyLocationChangeListener != null) {
				onMyLocationChangeListener.onMyLocationChange(location);
			}
		}
	};

	GoogleMap(Context context) {
		this.context = context;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
		updateLocationSource();
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
		updateLocationSource();
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	/**
	 * Moves the camera at once; there is nothing to animate.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	/**
	 * The source in use is activated while the my-location layer is on, and deactivated when the
	 * layer is turned off or another source replaces it.
	 */
	private void updateLocationSource() {
		LocationSource wanted = myLocationEnabled ? locationSource : null;
		if (activeSource != wanted) {
			if (activeSource != null) {
				activeSource.deactivate();
			}
			activeSource = wanted;
			if (activeSource != null) {
				activeSource.activate(myLocationLayer);
			}
		}
	}
}
