// Stand-in for the jcoord library (OSGB36 to WGS84 datum change), written from the Ordnance
// Survey's published formulas.
package uk.me.jstott.jcoord;

/**
 * A latitude and longitude in degrees. It starts on the OSGB36 datum and can be moved to WGS84.
 */
public class LatLng {

    /** WGS84 semi-major axis, metres. */
    private static final double WGS84_A = 6378137.0;
    /** WGS84 semi-minor axis, metres. */
    private static final double WGS84_B = 6356752.3142;

    /** Helmert transformation OSGB36 to WGS84: translations in metres. */
    private static final double TX = 446.448;
    private static final double TY = -125.157;
    private static final double TZ = 542.060;
    /** Scale change, parts per million. */
    private static final double S_PPM = -20.4894;
    /** Rotations, arc seconds. */
    private static final double RX_SEC = 0.1502;
    private static final double RY_SEC = 0.2470;
    private static final double RZ_SEC = 0.8421;

    private double lat;
    private double lng;

    /**
     * Only OSRef.toLatLng can build a LatLng in this stub. jcoord's LatLng has a public
     * constructor and also converts to grid references and to OSGB36.
     */
    LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * @return latitude in degrees
     */
    public double getLat() {
        return lat;
    }

    /**
     * @return longitude in degrees
     */
    public double getLng() {
        return lng;
    }

    /**
     * Converts this position in place from the OSGB36 datum to WGS84: to Cartesian coordinates on
     * the Airy 1830 ellipsoid (height 0), through the seven-parameter Helmert transformation, and
     * back to latitude and longitude on the WGS84 ellipsoid.
     */
    public void toWGS84() {
        double a = OSRef.AIRY_A;
        double b = OSRef.AIRY_B;
        double e2 = (a * a - b * b) / (a * a);
        double phi = Math.toRadians(lat);
        double lambda = Math.toRadians(lng);
        double sinPhi = Math.sin(phi);
        double nu = a / Math.sqrt(1 - e2 * sinPhi * sinPhi);
        double x = nu * Math.cos(phi) * Math.cos(lambda);
        double y = nu * Math.cos(phi) * Math.sin(lambda);
        double z = (1 - e2) * nu * sinPhi;

        double s = S_PPM * 1e-6;
        double rx = Math.toRadians(RX_SEC / 3600);
        double ry = Math.toRadians(RY_SEC / 3600);
        double rz = Math.toRadians(RZ_SEC / 3600);
        double xB = TX + (1 + s) * x - rz * y + ry * z;
        double yB = TY + rz * x + (1 + s) * y - rx * z;
        double zB = TZ - ry * x + rx * y + (1 + s) * z;

        double a2 = WGS84_A;
        double b2 = WGS84_B;
        double e2w = (a2 * a2 - b2 * b2) / (a2 * a2);
        double p = Math.sqrt(xB * xB + yB * yB);
        double phiW = Math.atan2(zB, p * (1 - e2w));
        double previous;
        do {
            previous = phiW;
            double sin = Math.sin(phiW);
            double nuW = a2 / Math.sqrt(1 - e2w * sin * sin);
            phiW = Math.atan2(zB + e2w * nuW * sin, p);
        } while (Math.abs(phiW - previous) > 1e-12);

        lat = Math.toDegrees(phiW);
        lng = Math.toDegrees(Math.atan2(yB, xB));
    }
}
