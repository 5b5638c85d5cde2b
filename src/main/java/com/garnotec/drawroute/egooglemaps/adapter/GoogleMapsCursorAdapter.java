/*
 * Keeps a Google Map in step with one route row read from a Cursor. The row's pipe-separated
 * "lat,lng" markers and elevations are parsed into user markers joined by polylines, and from them
 * distance markers are placed at round intervals along the cumulative path distance. Each edit
 * (add, drag, remove) recomputes distances, polylines and distance markers from the changed index
 * onward, then writes the markers back through the ContentResolver and sets ignoreCursorUpdate so
 * that the next swapCursor call is skipped. Display mode picks which marker list is visible, and
 * km mode locks dragging. Each marker's snippet holds its index in its own list.
 */
package com.garnotec.drawroute.egooglemaps.adapter;

import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garnotec.drawroute.egooglemaps.factory.EMarkerIconFactory;
import com.garnotec.drawroute.egooglemaps.marker.EMarker;
import com.garnotec.drawroute.egooglemaps.marker.Pegman;
import com.garnotec.drawroute.provider.DrawRouteContentProvider;
import com.garnotec.drawroute.provider.table.TableRoute;
import com.garnotec.drawroute.provider.utils.RouteUtils;

import hk.garbenia.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class GoogleMapsCursorAdapter {
    public static final int DISPLAY_MODE_CUSTOM_MARKERS = 0;
    public static final int DISPLAY_MODE_KM_MARKERS = 1;

    private static final float POLYLINE_WIDTH = 8F;
    private static final int POLYLINE_COLOR = Color.argb(80, 0, 0, 255);

    private View rootView;
    private EMarkerIconFactory iconFactory;

    /**
     * Selects which list is shown and which list getItem(Marker) reads from.
     */
    private int displayMode = DISPLAY_MODE_CUSTOM_MARKERS;
    private boolean isEMarkersLocked;
    private int routeId;
    private Uri uri;

    private Cursor cursor;
    /**
     * Set by writeToDatabase and reset by every swapCursor call, so exactly one swap is skipped
     * after each write.
     */
    private boolean ignoreCursorUpdate;
    private GoogleMap googleMap;
    private Pegman pegman;

    /**
     * User markers in route order, each holding its cumulative distance from the first one.
     */
    private ArrayList<EMarker> eMarkers;
    /**
     * Distance markers in ascending distance order, which the removal step in generateKMEMarkers
     * relies on.
     */
    private ArrayList<EMarker> eKMMarkers;
    /**
     * Polyline i joins user markers i and i+1.
     */
    private ArrayList<Polyline> polylines;

    public GoogleMapsCursorAdapter(View rootView, GoogleMap googleMap, Cursor cursor) {
        this.googleMap = googleMap;
        eMarkers = new ArrayList<>();
        eKMMarkers = new ArrayList<>();
        polylines = new ArrayList<>();
        isEMarkersLocked = false;
        ignoreCursorUpdate = false;

        this.rootView = rootView;
        iconFactory = new EMarkerIconFactory(this.rootView);

        // Must come last, because loadFromCursor needs googleMap and iconFactory already set.
        swapCursor(cursor);
    }

    public int getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return RouteUtils.getRouteName(cursor);
    }

    public String getShareCode() {
        return RouteUtils.getShareCode(cursor);
    }

    public int getType(Marker marker) {
        // Integer.parseInt throws NumberFormatException if the title is not numeric.
        return Integer.parseInt(marker.getTitle());
    }

    public int getPosition(Marker marker) {
        // The snippet is the marker's index in whichever list created it; user and km markers are
        // numbered separately.
        return Integer.parseInt(marker.getSnippet());
    }

    public int getCount() {
        return eMarkers.size();
    }

    public EMarker getItem(int position) {
        return eMarkers.get(position);
    }

    public EMarker getItem(Marker marker) {
        switch (displayMode) {
            case DISPLAY_MODE_KM_MARKERS:
                // Only markers of the current mode are visible, so a tapped marker's snippet
                // indexes this list.
                return eKMMarkers.get(getPosition(marker));
            case DISPLAY_MODE_CUSTOM_MARKERS:
            default:
                return eMarkers.get(getPosition(marker));
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    public Uri getItemUri() {
        return uri;
    }

    /**
     * Returns null when there are no user markers, since there are no points to bound.
     */
    public LatLngBounds getLatLngBounds() {
        if (eMarkers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (EMarker eMarker : eMarkers) {
                builder.include(eMarker.getPosition());
            }
            return builder.build();
        }

        return null;
    }

    public void swapGoogleMap(GoogleMap googleMap) {
        // Passing the same instance keeps all state unchanged.
        if (this.googleMap != googleMap) {
            this.googleMap = googleMap;

            eMarkers.clear();
            polylines.clear();
        }
    }

    public void swapCursor(Cursor cursor) {
        if (!ignoreCursorUpdate) {
            this.cursor = cursor;

            // Clearing the map also removes km markers from it, but eKMMarkers is not cleared
            // here; loadFromCursor rebuilds it from index 0, which removes the stale entries.
            clearMap();
            eMarkers.clear();
            polylines.clear();

            if (this.cursor != null) {
                loadFromCursor();
            }
        }
        // Reset outside the if, so a skipped swap ignores only that one update.
        ignoreCursorUpdate = false;
    }

    private void loadFromCursor() {
        cursor.moveToFirst();
        routeId = RouteUtils.getId(cursor);
        // Only the first row is read; the route id and item uri come from it.
        uri = DrawRouteContentProvider.getItemUri(DrawRouteContentProvider.PATH_ROUTE, RouteUtils.getId(cursor));

        String[] locationArray = new String[]{};
        String[] elevationArray = new String[]{};

        // If reading or splitting fails, both arrays stay empty and no markers are restored from
        // this row.
        try {
            locationArray = StringUtils.split(cursor.getString(cursor.getColumnIndex(TableRoute.COLUMN_MARKERS)), '|');
            elevationArray = StringUtils.split(cursor.getString(cursor.getColumnIndex(TableRoute.COLUMN_ELEVATIONS)), '|');
        } catch (Exception e) {
            e.printStackTrace();
        }

        //restore custom markers
        for (int i = 0; i < locationArray.length; i++) {
            // Each entry is "lat,lng", matching the format written by writeToDatabase.
            String[] latLng = StringUtils.split(locationArray[i], ',');

            restoreEMarker(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));

            // Elevations are used only when their count matches the marker count; otherwise every
            // marker gets 0.
            if (elevationArray.length == locationArray.length) {
                eMarkers.get(i).setElevation(Float.parseFloat(elevationArray[i]));
            } else {
                eMarkers.get(i).setElevation(0);
            }
        }

        // restore KM markers from index 0
        generateKMEMarkers(0);
    }

    private void restoreEMarker(LatLng latLng) {
        EMarker eMarker = new EMarker(googleMap, latLng, !isEMarkersLocked);
        // The snippet is set before the add, so it equals the index the marker will take.
        eMarker.setSnippet(Integer.toString(eMarkers.size()));
        eMarker.setVisible(displayMode == DISPLAY_MODE_CUSTOM_MARKERS);
        eMarkers.add(eMarker);

        // Only the new last marker needs its distance and its one joining polyline.
        updateDistance(eMarkers.size() - 1);
        joinMarker(eMarkers.size() - 1);
    }

    public void addMarker(LatLng latLng) {
        restoreEMarker(latLng);
        // size-2 is the previous last marker, so only the new final segment is filled in; for the
        // first marker this is -1, which generateKMEMarkers clamps to 0.
        generateKMEMarkers(eMarkers.size() - 2);

        writeToDatabase();
    }

    public void updateEMarker(Marker marker) {
        int position = Integer.parseInt(marker.getSnippet());

        // The stored Marker is replaced by the dragged one before its distance is recomputed.
        eMarkers.get(position).setMarker(marker);

        updateDistance(position);
        // Every polyline is redrawn.
        joinMarker(0);
        // The segment ending at the dragged marker also changes, so regeneration starts one index
        // earlier.
        generateKMEMarkers(position - 1);

        writeToDatabase();
    }

    public void removeEMarker(Marker marker) {
        int position = getPosition(marker);

        // remove this marker
        eMarkers.get(position).remove();
        // After removal the old next marker sits at position, so the steps below start there.
        eMarkers.remove(position);

        // update distances, polylines and km markers
        updateDistance(position);
        // This removes the polyline that ended at the removed marker and joins its neighbours.
        joinMarker(position);
        generateKMEMarkers(position - 1);

        // Indices after the removed one shifted down, so snippets are renumbered to keep
        // getPosition valid.
        for (int i = 0; i < eMarkers.size(); i++) {
            eMarkers.get(i).setSnippet(Integer.toString(i));
        }

        writeToDatabase();
    }

    public void addEKMMarker(LatLng latLng, float distance) {
        // Distance markers are never draggable, whatever the lock state.
        EMarker eMarker = new EMarker(googleMap, latLng, false);
        eMarker.setDistance(distance);

        // Blue marks the zero-distance start marker, green every other one.
        iconFactory.setBackgroundColor((distance == 0) ? EMarkerIconFactory.COLOR_BLUE : EMarkerIconFactory.COLOR_GREEN);
        iconFactory.setDistance(distance);
        eMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.create()));

        // The snippet indexes eKMMarkers, matching how getItem(Marker) reads it in km mode.
        eMarker.setSnippet(Integer.toString(eKMMarkers.size()));
        eMarker.setVisible(displayMode == DISPLAY_MODE_KM_MARKERS);
        eKMMarkers.add(eMarker);
    }

    /**
     * Regenerates distance markers for segments from user marker position onward; earlier ones are
     * kept.
     */
    public void generateKMEMarkers(int position) {
        //position should not less than 0
        if (position < 0) {
            position = 0;
        }

        // remove km marker if km marker distance not less than origin marker distance
        if (eKMMarkers.size() > 0) {
            // with no user markers left every km marker is removed
            float startDistance = eMarkers.size() > position ? eMarkers.get(position).getDistance() : 0;

            int removePosition = -1;
            for (int i = 0; i < eKMMarkers.size() && removePosition == -1; i++) {
                if (eKMMarkers.get(i).getDistance() >= startDistance) {
                    removePosition = i;
                }
            }

            if (removePosition != -1) {
                // Because distances ascend, everything from the first match to the end is removed.
                while (eKMMarkers.size() > removePosition) {
                    eKMMarkers.get(removePosition).remove();
                    eKMMarkers.remove(removePosition);
                }
            }
        }

        if (eMarkers.size() != 0) {
            int userMarkerLength = eMarkers.size();
            float totalDistance = eMarkers.get(userMarkerLength - 1).getDistance();

            // Interval grows with the total: 42 km gives 1000 m and 250 km gives 10000 m, while
            // under 1000 m no intermediate markers are made.
            int interval; // metre

            if (totalDistance < 1000) {
                interval = 0;
            } else if (totalDistance < 100000) {
                interval = 1000;
            } else if (totalDistance < 500000) {
                interval = 10000;
            } else if (totalDistance < 10000000){
                interval = 100000;
            } else {
                interval = 1000000;
            }

            // Only a rebuild from the start adds the zero-distance marker; otherwise the kept one
            // is reused.
            if (position == 0) {
                addEKMMarker(eMarkers.get(0).getPosition(), 0);
            }

            if (interval != 0 && totalDistance > interval) {
                // Each segment from position onward is walked; the last user marker has no next
                // segment.
                for (int i = position; i < userMarkerLength - 1; i++) {
                    EMarker thisMarker = eMarkers.get(i);
                    EMarker nextMarker = eMarkers.get(i + 1);

                    LatLng startPoint = thisMarker.getPosition();
                    float startDistance = thisMarker.getDistance();
                    LatLng endPoint = nextMarker.getPosition();
                    float endDistance = nextMarker.getDistance();

                    // Only interval boundaries between the two cumulative distances are counted,
                    // floored to whole intervals; e.g. start 2300 m, end 5700 m, interval 1000
                    // gives 5000-2000=3000, so markers at 3000, 4000 and 5000 m.
                    while (Math.floor(endDistance / interval) * interval - Math.floor(startDistance / interval) * interval >= interval) {
                        int targetDistance = (int) (Math.floor(startDistance / interval) * interval + interval);
                        // Fraction along the segment, e.g. 2300 to 5700 with target 3000 gives
                        // 700/3400, about 0.206, applied linearly to latitude and longitude.
                        double offset = (targetDistance - startDistance) / (endDistance - startDistance);

                        LatLng targetPoint = new LatLng(
                                startPoint.latitude + (endPoint.latitude - startPoint.latitude) * offset,
                                startPoint.longitude + (endPoint.longitude - startPoint.longitude) * offset
                        );

                        addEKMMarker(targetPoint, targetDistance);

                        // Moving the start to the placed marker lets the loop find the next
                        // boundary and stop once none is left.
                        startDistance = targetDistance;
                        startPoint = targetPoint;
                    }
                }
            }

            // add last Marker
            EMarker lastUserMarker = eMarkers.get(userMarkerLength - 1);
            EMarker lastKMMarker = eKMMarkers.get(eKMMarkers.size() - 1);
            if (lastUserMarker.getPosition() != lastKMMarker.getPosition()) {
                addEKMMarker(lastUserMarker.getPosition(), lastUserMarker.getDistance());
            }

        }
    }

    public void removeAllEMarkers() {
        // Clearing the map removes the drawn objects; the lists are emptied after, and the empty
        // route is saved.
        clearMap();
        eMarkers.clear();
        eKMMarkers.clear();
        polylines.clear();

        writeToDatabase();
    }

    public boolean isEMarkersLocked() {
        return isEMarkersLocked;
    }

    public void setIsEMarkersLocked(boolean isEMarkersLocked) {
        // Applies to existing markers; new markers read the flag when restoreEMarker creates them.
        this.isEMarkersLocked = isEMarkersLocked;
        for (int i = 0; i < eMarkers.size(); i++) {
            eMarkers.get(i).setDraggable(!this.isEMarkersLocked);
        }
    }

    public void toggleEMarkersLocked() {
        setIsEMarkersLocked(!this.isEMarkersLocked);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            boolean eMarkersVisibility;
            boolean eKMMarkersVisibility;
            boolean lockMode;

            // Any value other than km mode takes the custom branch. Entering km mode locks markers
            // and leaving it unlocks them, so an earlier lock choice is lost.
            switch (this.displayMode) {
                case DISPLAY_MODE_KM_MARKERS:
                    eMarkersVisibility = false;
                    eKMMarkersVisibility = true;
                    lockMode = true;
                    break;
                case DISPLAY_MODE_CUSTOM_MARKERS:
                default:
                    eMarkersVisibility = true;
                    eKMMarkersVisibility = false;
                    lockMode = false;
                    break;
            }

            setIsEMarkersLocked(lockMode);

            if (eMarkers.size() > 0) {
                for (int i = 0; i < eMarkers.size(); i++) {
                    eMarkers.get(i).setVisible(eMarkersVisibility);
                }
            }

            if (eKMMarkers.size() > 0) {
                for (int i = 0; i < eKMMarkers.size(); i++) {
                    eKMMarkers.get(i).setVisible(eKMMarkersVisibility);
                }
            }
        }
    }

    /**
     * Clears the map; a pegman on it is put back as it stood.
     */
    private void clearMap() {
        // GoogleMap.clear removes every marker and polyline on the map, the pegman's included.
        googleMap.clear();
        if (pegman != null) {
            // A fresh Pegman is built from the old one's position and point of view, because its
            // drawing was removed.
            pegman = new Pegman(googleMap, pegman.getPosition(), pegman.getHeading(), pegman.getPitch());
        }
    }

    public Pegman getPegman() {
        return pegman;
    }

    public void updatePegman(LatLng latLng, double heading, double pitch) {
        // The first call creates the pegman; later calls move and turn it.
        if (pegman == null) {
            pegman = new Pegman(googleMap, latLng, heading, pitch);
        } else {
            pegman.setPosition(latLng);
            pegman.setHeading(heading);
            pegman.setPitch(pitch);
        }
    }

    public void updatePegmanPosition(LatLng latLng) {
        // Does nothing until updatePegman has created a pegman.
        if (pegman != null) {
            pegman.setPosition(latLng);
        }
    }

    public void updatePegmanPov(double heading, double pitch) {
        if (pegman != null) {
            pegman.setHeading(heading);
            pegman.setPitch(pitch);
        }
    }

    public void disablePegman() {
        if (pegman != null) {
            pegman.remove();
            pegman = null;
        }
    }

    /**
     * Distances are cumulative and built from the previous marker's value, so position must not be
     * past the first changed marker.
     */
    public void updateDistance(int position) {
        for (int i = position; eMarkers.size() > i; i++) {
            EMarker eMarker = eMarkers.get(i);
            if (i != 0) {
                float[] distance = new float[1];
                EMarker previousMarker = eMarkers.get(i - 1);
                // distanceBetween writes the distance in metres into distance[0]; e.g. a previous
                // total of 1200 and a 350 m segment give 1550.
                Location.distanceBetween(
                        previousMarker.getPosition().latitude,
                        previousMarker.getPosition().longitude,
                        eMarker.getPosition().latitude,
                        eMarker.getPosition().longitude,
                        distance
                );

                eMarker.setDistance(previousMarker.getDistance() + distance[0]);
            } else {
                eMarker.setDistance(0);
            }

            // iconFactory is shared, so colour and distance are set right before each create call.
            iconFactory.setBackgroundColor((i == 0) ? EMarkerIconFactory.COLOR_BLUE : EMarkerIconFactory.COLOR_GREEN);
            iconFactory.setDistance(eMarker.getDistance());
            eMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.create()));
        }
    }

    public void joinMarker(int position) {
        if (position < 0) {
            position = 0;
        }

        // remove polylines ending at position onward; polyline i-1 ends at marker i
        for (int i = Math.max(position - 1, 0); polylines.size() > i; ) {
            Polyline polyline = polylines.get(i);
            polyline.remove();
            polylines.remove(i);
        }

        // add new polylines
        if (eMarkers.size() > 1) {
            // Adds the segments ending at position onward; index 0 has no segment before it.
            for (int i = position; i < eMarkers.size(); i++) {
                if (i != 0) {
                    PolylineOptions polylineOptions = new PolylineOptions()
                            .add(eMarkers.get(i - 1).getPosition())
                            .add(eMarkers.get(i).getPosition());
                    Polyline polyline = googleMap.addPolyline(polylineOptions);
                    polyline.setColor(POLYLINE_COLOR);
                    polyline.setWidth(POLYLINE_WIDTH);
                    polylines.add(polyline);
                }
            }
        }
    }

    public void writeToDatabase() {
        String[] locationArray = new String[eMarkers.size()];
        String[] elevationArray = new String[eMarkers.size()];
        RouteUtils.ContentValuesBuilder builder = new RouteUtils.ContentValuesBuilder();
        for (int i = 0; i < eMarkers.size(); i++) {
            EMarker eMarker = eMarkers.get(i);
            // Locale.ENGLISH keeps a dot decimal separator, so the comma split and
            // Double.parseDouble in loadFromCursor read these values back; %f keeps six decimals.
            locationArray[i] = String.format(Locale.ENGLISH, "%f,%f", eMarker.getPosition().latitude, eMarker.getPosition().longitude);
            elevationArray[i] = Float.toString(eMarker.getElevation());
        }
        builder.putMarkers(StringUtils.join(locationArray, '|'));
        builder.putElevations(StringUtils.join(elevationArray, '|'));
        // The creation time is rewritten on every save.
        builder.putCreationUnixTime(TimeUtils.currentUnixTime());

        // Set before the update, so the swapCursor call that follows keeps the in-memory markers
        // instead of rebuilding them from the new row.
        ignoreCursorUpdate = true;
        rootView.getContext().getContentResolver().update(
                uri,
                builder.create(),
                null,
                null
        );
    }
}
