/*
 * Subclass that ties the base fragment into the lifecycle and makes its UI-thread methods
 * asynchronous. onCreateView inflates the layout unless the superclass supplies a view.
 * onViewCreated then binds the two views by id and only afterwards runs initViews, which needs
 * them. The four overridden methods post their work to a Handler that later runs the base version,
 * logging and swallowing any RuntimeException so callers never see it. The builder creates
 * instances with an empty argument bundle.
 */
package com.garnotec.drawroute.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.garnotec.drawroute.R;

public final class StreetViewFragment_ extends StreetViewFragment {
    private View contentView_;
    /**
     * Created along with the fragment, so it is bound to the Looper of the thread that constructed
     * it; posted work runs there in the order posted.
     */
    private Handler handler_ = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and currently does nothing.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        this.webViewStreetView = ((WebView) findViewById(R.id.webViewStreetView));
        this.textViewServiceNotAvailable = ((TextView) findViewById(R.id.textViewServiceNotAvailable));
        initViews();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment returns null here, so the layout is inflated with attachToRoot false,
        // because the container attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_street_view, container, false);
        }
        return contentView_;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view, so binding before that
        // would leave the fields null.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Called from the bridge callbacks; it returns at once, and the label changes when the Handler
     * runs the posted task.
     */
    public void setServiceTextVisibility(final int visibility) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    StreetViewFragment_.super.setServiceTextVisibility(visibility);
                }
                catch (RuntimeException e) {
                    Log.e("StreetViewFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Returns before the command reaches the WebView; successive calls keep their order because
     * all share one Handler.
     */
    public void setPosition(final LatLng latLng) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    StreetViewFragment_.super.setPosition(latLng);
                }
                catch (RuntimeException e) {
                    Log.e("StreetViewFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void addMarker(final LatLng latLng, final String markerImageName) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    StreetViewFragment_.super.addMarker(latLng, markerImageName);
                }
                catch (RuntimeException e) {
                    Log.e("StreetViewFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void setPov(final double heading, final double pitch) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    StreetViewFragment_.super.setPov(heading, pitch);
                }
                catch (RuntimeException e) {
                    Log.e("StreetViewFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {
        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        /**
         * The arguments are always an empty Bundle, since the builder has no setters.
         */
        public StreetViewFragment build() {
            StreetViewFragment_ fragment_ = new StreetViewFragment_();
            fragment_.setArguments(this.args_);
            return fragment_;
        }
    }
}
