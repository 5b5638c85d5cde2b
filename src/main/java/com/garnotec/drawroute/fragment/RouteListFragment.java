/*
 * Lists all routes with the most recently visited first and writes user actions on routes to the
 * content provider. Picking a row only rewrites its last-visit time; the reloaded cursor then has
 * that route on top, and onLoadFinished reports a changed top route to the listener. An empty
 * result makes it insert a default route, and the remove button is hidden while only one route
 * remains. Create, import, export and delete write straight to the ContentResolver, not to the
 * adapter.
 */
package com.garnotec.drawroute.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.garnotec.drawroute.R;
import com.garnotec.drawroute.provider.DrawRouteContentProvider;
import com.garnotec.drawroute.provider.table.TableRoute;
import com.garnotec.drawroute.provider.utils.RouteUtils;

import hk.garbenia.android.dialog.AlertDialogFragment;
import hk.garbenia.android.utils.TimeUtils;

@EFragment(R.layout.fragment_route_list)
public class RouteListFragment
    extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    /**
     * Optional receiver of route-change events; it is checked for null before use.
     */
    private RouteListFragmentFragmentEventListener listener;
    @ViewById
    ListView listViewRoute;
    private CursorAdapter adapter;
    /**
     * FROM_COLUMNS and TO_VIEWS pair up by index: the route name column is shown in
     * textViewRouteName.
     */
    private static String[] FROM_COLUMNS = { TableRoute.COLUMN_ROUTE_NAME };
    
    private static int[] TO_VIEWS = { 
        R.id.textViewRouteName };
    public static final String TAG_DIALOG_REMOVE_ROUTE = "DialogRemoveRoute";
    /**
     * Id of the top route at the last load; it starts at 0, so the first load notifies unless the
     * top route's id is 0.
     */
    private int previousRouteId;

    @AfterInject
    void init() {
        this.previousRouteId = 0;
    }

    @AfterViews
    void initViews()
    {
      // Keeps the fragment and its fields, including previousRouteId, across configuration
      // changes.
      setRetainInstance(true);
      adapter = new SimpleCursorAdapter(getActivity(), 
          R.layout.listitem_route, null, 
          FROM_COLUMNS, TO_VIEWS, 0) {
        public void bindView(View view, Context context, Cursor cursor) {
          super.bindView(view, context, cursor);
          // The route id and name are stored as tags so the single shared onClick knows which
          // row's remove button was pressed.
          View imageViewRemove = view.findViewById(R.id.imageViewRemoveRoute);
          imageViewRemove.setTag(R.id.route_id, RouteUtils.getId(cursor));
          imageViewRemove.setTag(R.id.route_name, RouteUtils.getRouteName(cursor));
          imageViewRemove.setOnClickListener(RouteListFragment.this);
          // The last remaining route cannot be removed
          imageViewRemove.setVisibility(cursor.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        }
      };
      listViewRoute.setAdapter(adapter);
      // Loader id 1; MapFragment uses id 2 on the same activity loader manager.
      getActivity().getSupportLoaderManager().initLoader(1, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
      return new CursorLoader(getActivity(), 
          DrawRouteContentProvider.CONTENT_URI_ROUTE, null, 
          null, null, 
          String.format("`%s` DESC", TableRoute.COLUMN_LAST_VISIT_UNIX_TIME));
    }
    
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
      // Row 0 is the current route because the query sorts by last visit time, newest first.
      cursor.moveToFirst();
      if (cursor.getCount() == 0)
      {
        // The cursor is not given to the adapter here; the list is filled by a later load that
        // sees the inserted row.
        createRoute("My Route");
      }
      else
      {
        adapter.swapCursor(cursor);
        int id = RouteUtils.getId(cursor);
        // Only a new top route is reported: an edit that keeps route 4 on top fires nothing, while
        // picking route 7 puts it on top and fires once.
        if ((listener != null) && (id != previousRouteId)) {
          listener.onRouteSelectionChanged(RouteUtils.getId(adapter.getCursor()), RouteUtils.getRouteName(adapter.getCursor()));
        }
        previousRouteId = id;
      }
    }
    
    public void onLoaderReset(Loader<Cursor> loader)
    {
      adapter.swapCursor(null);
    }
    
    public Cursor getCursor() {
      return adapter.getCursor();
    }
    
    public void setListener(RouteListFragmentFragmentEventListener listener) {
      this.listener = listener;
    }
    
    /**
     * Changes only the last-visit time; the reordered result reaches the list and the listener
     * through onLoadFinished.
     */
    @ItemClick(R.id.listViewRoute)
    public void selectRoute(int position) {
      Uri itemUri = DrawRouteContentProvider.getItemUri(DrawRouteContentProvider.PATH_ROUTE, RouteUtils.getId((Cursor) adapter.getItem(position)));
      RouteUtils.ContentValuesBuilder builder = new RouteUtils.ContentValuesBuilder();
      builder.putLastVisitUnixTime(TimeUtils.currentUnixTime());
      getActivity().getContentResolver().update(itemUri, builder.create(), null, null);
    }
    
    public void onClick(View view) {
      switch (view.getId())
      {
      case R.id.imageViewRemoveRoute: 
        // Tags were set in bindView for this row.
        final int id = (Integer) view.getTag(R.id.route_id);
        String routeName = (String) view.getTag(R.id.route_name);
        new AlertDialogFragment.Builder(getActivity())
        .setTitle(R.string.title_remove_route)
        .setCancelable(true)
        .setMessage(R.string.message_remove_route, routeName)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            Uri uri = DrawRouteContentProvider.getItemUri(DrawRouteContentProvider.PATH_ROUTE, id);
            RouteListFragment.this.getActivity().getContentResolver().delete(uri, null, null);
          }
        })
        .setNegativeButton(android.R.string.no, null).show(getActivity().getSupportFragmentManager(), TAG_DIALOG_REMOVE_ROUTE);
      }
    }
    
    /**
     * A new route starts with an empty share code, markers and elevations, a height update time of
     * 0, and its creation, update and visit times set to now, so it lands at the top of the list.
     */
    public void createRoute(String routeName) {
      RouteUtils.ContentValuesBuilder builder = new RouteUtils.ContentValuesBuilder();
      builder.putShareCode("");
      builder.putRouteName(routeName);
      builder.putMarkers("");
      builder.putElevations("");
      builder.putCreationUnixTime(TimeUtils.currentUnixTime());
      builder.putLastUpdateUnixTime(TimeUtils.currentUnixTime());
      builder.putLastVisitUnixTime(TimeUtils.currentUnixTime());
      builder.putLastHeightUpdateUnixTime(0);
      builder.putIsLocked(false);
      builder.putIsImportedFromWeb(false);
      builder.putIsDeleted(false);
      getActivity().getContentResolver().insert(DrawRouteContentProvider.CONTENT_URI_ROUTE, builder.create());
    }
    
    /**
     * Same fields as createRoute, but it takes the given markers and share code and sets the
     * imported flag.
     */
    public void createImportedRoute(String markers, String routeName, String shareCode)
    {
      RouteUtils.ContentValuesBuilder builder = new RouteUtils.ContentValuesBuilder();
      builder.putShareCode(shareCode);
      builder.putRouteName(routeName);
      builder.putMarkers(markers);
      builder.putElevations("");
      builder.putCreationUnixTime(TimeUtils.currentUnixTime());
      builder.putLastUpdateUnixTime(TimeUtils.currentUnixTime());
      builder.putLastVisitUnixTime(TimeUtils.currentUnixTime());
      builder.putLastHeightUpdateUnixTime(0);
      builder.putIsLocked(false);
      builder.putIsImportedFromWeb(true);
      builder.putIsDeleted(false);
      getActivity().getContentResolver().insert(DrawRouteContentProvider.CONTENT_URI_ROUTE, builder.create());
    }
    
    /**
     * Rewrites only the share code and leaves the route's visit time, and so the list order, as it
     * was.
     */
    public void updateExportedRoute(int id, String shareCode)
    {
      Uri itemUri = DrawRouteContentProvider.getItemUri(DrawRouteContentProvider.PATH_ROUTE, id);
      RouteUtils.ContentValuesBuilder builder = new RouteUtils.ContentValuesBuilder();
      builder.putShareCode(shareCode);
      getActivity().getContentResolver().update(itemUri, builder.create(), null, null);
    }
    
    /**
     * Implemented by the host to receive the new top route's id and name.
     */
    public interface RouteListFragmentFragmentEventListener
    {
      void onRouteSelectionChanged(int routeId, String routeName);
    }

}
