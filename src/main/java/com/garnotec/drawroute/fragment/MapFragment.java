/*
 * Shows the current route on a Google map and turns map gestures into edits on a
 * GoogleMapsCursorAdapter, which holds the route cursor, its markers and the pegman. A cursor
 * loader reads the routes with the most recently visited first and hands each result to the
 * adapter; the camera is fitted to the route only when the top route's id changes. Map clicks add
 * markers unless the markers are locked, marker clicks open a dialog for distance, street view and
 * removal, and drag ends update a marker or the pegman. updateLock copies the adapter's lock flag
 * and attaches or detaches the map click listener, so it runs after each lock or mode change. Most
 * public methods forward to the adapter or the map, so they need initViews to have run first.
 */
package com.garnotec.drawroute.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.IntegerRes;
import com.garnotec.drawroute.R;
import com.garnotec.drawroute.activity.StreetViewActivity;
import com.garnotec.drawroute.activity.StreetViewActivity_;
import com.garnotec.drawroute.egooglemaps.adapter.GoogleMapsCursorAdapter;
import com.garnotec.drawroute.egooglemaps.marker.EMarker;
import com.garnotec.drawroute.egooglemaps.marker.Pegman;
import com.garnotec.drawroute.provider.DrawRouteContentProvider;
import com.garnotec.drawroute.provider.table.TableRoute;
import com.garnotec.drawroute.provider.utils.RouteUtils;

import hk.garbenia.android.dialog.AlertDialogFragment;
import hk.garbenia.android.tools.GPSTracker;

