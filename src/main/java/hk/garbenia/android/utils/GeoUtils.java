/*
 * Turns coordinates into a one-line address using the platform Geocoder. The public lookup
 * requests one match and passes it to the private formatter, which prefers the first address line
 * and otherwise joins feature and street, always ending with the country name. An I/O failure or
 * no match gives an empty string.
 */
package hk.garbenia.android.utils;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

import hk.garbenia.android.utils.application.ExposedApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoUtils {
	private static final Application APPLICATION = ExposedApplication
			.getInstance();

	public static String getAddressFromLocation(double latitude,
			double longitude, Locale locale) {
		String addressString = "";
		Geocoder geocoder = new Geocoder(APPLICATION, locale);
		try {
			List<Address> addressList = geocoder.getFromLocation(latitude,
					longitude, 1);
			if (addressList != null && !addressList.isEmpty()){
				Address address = addressList.get(0);
				addressString = parseAddress(address);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addressString;
	}

	public static String getAddressFromLocation(double latitude,
			double longitude) {
		return getAddressFromLocation(latitude, longitude, Locale.getDefault());
	}

	private static String parseAddress(Address address) {
		StringBuilder stringBuilder = new StringBuilder();

		String featureName = address.getFeatureName();
		String thoroughfare = address.getThoroughfare();
		String countryName = address.getCountryName();
		String addressLineOne = null;
		if (address.getMaxAddressLineIndex() > 0) {
			addressLineOne = address.getAddressLine(0);
		}

		// Missing fields become empty strings so the length and equals checks below never meet
		// null.
		if (addressLineOne == null) {
			addressLineOne = "";
		}
		if (featureName == null) {
			featureName = "";
		}
		if (thoroughfare == null) {
			thoroughfare = "";
		}
		if (countryName == null) {
			countryName = "";
		}

		// An address line equal to the country name is skipped so the country is not printed
		// twice.
		if (addressLineOne.length() != 0 && !addressLineOne.equals(countryName)) {
			stringBuilder.append(addressLineOne + ", ");
		} else {
			// The feature is written only when it differs from the street. Example: feature "12",
			// street "Main St", country "X" gives "12 Main St, X"; feature alone gives "12, X".
			if (featureName.length() != 0 && !thoroughfare.equals(featureName)) {
				stringBuilder.append(featureName);
				if (thoroughfare.length() == 0) {
					stringBuilder.append(", ");
				} else {
					stringBuilder.append(" ");
				}
			}
			if (thoroughfare.length() != 0) {
				stringBuilder.append(thoroughfare + ", ");
			}
		}
		stringBuilder.append(countryName);

		return stringBuilder.toString();
	}
}
