// Stand-in for the Google Maps Android API (not available here): a marker image, kept as given.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	/** The bitmap, or null for a drawable resource. */
	public final Bitmap bitmap;
	/** The drawable resource id, or 0 for a bitmap. */
	public final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
