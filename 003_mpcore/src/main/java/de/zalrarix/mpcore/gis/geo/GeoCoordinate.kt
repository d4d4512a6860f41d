package de.zalrarix.mpcore.gis.geo

import de.zalrarix.mpcore.gis.GISCoordinate

/**
 * GeoCoordinate is a geographic location expressed in angular measures
 * for the geodetic longitude and latitude of objects on the Earth, referenced to a specific
 * [Ellipsoid].
 *
 * @property lonDeg Double - longitude in [°]
 * @property latDeg Double - latitude in [°]
 */

public interface GeoCoordinate : GISCoordinate {
    /** reference [Ellipsoid] for this coordinate */
    public val ellipsoid: Ellipsoid

    /** the longitude */
    public val lonDeg: Double

    /** the latitude */
    public val latDeg: Double

    /**
     * Each coordinate carries its ellipsoid, so equal longitude and latitude on different
     * ellipsoids need not compare equal.
     */
    override fun hashCode(): Int
    override fun equals(other: Any?): Boolean
}
