/*
 * Shows an elevation profile of the most recently visited route in a WebView chart page. A cursor
 * loader supplies the route row, and an elevation request fetches one elevation per route marker.
 * The results become a JSON array of [cumulative distance, elevation] pairs, which is stored back
 * to the route and passed to the page's drawChart function. The page load and the elevation
 * request finish independently, and each completion checks whether the other is done, so the chart
 * is drawn once both are ready. A progress dialog covers the wait, and failure dialogs finish the
 * activity.
 */
package com.garnotec.drawroute.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.garnotec.drawroute.R;
import com.garnotec.drawroute.provider.DrawRouteContentProvider;
import com.garnotec.drawroute.provider.table.TableRoute;
import com.garnotec.drawroute.provider.utils.RouteUtils;
import com.garnotec.drawroute.web.impl.UpdateRouteElevationRequest;

import hk.garbenia.android.dialog.AlertDialogFragment;
import hk.garbenia.android.dialog.ProgressDialogFragment;
import hk.garbenia.android.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
@EFragment(R.layout.fragment_elevation_chart)
public class ElevationChartFragment
        extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG_DIALOG_ELEVATION_API_PROGRESSING = "DialogElevationAPIProgressing";
    public static final String TAG_DIALOG_ELEVATION_API_NO_CONNECTION = "DialogElevationAPINoConnection";
    public static final String TAG_DIALOG_ELEVATION_API_FAILED = "DialogElevationAPIFailed";

    /**
     * Callback for the moment the chart page has loaded; it is also the type of the object exposed
     * to the page's JavaScript.
     */
    public interface ElevationChartEventListener {
        public void onPageLoadFinished();
    }

    @ViewById
    WebView webViewElevationChart;

    private ProgressDialogFragment progressDialogFragment;
    private Cursor cursor;
    private ElevationChartEventListener listener;
    // Volatile: the page's bridge thread and the main thread each set one and read the other.
    private volatile boolean isPageLoadFinished;
    /**
     * When set, later cursor deliveries are skipped instead of starting another elevation request.
     */
    private boolean ignoreCursorUpdate;

    /**
     * JSON array text of [distance, elevation] pairs, null until the elevation request succeeds.
     */
    private volatile String chartData;

    /**
     * Per-marker latitude and longitude, cumulative distance in meters from the first marker, and
     * fetched elevations, all indexed in marker order.
     */
    private float[][] markers;
    private float[] distances;
    private float[] elevations;

    @SuppressLint({"NewApi", "InlinedApi"})
    @AfterViews
    void initViews() {
        setRetainInstance(true);

        isPageLoadFinished = false;
        ignoreCursorUpdate = false;

        // init elevation update dialog
        progressDialogFragment = new ProgressDialogFragment.Builder(getActivity())
                .setCancelable(false)
                .setMessage(R.string.please_wait)
                .show(getActivity().getSupportFragmentManager(), TAG_DIALOG_ELEVATION_API_PROGRESSING);

        // init cursor loader
        getActivity().getSupportLoaderManager().initLoader(4, null, this);

        // init fragment view
        webViewElevationChart.getSettings().setJavaScriptEnabled(true);
        webViewElevationChart.getSettings().setBuiltInZoomControls(true);
        webViewElevationChart.getSettings().setSupportZoom(true);

        // setLayerType exists only from API 11, hence the version check before switching the
        // WebView to software drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webViewElevationChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The page reaches this object as "android". Its onPageLoadFinished runs on the WebView's
        // bridge thread, not the main thread, which is why drawChart is marked @UiThread.
        webViewElevationChart.addJavascriptInterface(new ElevationChartEventListener() {
            @Override
            @JavascriptInterface
            public void onPageLoadFinished() {
                isPageLoadFinished = true;

                // If elevations arrived before the page finished loading, the chart is drawn here.
                if (chartData != null) {
                    drawChart(chartData);
                }

                if (listener != null) {
                    listener.onPageLoadFinished();
                }
            }
        }, "android");

        webViewElevationChart.loadUrl("file:///android_asset/elevationChart.html");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every route sorted by last visit time, newest first, so the first row is the
        // most recently visited route.
        return new CursorLoader(getActivity(),
                DrawRouteContentProvider.CONTENT_URI_ROUTE,
                null,
                null,
                null,
                String.format("`%s` DESC", TableRoute.COLUMN_LAST_VISIT_UNIX_TIME));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!ignoreCursorUpdate) {
            cursor = data;

            // Only the first row is used; the marker string it holds is sent to the elevation
            // request.
            cursor.moveToFirst();

            // get altitudes
            new UpdateRouteElevationRequest(getActivity(), RouteUtils.getMarkers(cursor)) {

                @Override
                protected void onSuccess(float[] elevations) {
                    // Order matters: chart data needs the elevations, and writeToDatabase raises
                    // ignoreCursorUpdate before its update can cause the cursor to be delivered
                    // again.
                    ElevationChartFragment.this.elevations = elevations;

                    // generate elevation chart data
                    generateChartData();

                    // update database
                    writeToDatabase();

                    // redraw chart
                    if (isPageLoadFinished) {
                        // If the page is not ready yet, the bridge callback draws from chartData
                        // once it loads.
                        drawChart(chartData);
                    }
                }

                @Override
                protected void onFailure() {
                    new AlertDialogFragment.Builder(ElevationChartFragment.this.getActivity())
                            .setTitle(R.string.failed)
                            .setCancelable(false)
                            .setMessage(R.string.message_elevation_api_failed)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Acknowledging the error closes the whole activity, not just
                                    // the dialog.
                                    ElevationChartFragment.this.getActivity().finish();
                                }
                            })
                            .show(ElevationChartFragment.this.getActivity().getSupportFragmentManager(),
                                    TAG_DIALOG_ELEVATION_API_FAILED);
                }

                @Override
                protected void onFinish() {
                    progressDialogFragment.dismiss();
                }

                @Override
                protected void onConnectionNotAvailable() {
                    // Closes the progress dialog before the no-connection alert is shown.
                    progressDialogFragment.dismiss();

                    new AlertDialogFragment.Builder(ElevationChartFragment.this.getActivity())
                            .setTitle(R.string.failed)
                            .setCancelable(false)
                            .setMessage(R.string.message_connection_not_available)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ElevationChartFragment.this.getActivity().finish();
                                }
                            })
                            .show(ElevationChartFragment.this.getActivity().getSupportFragmentManager(),
                                    TAG_DIALOG_ELEVATION_API_NO_CONNECTION);
                }
            }.execute();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cursor = null;
    }

    public boolean isPageLoadFinished() {
        return isPageLoadFinished;
    }

    @UiThread
    public void drawChart(String data) {
        // The data is pasted verbatim as the JavaScript argument, so a JSON array like
        // [[0,120.5],[100,118.0]] reaches drawChart as an array literal.
        webViewElevationChart.loadUrl(
                String.format("javascript:drawChart(%s)", data));
    }

    /**
     * Parses the route's marker string as "lat,lng|lat,lng|..." and sums straight-line
     * Location.distanceBetween gaps, so points 100 m then 250 m apart give distances 0, 100 and
     * 350. elevations must hold at least one value per marker, or the indexing throws.
     */
    public void generateChartData() {
        int i;

        // init markers array
        String routeMarkers = RouteUtils.getMarkers(cursor);
        String[] markerArray = StringUtils.split(routeMarkers, '|');

        markers = new float[markerArray.length][2];
        distances = new float[markerArray.length];

        // compute distances
        for (i = 0; i < markerArray.length; i++) {
            String[] latLng = StringUtils.split(markerArray[i], ',');
            markers[i][0] = Float.parseFloat(latLng[0]);
            markers[i][1] = Float.parseFloat(latLng[1]);

            if (i == 0) {
                distances[i] = 0;
            }
            else {
                float[] results = new float[1];
                Location.distanceBetween(
                        markers[i - 1][0], markers[i - 1][1],
                        markers[i][0], markers[i][1],
                        results);

                distances[i] = distances[i - 1] + results[0];
            }
        }

        // init json array
        try {
            JSONArray jsonArray = new JSONArray();

            for (i = 0; i < markers.length; i++) {
                JSONArray jsonMarkerArray = new JSONArray();

                jsonMarkerArray.put(distances[i]);
                jsonMarkerArray.put(elevations[i]);

                jsonArray.put(jsonMarkerArray);
            }

            chartData = jsonArray.toString();
        }
        catch (JSONException e) {
            // Reached when a value is NaN or infinite; chartData then keeps its previous value,
            // possibly null.
            e.printStackTrace();
        }
    }

    public void writeToDatabase() {
        // Targets the route row the cursor is positioned on, so the cursor must still sit on the
        // row used for the request.
        Uri itemUri = DrawRouteContentProvider.getItemUri(
                DrawRouteContentProvider.PATH_ROUTE,
                RouteUtils.getId(cursor));

        RouteUtils.ContentValuesBuilder builder = new RouteUtils.ContentValuesBuilder();

        // Stored as pipe-separated values, e.g. 120.5|118.0, the same separator the marker string
        // uses.
        builder.putElevations(StringUtils.join(elevations, '|'));
        builder.putLastHeightUpdateUnixTime(TimeUtils.currentUnixTime());
        builder.putLastUpdateUnixTime(TimeUtils.currentUnixTime());

        // Raised before the update so that a cursor reload caused by this change is ignored and
        // does not fetch elevations again.
        ignoreCursorUpdate = true;
        getActivity().getContentResolver().update(itemUri, builder.create(), null, null);
    }

    /**
     * The listener is called from the bridge thread after the page loads, not on the main thread.
     */
    public void setElevationChartEventListener(ElevationChartEventListener listener) {
        this.listener = listener;
    }
}
