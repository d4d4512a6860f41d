/*
 * Describes a line between two coordinates on one ellipsoid, queried for position and azimuth at a
 * parameter t.
 */
package de.zalrarix.mpcore.gis.geo

public interface GeoLineInterpolator {
    public val ellipsoid: Ellipsoid
    public val from: GeoCoordinate
    public val to: GeoCoordinate
    public val distanceMeters: Double
    public fun getLocationAt(t: Double): GeoCoordinate
    public fun getAzimuthDegAt(t: Double): Double


}
