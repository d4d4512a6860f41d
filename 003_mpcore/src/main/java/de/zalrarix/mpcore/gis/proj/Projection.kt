package de.zalrarix.mpcore.gis.proj

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.geo.GeoCoordinate

/**
 * Maps geographic coordinates on [ellipsoid] to a plane in meters and back.
 */
public interface Projection {
    public val ellipsoid: Ellipsoid

    public fun createProjectedCoordinate(x: Double, y: Double): ProjectedCoordinate
    public fun createProjectedBounds(minX: Double, minY: Double, width: Double, height: Double): ProjectedBounds
    public fun toProjectedCoordinate(coordinate: GeoCoordinate): ProjectedCoordinate
    public fun toGeoCoordinate(coordinate: ProjectedCoordinate): GeoCoordinate

    /**
     * Converts a true azimuth at [coordinate] to the azimuth in the projected plane, both in
     * degrees clockwise from north.
     */
    public fun toProjectedAzimuthDeg(coordinate: ProjectedCoordinate, azimuthDeg: Double): Double

    override fun hashCode(): Int
    override fun equals(other: Any?): Boolean
}
