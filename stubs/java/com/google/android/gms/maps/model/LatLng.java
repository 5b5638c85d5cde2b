// Stand-in for the Google Maps Android API (not available here): a point in degrees.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {
	public final double latitude;
	public final double longitude;

	/**
	 * The latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180).
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90, Math.min(90, latitude));
		this.longitude = longitude >= -180 && longitude < 180 ? longitude
				: ((longitude - 180) % 360 + 360) % 360 - 180;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LatLng && ((LatLng) o).latitude == latitude
				&& ((LatLng) o).longitude == longitude;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeDouble(latitude);
		parcel.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		@Override
		public LatLng createFromParcel(Parcel parcel) {
			return new LatLng(parcel.readDouble(), parcel.readDouble());
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};
}
