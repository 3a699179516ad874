package app.avatar;

import android.location.Location;

import java.text.DecimalFormat;

public final class CoordinateFormatter {
    /** Hemisphere letters for negative and positive values of a latitude (0) and a longitude (1). */
    public static final char[][] directions = {{'S', 'N'}, {'W', 'E'}};

    /** Formats the latitude and longitude of the specified {@code location}, separated by a space. */
    public static String formatLocation(Location location) {
        return formatCoordinate(location.getLatitude(), (byte) 0) + " " + formatCoordinate(location.getLongitude(), (byte) 1);
    }

    /**
     * Formats a latitude ({@code dimension} 0) or a longitude ({@code dimension} 1) as degrees, minutes and
     * seconds followed by the hemisphere letter, for example <strong>47°21'7.1634"N</strong>.
     */
    public static String formatCoordinate(double coordinate, byte dimension) {
        // Both dimensions accept -180..180. NaN needs its own check because every comparison with
        // NaN is false.
        if (coordinate < -180 || coordinate > 180 || Double.isNaN(coordinate)) {
            throw new IllegalArgumentException("Invalid coordinate: " + coordinate);
        }
        final StringBuilder buffer = new StringBuilder();

        // dimension must be 0 or 1, otherwise the array index throws.
        char c = directions[dimension][1];
        if (coordinate < 0) {
            c = directions[dimension][0];
            coordinate = -coordinate;
        }

        // Seconds get up to four decimals with trailing zeros dropped. The separator follows the
        // default locale.
        final DecimalFormat format = new DecimalFormat("###.####");
        // For example, 47.352 gives 47°, then 0.352 × 60 = 21.12 gives 21', then 0.12 × 60 = 7.2
        // gives 7.2".
        final int degrees = (int) Math.floor(coordinate);
        buffer.append(degrees).append('°');
        coordinate = (coordinate - degrees) * 60.0;
        final int minutes = (int)Math.floor(coordinate);
        buffer.append(minutes).append('\'');
        coordinate = (coordinate - minutes) * 60.0;
        buffer.append(format.format(coordinate)).append('"').append(c);

        return buffer.toString();
    }
}
