/*
 * Turns a Location into readable text. getAddress asks the platform Geocoder for at most one
 * address and returns null when none is found or the lookup throws IOException. formatLocation
 * writes latitude, then longitude, as degrees, minutes and seconds with a hemisphere letter.
 * formatCoordinate handles one axis at a time, using its hemisphere byte as the row index into
 * hemisphereLetters.
 */
package app.medicalid.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * A collection of location utilities.
 */
public final class LocationUtils {

    public static Address getAddress(Context context, Location location) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        List<Address> addresses;
        try {
            // Only one result is requested, so only the first address can ever be returned.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            addresses = null;
        }

        if (addresses != null && addresses.size() > 0) {
            return addresses.get(0);
        } else {
            return null;
        }
    }

    /**
     * Row 0 is for latitude and row 1 for longitude; column 0 serves non-negative values and
     * column 1 negative ones.
     */
    private static final char[][] hemisphereLetters = {{'N', 'S'}, {'E', 'W'}};

    /**
     * Formats the latitude/longitude from decimal degrees to sexagesimal format.
     */
    private static String formatCoordinate(double coordinate, byte hemisphere) {
        // The same ±180 range is applied to both axes; NaN is tested separately because it fails
        // both comparisons.
        if (coordinate < -180 || coordinate > 180 || Double.isNaN(coordinate)) {
            throw new IllegalArgumentException("coordinate=" + coordinate);
        }

        StringBuilder sb = new StringBuilder();
        char hemisphereSuffix = hemisphereLetters[hemisphere][0];

        // A negative value takes the second letter and is made positive, so floor then yields
        // whole degrees.
        if (coordinate < 0) {
            hemisphereSuffix = hemisphereLetters[hemisphere][1];
            coordinate = -coordinate;
        }

        // Example: 12.5125 gives 12°, then 0.5125 × 60 = 30.75 gives 30', then 0.75 × 60 = 45
        // gives 45", for 12°30'45"N. The pattern rounds seconds to at most four decimals and drops
        // trailing zeros.
        DecimalFormat df = new DecimalFormat("###.####");

        int degrees = (int) Math.floor(coordinate);
        sb.append(degrees);
        sb.append("°");
        coordinate -= degrees;
        coordinate *= 60.0;
        int minutes = (int) Math.floor(coordinate);
        sb.append(minutes);
        sb.append("'");
        coordinate -= minutes;
        coordinate *= 60.0;
        sb.append(df.format(coordinate));
        sb.append("\"");
        sb.append(hemisphereSuffix);

        return sb.toString();
    }

    /**
     * Formats the latitude/longitude from decimal degrees to sexagesimal format.
     */
    public static String formatLocation(Location location) {
        StringBuilder sb = new StringBuilder();
        // The byte argument selects the row of letters: 0 for latitude, 1 for longitude.
        sb.append(formatCoordinate(location.getLatitude(), (byte) 0));
        sb.append(" ");
        sb.append(formatCoordinate(location.getLongitude(), (byte) 1));
        return sb.toString();
    }
}
