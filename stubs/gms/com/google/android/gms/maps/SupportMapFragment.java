/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of the Google Maps library, whose
 * served version is an androidx fragment without getMap() (see stubs/gms). A plain support-library
 * fragment with an empty view, holding the stand-in GoogleMap, which is ready once the fragment is
 * attached.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(getMap());
	}
}
