/*
 * Declares an ellipsoid model with its axes, inverse flattening and sphere flag, plus the methods
 * that create coordinates, bounds and line interpolators bound to that ellipsoid.
 */
package de.zalrarix.mpcore.gis.geo

public interface Ellipsoid {
    public val ID: String
    public val semiMajorAxis: Double
    public val semiMinorAxis: Double
    public val inverseFlattening: Double
    public val isSphere: Boolean

    public fun isCompatibleWith(ellipsoid: Ellipsoid): Boolean
    public fun createGeoCoordinate(lonDeg: Double, latDeg: Double): GeoCoordinate
    /**
     * Bounds are described by a reference point and extents in degrees, not by two opposite
     * corners.
     */
    public fun createGeoBounds(
        refPointLonDeg: Double,
        refPointLatDeg: Double,
        widthDeg: Double,
        heightDeg: Double,
    ): GeoBounds
    public fun getGeoLineInterpolator(
        from: GeoCoordinate,
        to: GeoCoordinate,
        lineType: GeoLineType
    ): GeoLineInterpolator
    override fun hashCode(): Int
    override fun equals(other: Any?): Boolean

}
