// Stand-in for the Google Maps Android API (not available here): a fragment whose view is a plain
// in-memory map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		return map.view;
	}

	/**
	 * Null until the fragment's view exists; each new view brings a new map.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
