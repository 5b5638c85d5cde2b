/*
 * Places a draggable map marker whose icon is one of sixteen drawables chosen by compass heading,
 * and stores a pitch alongside it. Each change of heading swaps the icon, and each change of
 * heading or position reopens the marker's info window.
 */
package com.garnotec.drawroute.egooglemaps.marker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnotec.drawroute.R;
import com.garnotec.drawroute.fragment.MapFragment;

public class Pegman extends _Marker {
    /**
     * Sixteen icons, each covering a 22.5 degree slice of the circle starting at 0.
     */
    public static final int[] ICON_RES = {
            R.drawable.pegman_0,
            R.drawable.pegman_1,
            R.drawable.pegman_2,
            R.drawable.pegman_3,
            R.drawable.pegman_4,
            R.drawable.pegman_5,
            R.drawable.pegman_6,
            R.drawable.pegman_7,
            R.drawable.pegman_8,
            R.drawable.pegman_9,
            R.drawable.pegman_10,
            R.drawable.pegman_11,
            R.drawable.pegman_12,
            R.drawable.pegman_13,
            R.drawable.pegman_14,
            R.drawable.pegman_15,
    };

    private double heading;
    private double pitch;

    public Pegman(GoogleMap map,
                  LatLng position,
                  double heading,
                  double pitch) {
        MarkerOptions options = new MarkerOptions()
                .title(Integer.toString(MapFragment.MARKER_TYPE_PEGMAN))
                .position(position)
                .draggable(true);

        // The marker must exist before setHeading runs, since that method sets the icon on
        // getMarker().
        setMarker(map.addMarker(options));

        setHeading(heading);

        setPitch(pitch);

        showInfoWindow();
    }

    public double getHeading() {
        return heading;
    }

    public double getPitch() {
        return pitch;
    }

    @Override
    public void setPosition(LatLng position) {
        super.setPosition(position);

        showInfoWindow();
    }

    public void setHeading(double heading) {
        // Negative headings are raised by whole turns, then the modulo folds 360 or more back into
        // range. For example, -30 becomes 330 and floor(330 / 22.5) = 14 picks pegman_14, while
        // 360 becomes 0 and picks pegman_0.
        while (heading < 0d) {
            heading += 360d;
        }

        this.heading = heading % 360d;

        BitmapDescriptor icon = BitmapDescriptorFactory
                .fromResource(ICON_RES[(int) Math.floor(this.heading / 22.5d)]);

        getMarker().setIcon(icon);

        showInfoWindow();
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }
}