@EFragment(R.layout.fragment_map)
public class MapFragment
  extends Fragment
  implements LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.InfoWindowAdapter
{
  /**
   * Optional receiver of map-ready and pegman-moved events; each call site checks it for null.
   */
  private MapFragmentEventListener listener;
  @FragmentById
  SupportMapFragment supportMapFragment;
  public static final String TAG_DIALOG_MARKER_MENU = "DialogMarkerMenu";
  public static final String TAG_DIALOG_CHANGE_DISPLAY_MODE = "ChangeDisplayMode";
  /**
   * Maximum marker count that onMapClick lets the adapter hold, read from an integer resource.
   */
  @IntegerRes(R.integer.route_markers_limit)
  int routeMarkersLimit;
  /**
   * Set when fitting the camera threw after a new route was loaded, so onCameraChange fits it
   * again.
   */
  private boolean cameraUpdatePending;
  private GoogleMapsCursorAdapter adapter;
  private GoogleMap googleMap;
  /**
   * Compared with adapter.getType(marker) in onMarkerDragEnd to tell a route marker from the
   * pegman.
   */
  public static final int MARKER_TYPE_EMARKER = 1;
  public static final int MARKER_TYPE_PEGMAN = 2;
  
  @AfterInject
  void init()
  {
    // isLocked starts false, so the adapter built in the first initViews call begins unlocked.
    this.cameraUpdatePending = false;
    this.isLocked = false;
  }
  
  @AfterViews
  void initViews()
  {
    // The retained instance keeps its adapter across configuration changes, so later initViews
    // calls reuse it and only move it to the new map.
    setRetainInstance(true);
    
    // A recreated view brings a new GoogleMap, so every listener below has to be attached again to
    // this instance.
    // The map fragment sits in this fragment's layout, so it is held by the child fragment manager.
    this.supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.supportMapFragment);
    this.googleMap = this.supportMapFragment.getMap();
    // The first call builds the adapter with no cursor and lets the loader fill it; later calls
    // keep the adapter's cursor and markers and rebind them to the new GoogleMap.
    if (this.adapter == null) {
      this.adapter = new GoogleMapsCursorAdapter(getView(), this.googleMap, null);
      this.adapter.setIsEMarkersLocked(this.isLocked);
    } else {
      this.adapter.swapGoogleMap(this.googleMap);
    }
    this.googleMap.setOnCameraChangeListener(this);
    this.googleMap.setOnMapClickListener(this);
    this.googleMap.setOnMarkerClickListener(this);
    this.googleMap.setOnMarkerDragListener(this);
    this.googleMap.setOnMyLocationButtonClickListener(this);
    this.googleMap.setInfoWindowAdapter(this);
    this.googleMap.setMyLocationEnabled(true);
    // Loader id 2 on the activity's loader manager; RouteListFragment uses id 1 on the same
    // manager, so the ids must differ. initLoader reconnects to an existing loader instead of
    // starting a new query.
    getActivity().getSupportLoaderManager().initLoader(2, null, this);
    // Applies the adapter's lock state to the lock icon and the map click listener now that both
    // exist.
    updateLock();
  }
  
  /**
   * Same query as the route list: all route rows sorted by last visit time, newest first, so row 0
   * is the route picked most recently.
   */
  public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    return new CursorLoader(getActivity(), 
        DrawRouteContentProvider.CONTENT_URI_ROUTE, null, 
        null, null, 
        String.format("`%s` DESC", TableRoute.COLUMN_LAST_VISIT_UNIX_TIME));
  }
  
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
  {
    cursor.moveToFirst();
    int id = RouteUtils.getId(cursor);
    if (cursor.getCount() != 0) {
      // Only a change of the top route refits the camera: picking route 5 while route 3 is shown
      // swaps the cursor and fits the bounds, while an edit to route 3 only swaps the cursor and
      // leaves the camera where the user put it.
      if (id != this.adapter.getRouteId())
      {
        this.adapter.swapCursor(cursor);
        try {
          // moveCamera with LatLngBounds throws IllegalStateException while the map has no size
          // yet, which the catch below turns into a pending update.
          updateCameraToShowWholeRoute(false);
        } catch (Exception ex) {
          // The map may not be laid out yet; retry on the next camera change
          this.cameraUpdatePending = true;
        }
      } else {
        adapter.swapCursor(cursor);
      }
    }
  }
  
  public void onLoaderReset(Loader<Cursor> loader)
  {
    // The loader is about to close its cursor, so the adapter must stop using it.
    this.adapter.swapCursor(null);
  }
  
  /**
   * Acts once per attached map: it fits the camera, refreshes distances and km markers, tells the
   * listener the map is ready and then removes itself, so later camera moves by the user do not
   * refit the view.
   */
  public void onCameraChange(CameraPosition cameraPosition)
  {
    updateCameraToShowWholeRoute(false);

    if (this.cameraUpdatePending) {
      updateCameraToShowWholeRoute(false);
    }
    this.adapter.updateDistance(0);
    this.adapter.generateKMEMarkers(0);
    
    if (this.listener != null) {
      this.listener.onMapLoadFinished();
    }
    this.googleMap.setOnCameraChangeListener(null);
  }
  
  public void onMapClick(LatLng latLng)
  {
    // With a limit of 50, the click that finds 49 markers still adds one; the next click finds 50
    // and only shows the toast.
    int markersCount = this.adapter.getCount();
    if (markersCount >= this.routeMarkersLimit)
    {
      Toast.makeText(getActivity(), R.string.message_route_markers_limit_reached, Toast.LENGTH_SHORT).show();
    }
    else
    {
      this.adapter.addMarker(latLng);
    }
  }
  
  public boolean onMarkerClick(final Marker marker)
  {
    // The dialog title is the marker's distance shown in km, e.g. 1234 becomes 1.234 and is
    // printed as "1.2 km".
    EMarker eMarker = this.adapter.getItem(marker);
    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity())
    .setTitle(String.format("%.1f km", eMarker.getDistance() / 1000.0F))
    .setCancelable(true)
    .setPositiveButton(R.string.action_street_view, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // StreetViewActivity_ is the subclass generated by AndroidAnnotations and is the one that
        // must be started; it gets the marker position and the current display mode.
        Intent intent = new Intent(MapFragment.this.getActivity(), StreetViewActivity_.class);
        intent.putExtra(StreetViewActivity.EXTRA_POSITION, marker.getPosition());
        intent.putExtra(StreetViewActivity.EXTRA_DISPLAY_MODE, MapFragment.this.adapter.getDisplayMode());
        MapFragment.this.getActivity().startActivity(intent);
      }
    }).setNegativeButton(android.R.string.cancel, null);
    // Removal is offered only in custom-marker mode; km mode shows just the distance and the street
    // view option.
    if (this.adapter.getDisplayMode() == GoogleMapsCursorAdapter.DISPLAY_MODE_CUSTOM_MARKERS)
    {
      String[] menu = { getString(R.string.action_remove_marker) };
      builder.setItems(menu, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          switch (which)
          {
          default: 
            break;
          case 0: 
            // Index 0 is the only menu item, the removal entry.
            MapFragment.this.adapter.removeEMarker(marker);
          }
        }
      });
    }
    builder.show(getActivity().getSupportFragmentManager(), TAG_DIALOG_MARKER_MENU);
    
    // Returning true consumes the click, so the map neither opens its own info window nor centres
    // on the marker.
    return true;
  }
  
  public void onMarkerDragStart(Marker marker) {}
  
  public void onMarkerDrag(Marker marker) {}
  
  public void onMarkerDragEnd(Marker marker)
  {
    // Other marker types are ignored.
    switch (this.adapter.getType(marker))
    {
    case MARKER_TYPE_EMARKER: 
      // The adapter reads the dropped marker's new position into its route marker.
      this.adapter.updateEMarker(marker);
      break;
    case MARKER_TYPE_PEGMAN: 
      // The adapter's pegman position is updated before the listener is told, so a listener
      // reading getPegman sees the new place.
      this.adapter.updatePegmanPosition(marker.getPosition());
      if (this.listener != null) {
        this.listener.onPegmanMoved(marker.getPosition());
      }
      break;
    }
  }
  
  public boolean onMyLocationButtonClick()
  {
    // Returning false lets the map run its default action of moving to the user's location.
    return false;
  }
  
  public View getInfoWindow(Marker marker)
  {
    // A non-null view here replaces the whole info window, so getInfoContents is never asked.
    return getActivity().getLayoutInflater().inflate(R.layout.layout_no_info_window, null);
  }
  
  public View getInfoContents(Marker marker)
  {
    return null;
  }
  
  public void moveCamera(LatLngBounds bounds)
  {
    // 70 is the padding in pixels kept between the route bounds and the map edges.
    this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
  }
  
  public void moveCamera(LatLng latLng, float zoomLevel)
  {
    this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
  }
  
  public void moveCamera(LatLng latLng)
  {
    this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
  }
  
  public void animateCamera(LatLngBounds bounds)
  {
    this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
  }
  
  public void animateCamera(LatLng latLng, float zoomLevel)
  {
    this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
  }
  
  public void animateCamera(LatLng latLng)
  {
    this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
  }
  
  /**
   * Prefers the route bounds; when the adapter gives none it centres on the GPS position at zoom
   * 17, and when that is null too the camera stays where it is.
   */
  public void updateCameraToShowWholeRoute(boolean animated)
  {
    LatLngBounds bounds = adapter.getLatLngBounds();
    LatLng currentLocation = GPSTracker.getInstance().getLatLng();
    if (bounds != null)
    {
      if (animated) {
        animateCamera(bounds);
      } else {
        moveCamera(bounds);
      }
    }
    else if (currentLocation != null)
    {
      if (animated) {
        animateCamera(currentLocation, 17.0F);
      } else {
        moveCamera(currentLocation, 17.0F);
      }
    }
  }
  
  public void setListener(MapFragmentEventListener listener)
  {
    this.listener = listener;
  }
  
  public String getRouteName()
  {
    return this.adapter.getRouteName();
  }
  
  public String getShareCode()
  {
    return this.adapter.getShareCode();
  }
  
  public Cursor getCursor()
  {
    return this.adapter.getCursor();
  }
  
  public Uri getItemUri()
  {
    return this.adapter.getItemUri();
  }
  
  public int getCount()
  {
    return this.adapter.getCount();
  }
  
  public void removeAllMarkers()
  {
    this.adapter.removeAllEMarkers();
  }
  
  /**
   * Called from outside to set the lock; updateLock then syncs the icon and the click listener.
   */
  public void setIsEMarkersLocked(boolean isLock)
  {
    this.adapter.setIsEMarkersLocked(isLock);
    updateLock();
  }
  
  @ViewById
  ImageView imageViewLock;
  /**
   * Mirror of the adapter's lock flag, refreshed by updateLock and used when the adapter is first
   * built.
   */
  private boolean isLocked;
  
  @Click(R.id.imageViewLock)
  public void toggleEMarkersLocked()
  {
    // Toasts below read the flag after the toggle, so they describe the new state.
    this.adapter.toggleEMarkersLocked();
    updateLock();
    
    if (this.adapter.isEMarkersLocked()) {
      Toast.makeText(getActivity(), R.string.message_lock_emarkers, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(getActivity(), R.string.message_unlock_emarkers, Toast.LENGTH_SHORT).show();
    }
  }
  
  public void setDisplayMode(int displayMode)
  {
    switch (displayMode)
    {
    // Any value other than km mode falls back to custom markers, so an out-of-range choice still
    // leaves a valid mode.
    default: 
      this.adapter.setDisplayMode(GoogleMapsCursorAdapter.DISPLAY_MODE_CUSTOM_MARKERS);
      // Custom-marker mode is the only one with a visible lock button.
      setIsLockButtonVisible(true);
      updateLock();
      
      break;
    case GoogleMapsCursorAdapter.DISPLAY_MODE_KM_MARKERS: 
      this.adapter.setDisplayMode(GoogleMapsCursorAdapter.DISPLAY_MODE_KM_MARKERS);
      // The lock button is hidden in km mode, but updateLock still applies the adapter's lock state
      // to map clicks.
      setIsLockButtonVisible(false);
      updateLock();
      
      break;
    }
  }
  
  @ViewById
  ImageView imageViewDisplayMode;
  
  @Click(R.id.imageViewDisplayMode)
  public void changeDisplayMode()
  {
    // The picked index is passed straight to setDisplayMode, so the order of the display_modes
    // array has to match the adapter's mode constants; the toasts below assume 0 is custom markers
    // and 1 is km markers.
    new AlertDialogFragment.Builder(getActivity())
    .setTitle(R.string.action_display_modes)
    .setCancelable(true)
    .setItems(R.array.display_modes, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        MapFragment.this.setDisplayMode(which);
        switch (which)
        {
          
        case 0: 
          Toast.makeText(MapFragment.this.getActivity(), R.string.message_changed_to_custom_marker_display_mode, Toast.LENGTH_SHORT).show();
          
          break;
        case 1: 
          Toast.makeText(MapFragment.this.getActivity(), R.string.message_changed_to_km_display_mode, Toast.LENGTH_SHORT).show();
        }
        

      }
    })
    .setNegativeButton(android.R.string.cancel, null).show(getActivity().getSupportFragmentManager(), TAG_DIALOG_CHANGE_DISPLAY_MODE);
  }
  
  public Pegman getPegman()
  {
    return this.adapter.getPegman();
  }
  
  /**
   * Sets position and view direction in one call; the two methods below each set one part.
   */
  public void updatePegman(LatLng position, double heading, double pitch)
  {
    this.adapter.updatePegman(position, heading, pitch);
  }
  
  public void updatePegmanPosition(LatLng position)
  {
    this.adapter.updatePegmanPosition(position);
  }
  
  public void updatePegmanPov(double heading, double pitch)
  {
    this.adapter.updatePegmanPov(heading, pitch);
  }
  
  public void disablePegman()
  {
    this.adapter.disablePegman();
  }
  
  /**
   * Attaches the click listener whatever the lock state is; only updateLock takes the lock into
   * account.
   */
  public void enableMapClickEvent()
  {
    this.googleMap.setOnMapClickListener(this);
  }
  
  public void disableMapClickEvent()
  {
    this.googleMap.setOnMapClickListener(null);
  }
  
  public void enableMarkerClickEvent()
  {
    this.googleMap.setOnMarkerClickListener(this);
  }
  
  public void disableMarkerClickEvent()
  {
    this.googleMap.setOnMarkerClickListener(null);
  }
  
  public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom)
  {
    this.googleMap.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
  }
  
  /**
   * Map clicks are ignored while the markers are locked, because the listener is removed;
   * unlocking puts this fragment back as the listener.
   */
  private void updateLock()
  {
    this.isLocked = this.adapter.isEMarkersLocked();
    
    if (this.isLocked)
    {
      this.imageViewLock.setImageResource(R.drawable.ic_action_secure);
      this.googleMap.setOnMapClickListener(null);
    }
    else
    {
      this.imageViewLock.setImageResource(R.drawable.ic_action_not_secure);
      this.googleMap.setOnMapClickListener(this);
    }
  }
  
  /**
   * INVISIBLE keeps the button's space in the layout, so the views around it do not move.
   */
  public void setIsLockButtonVisible(boolean isVisible)
  {
    if (isVisible) {
      this.imageViewLock.setVisibility(View.VISIBLE);
    } else {
      this.imageViewLock.setVisibility(View.INVISIBLE);
    }
  }
  
  public void setIsChangeDisplayModeButtonVisible(boolean isVisible)
  {
    if (isVisible) {
      this.imageViewDisplayMode.setVisibility(View.VISIBLE);
    } else {
      this.imageViewDisplayMode.setVisibility(View.INVISIBLE);
    }
  }
  
  /**
   * Implemented by the host to learn when the first camera change has been handled and where the
   * pegman was dropped.
   */
  public interface MapFragmentEventListener
  {
    void onMapLoadFinished();
    
    void onPegmanMoved(LatLng latLng);
  }
}
