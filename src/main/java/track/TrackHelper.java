/*
 * Converts degrees to text in three forms. toDms formats each value on its own. toUtm and toMgrs
 * both call utm, which picks the zone and projects the point, and band, which picks the latitude
 * letter. toMgrs then splits the UTM metres into a 100 km square letter pair and the remainder
 * within that square.
 */
package track;

import java.util.Locale;

/**
 * Writes a latitude and longitude (WGS84 degrees) as degrees-minutes-seconds, UTM or MGRS text,
 * the coordinate formats of the "loc_unit" setting.
 */
public class TrackHelper {
    /**
     * The ellipsoid's semi-major axis in metres, its flattening, the first and second eccentricity
     * squared, and the scale on the central meridian.
     */
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double E2 = F * (2 - F);
    private static final double EP2 = E2 / (1 - E2);
    private static final double K0 = 0.9996;
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWXX";
    /**
     * Chosen by zone % 3; each set has eight 100 km columns.
     */
    private static final String[] COLUMN_LETTERS = {"STUVWXYZ", "ABCDEFGH", "JKLMNPQR"};
    private static final String ROW_LETTERS = "ABCDEFGHJKLMNPQRSTUV";

    /**
     * E.g. 12.5, 77.25 gives 12°30'0.0"N 77°15'0.0"E.
     */
    public String toDms(double latitude, double longitude) {
        return dms(latitude, latitude < 0 ? "S" : "N") + " " + dms(longitude, longitude < 0 ? "W" : "E");
    }

    /**
     * Zone and latitude band, then easting and northing in metres, e.g. 12.5, 77.25 gives
     * 43P 744529E 1382883N.
     */
    public String toUtm(double latitude, double longitude) {
        double[] utm = utm(latitude, longitude);
        int zone = (int) utm[0];
        return String.format(Locale.US, "%d%c %dE %dN", zone, band(latitude), (long) utm[1], (long) utm[2]);
    }

    /**
     * Zone, band and 100 km square, then easting and northing within the square to the metre,
     * e.g. 12.5, 77.25 gives 43PGP 44529 82883.
     */
    public String toMgrs(double latitude, double longitude) {
        double[] utm = utm(latitude, longitude);
        int zone = (int) utm[0];
        long easting = (long) utm[1];
        long northing = (long) utm[2];
        // Columns repeat every three zones, from 100 km east; rows repeat every 2,000 km, shifted
        // by five letters in even zones.
        char column = COLUMN_LETTERS[zone % 3].charAt((int) (easting / 100000) - 1);
        char row = ROW_LETTERS.charAt((int) ((northing / 100000 + (zone % 2 == 0 ? 5 : 0)) % 20));
        return String.format(Locale.US, "%d%c%c%c %05d %05d", zone, band(latitude), column, row,
                easting % 100000, northing % 100000);
    }

    private static String dms(double value, String hemisphere) {
        // Counted in tenths of a second, so rounding never shows 60 seconds or 60 minutes.
        long tenths = Math.round(Math.abs(value) * 36000);
        // 12.99999 gives 467999.64, rounded to 468000 tenths, so it reads 13°0'0.0" and never
        // 12°59'60.0".
        return String.format(Locale.US, "%d°%d'%.1f\"%s", tenths / 36000, (tenths % 36000) / 600,
                (tenths % 600) / 10.0, hemisphere);
    }

    private static char band(double latitude) {
        // Floor keeps southern values in their band: -0.5 gives 79.5 / 8 = 9.94, index 9, which is
        // M. Indices outside the string are clamped to C or X.
        int index = (int) Math.floor((latitude + 80) / 8);
        return BANDS.charAt(Math.max(0, Math.min(BANDS.length() - 1, index)));
    }

    /**
     * Transverse Mercator on the zone's central meridian: zone, easting (500 km false easting)
     * and northing (10,000 km false northing south of the equator).
     */
    private static double[] utm(double latitude, double longitude) {
        // 77.25 gives 257.25 / 6 = 42.875, so zone 43; longitude 180 would give 61, hence the
        // clamp.
        int zone = (int) Math.floor((longitude + 180) / 6) + 1;
        if (zone > 60) zone = 60;
        // South-west Norway and Svalbard use widened zones.
        if (latitude >= 56 && latitude < 64 && longitude >= 3 && longitude < 12) zone = 32;
        if (latitude >= 72 && latitude < 84) {
            if (longitude >= 0 && longitude < 9) zone = 31;
            else if (longitude >= 9 && longitude < 21) zone = 33;
            else if (longitude >= 21 && longitude < 33) zone = 35;
            else if (longitude >= 33 && longitude < 42) zone = 37;
        }
        double lat = Math.toRadians(latitude);
        // Zone 43 gives 42 * 6 - 180 + 3 = 75°.
        double centralMeridian = Math.toRadians((zone - 1) * 6 - 180 + 3);
        double sin = Math.sin(lat), cos = Math.cos(lat), tan = Math.tan(lat);

        // n is the prime-vertical radius and m the meridian arc from the equator; t, c and a are
        // the usual series terms.
        double n = A / Math.sqrt(1 - E2 * sin * sin);
        double t = tan * tan;
        double c = EP2 * cos * cos;
        double a = cos * (Math.toRadians(longitude) - centralMeridian);
        double e4 = E2 * E2, e6 = e4 * E2;
        double m = A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * lat
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * lat)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * lat)
                - (35 * e6 / 3072) * Math.sin(6 * lat));

        double easting = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120) + 500000;
        double northing = K0 * (m + n * tan * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
        // The series is odd in latitude, so -12.5, 77.25 gives about 10,000,000 - 1382883 =
        // 8617117.
        if (latitude < 0) northing += 10000000;
        return new double[]{zone, easting, northing};
    }
}
