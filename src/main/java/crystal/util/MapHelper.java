package crystal.util;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Address lookup and map intents.
 */
public class MapHelper {

	/**
	 * The address found at the point (at most one); empty when none is known.
	 */
	public static List<Address> getAddress(Context context, double latitude, double longitude) throws IOException {
		List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
		return addresses != null ? addresses : new ArrayList<Address>();
	}

	/**
	 * The address lines joined by ", ".
	 */
	public static String getAddress(Address address) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (i > 0)
				builder.append(", ");
			builder.append(address.getAddressLine(i));
		}
		return builder.toString();
	}

	/**
	 * Opens a map app with a pin at the point, labelled with label.
	 */
	public static Intent showLocationIntent(double latitude, double longitude, String label) {
		String point = latitude + "," + longitude;
		return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(label) + ")"));
	}
}
