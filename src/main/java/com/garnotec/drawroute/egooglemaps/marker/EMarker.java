/*
 * Wraps a map marker added at construction and attaches an elevation and a distance to it, both
 * starting at zero and held exactly as set, with no conversion.
 */
package com.garnotec.drawroute.egooglemaps.marker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnotec.drawroute.fragment.MapFragment;

public class EMarker extends _Marker {
    private float elevation;
    private float distance;

    public EMarker(GoogleMap map,
                   LatLng position,
                   boolean draggable) {
        // The title carries the decimal text of MapFragment.MARKER_TYPE_EMARKER rather than
        // display text, tagging the marker's kind.
        MarkerOptions options = new MarkerOptions()
                .title(Integer.toString(MapFragment.MARKER_TYPE_EMARKER))
                .position(position)
                .draggable(draggable);

        setMarker(map.addMarker(options));

        elevation = 0;
        distance = 0;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getElevation() {
        return elevation;
    }

    public float getDistance() {
        return distance;
    }
}
