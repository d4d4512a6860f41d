package de.zalrarix.mpcore.gis.geo

/**
 * Bounding box in degrees on one ellipsoid. Three tests are distinct: contains checks a point,
 * encloses requires every edge of the other bounds inside this one, and intersects holds for any
 * overlap.
 */
public interface GeoBounds {
    /** longitude of western bound */
    public val westBoundLongitude: Double

    /** longitude of eastern bound */
    public val eastBoundLongitude: Double

    /** latitude of southern bound */
    public val southBoundLatitude: Double

    /** latitude of northern bound */
    public val northBoundLatitude: Double
    /** reference coordinate for this [GeoBounds] instance */
    public val refPoint: GeoCoordinate
    /** geodetic datum this [GeoBounds] instance relies to */
    public val ellipsoid: Ellipsoid

    /** horizontal extent of this [GeoBounds] instance */
    public val widthDeg: Double
    /** vertical extent of this [GeoBounds] instance */
    public val heightDeg: Double

    /**
     * Returns `true`, if this [GeoBounds] contain the given [coordinate].
     *
     * @param coordinate [GeoCoordinate] - coordinate to check
     * @return `Boolean` - `true`, if this [GeoBounds] contain the given [coordinate], `false`, if not.
     */
    public operator fun contains(coordinate: GeoCoordinate): Boolean

    /**
     * Returns `true`, if this [GeoBounds] contain the given coordinate.
     *
     * @param lonDeg [Double] - longitude of coordinate to check
     * @param latDeg [Double] - latitude of coordinate to check
     * @return `Boolean` - `true`, if this [GeoBounds] contain the given coordinate, `false`, if not.
     */
    public fun contains(lonDeg: Double, latDeg: Double): Boolean

    /**
     * Returns `true`, if the given [GeoBounds] is completely enclosed by this [GeoBounds].
     * Enclosed means, that all edges of the given bounds are included in this bounds.
     *
     * @param geoBounds [GeoBounds] - bounds to test
     * @return `Boolean` - `true`, if the given bounds is completely enclosed by this bounds.
     */
    public fun encloses(geoBounds: GeoBounds): Boolean

    /**
     * Returns `true` if this [GeoBounds] intersects with the given [geoBounds]
     *
     * @param geoBounds [GeoBounds] - bounds to test for intersections
     * @return `Boolean` - `true`, if the given bounds intersect with this bounds
     */
    public infix fun intersects(geoBounds: GeoBounds): Boolean
    /**
     * Part of the value contract: equal bounds must return equal hash codes, and equality covers
     * the ellipsoid as well as the edges.
     */
    override fun hashCode(): Int
    override fun equals(other: Any?): Boolean
}
