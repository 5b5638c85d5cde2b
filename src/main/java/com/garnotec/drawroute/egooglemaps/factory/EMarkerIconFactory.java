/*
 * Renders a map marker icon to a Bitmap. It fills a layout found under the given root view with a
 * colored background and a distance label, then snapshots it through BitmapUtils. The same view
 * objects are reused on every create() call, so set the color and distance first; both settings
 * persist until changed.
 */
package com.garnotec.drawroute.egooglemaps.factory;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotec.drawroute.R;

import hk.garbenia.android.utils.BitmapUtils;

public class EMarkerIconFactory {
    public static final int COLOR_BLUE = 0;
    public static final int COLOR_GREEN = 1;

    private int backgroundColor;
    private float distance;

    private View viewMarkerIcon;
    private ImageView imageViewMarkerIconBackground;
    private TextView textViewMarkerIconContent;

    public EMarkerIconFactory(View rootView) {
        viewMarkerIcon = rootView.findViewById(R.id.viewMarkerIcon);
        imageViewMarkerIconBackground =
                (ImageView) viewMarkerIcon.findViewById(R.id.imageViewMarkerIconBackground);
        textViewMarkerIconContent =
                (TextView) viewMarkerIcon.findViewById(R.id.textViewMarkerIconContent);

        backgroundColor = COLOR_BLUE;
        distance = 0;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDistance(float distance) {
        // Keeps a thousandth of the given value, so 1234 becomes 1.234 and is shown as "1.2".
        this.distance = distance / 1000;
    }

    public Bitmap create() {
        switch (backgroundColor) {
            // Default sits above the blue case, so any value other than COLOR_GREEN draws the blue
            // background.
            default:
            case COLOR_BLUE:
                imageViewMarkerIconBackground.setImageResource(R.drawable.blue_marker);
                break;
            case COLOR_GREEN:
                imageViewMarkerIconBackground.setImageResource(R.drawable.green_marker);
                break;
        }

        String distanceText;

        // Below 0.05 the label is fixed at "0.0"; above 9999 the decimal is dropped, e.g.
        // 12345.678 shows as "12345".
        if (distance < 0.05f) {
            distanceText = "0.0";
        }
        else if (distance > 9999.0f) {
            distanceText = String.format("%d", (int) distance);
        }
        else {
            distanceText = String.format("%.1f", distance);
        }

        textViewMarkerIconContent.setText(distanceText);

        return BitmapUtils.getBitmapFromView(viewMarkerIcon);
    }
}
