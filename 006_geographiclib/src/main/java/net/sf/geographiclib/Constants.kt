package net.sf.geographiclib

/**
 * WGS84 ellipsoid; the polar radius is a * (1 - f), about 6356752.3 m.
 */
object Constants {
    // The equatorial radius of WGS84 ellipsoid (meters).
    const val WGS84_a = 6378137.0
    // The flattening of WGS84 ellipsoid.
    const val WGS84_f = 0.0033528106647474805
}
