// Stand-in for the jcoord library (OS National Grid to latitude/longitude), written from the
// Ordnance Survey's published formulas.
package uk.me.jstott.jcoord;

/**
 * A reference on the Ordnance Survey National Grid: easting and northing in metres on the OSGB36
 * datum.
 */
public class OSRef {

    /** Airy 1830 semi-major axis, metres. */
    static final double AIRY_A = 6377563.396;
    /** Airy 1830 semi-minor axis, metres. */
    static final double AIRY_B = 6356256.909;
    /** Scale factor on the central meridian. */
    private static final double F0 = 0.9996012717;
    /** True origin: 49 degrees north, 2 degrees west. */
    private static final double PHI0 = Math.toRadians(49);
    private static final double LAMBDA0 = Math.toRadians(-2);
    /** Grid coordinates of the true origin, metres. */
    private static final double E0 = 400000;
    private static final double N0 = -100000;

    /**
     * This stub keeps easting and northing only for toLatLng. jcoord's OSRef also parses a
     * grid-reference string and exposes getEasting and getNorthing.
     */
    private final double easting;
    private final double northing;

    /**
     * @param easting easting in metres
     * @param northing northing in metres
     */
    public OSRef(double easting, double northing) {
        this.easting = easting;
        this.northing = northing;
    }

    /**
     * Converts the grid reference to latitude and longitude on the same (OSGB36) datum, by the
     * inverse transverse Mercator projection on the Airy 1830 ellipsoid.
     *
     * @return OSGB36 latitude and longitude in degrees
     */
    public LatLng toLatLng() {
        double a = AIRY_A;
        double b = AIRY_B;
        double e2 = (a * a - b * b) / (a * a);
        double n = (a - b) / (a + b);

        double phi = PHI0;
        double m = 0;
        do {
            phi += (northing - N0 - m) / (a * F0);
            m = meridionalArc(b, n, phi);
        } while (Math.abs(northing - N0 - m) >= 0.00001);

        double sin = Math.sin(phi);
        double nu = a * F0 / Math.sqrt(1 - e2 * sin * sin);
        double rho = a * F0 * (1 - e2) * Math.pow(1 - e2 * sin * sin, -1.5);
        double eta2 = nu / rho - 1;
        double tan = Math.tan(phi);
        double tan2 = tan * tan;
        double tan4 = tan2 * tan2;
        double tan6 = tan4 * tan2;
        double sec = 1 / Math.cos(phi);

        double vii = tan / (2 * rho * nu);
        double viii = tan / (24 * rho * Math.pow(nu, 3)) * (5 + 3 * tan2 + eta2 - 9 * tan2 * eta2);
        double ix = tan / (720 * rho * Math.pow(nu, 5)) * (61 + 90 * tan2 + 45 * tan4);
        double x = sec / nu;
        double xi = sec / (6 * Math.pow(nu, 3)) * (nu / rho + 2 * tan2);
        double xii = sec / (120 * Math.pow(nu, 5)) * (5 + 28 * tan2 + 24 * tan4);
        double xiia = sec / (5040 * Math.pow(nu, 7)) * (61 + 662 * tan2 + 1320 * tan4 + 720 * tan6);

        double de = easting - E0;
        double lat = phi - vii * Math.pow(de, 2) + viii * Math.pow(de, 4) - ix * Math.pow(de, 6);
        double lng = LAMBDA0 + x * de - xi * Math.pow(de, 3) + xii * Math.pow(de, 5) - xiia * Math.pow(de, 7);
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }

    /**
     * The meridional arc M from the true origin's latitude to phi.
     */
    private static double meridionalArc(double b, double n, double phi) {
        double n2 = n * n;
        double n3 = n2 * n;
        double dPhi = phi - PHI0;
        double sPhi = phi + PHI0;
        return b * F0 * ((1 + n + 1.25 * n2 + 1.25 * n3) * dPhi
                - (3 * n + 3 * n2 + 21.0 / 8 * n3) * Math.sin(dPhi) * Math.cos(sPhi)
                + (15.0 / 8 * n2 + 15.0 / 8 * n3) * Math.sin(2 * dPhi) * Math.cos(2 * sPhi)
                - 35.0 / 24 * n3 * Math.sin(3 * dPhi) * Math.cos(3 * sPhi));
    }
}
