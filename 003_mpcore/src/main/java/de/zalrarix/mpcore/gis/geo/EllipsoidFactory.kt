package de.zalrarix.mpcore.gis.geo

/**
 * `EllipsoidFactory` provides methods to create and manage `Ellipsoid` instances.
 */
public interface EllipsoidFactory {

    /** get `Ellipsoid` instance for `WGS84` ellipsoid (global default) */
    public val WGS84: Ellipsoid

    /**
     * Creates a new instance of [Ellipsoid]
     *
     * @param id [String] - identifier of the ellipsoid
     * @param semiMajorAxis [Double] - semimajor axis [a] in [m] (equals radius for a sphere)
     * @param inverseFlattening [Double] - inverse flattening [1/f] (equals 0 for a sphere)
     */
    public fun createEllipsoid(
        id: String,
        semiMajorAxis: Double,
        inverseFlattening: Double
    ): Ellipsoid

    /**
     * Creates a new instance of [GeoBoundsBuilder]
     *
     * @param ellipsoid [Ellipsoid] - the base ellipsoid for the new bounds builder instance
     */
    public fun createGeoBoundsBuilder(ellipsoid: Ellipsoid): GeoBoundsBuilder

    /**
     * Creates a new instance of [GeoBoundsBuilder] preset with [locations]
     *
     * @param locations [GeoCoordinate] - arbitrary list of geocoordinates to add to the new builder's bounds
     */
    public fun createGeoBoundsBuilder(vararg locations: GeoCoordinate): GeoBoundsBuilder

    /**
     * Creates a new instance of [GeoBoundsBuilder] preset with [locations]
     *
     * @param locations [List] of [GeoCoordinate] - list of geocoordinates to add to the new builder's bounds
     */
    public fun createGeoBoundsBuilder(locations: List<GeoCoordinate>): GeoBoundsBuilder

    /**
     * Returns a generator for an ellipsoid and line type. Use the variant below to generate from
     * an already built GeoLineInterpolator instead.
     */
    public fun getGeoLineGenerator(ellipsoid: Ellipsoid, lineType: GeoLineType): GeoLineGenerator
    /**
     * The generator follows the given interpolator, so its endpoints and ellipsoid come from it
     * rather than from separate arguments.
     */
    public fun createGeoLineGenerator(geoLineInterpolator: GeoLineInterpolator): GeoLineGenerator
}
