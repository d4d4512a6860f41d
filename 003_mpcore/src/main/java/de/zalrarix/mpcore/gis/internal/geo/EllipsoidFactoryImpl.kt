/*
 * Creates ellipsoids, bounds builders and line generators, and hands each the ellipsoid it works
 * on.
 */
package de.zalrarix.mpcore.gis.internal.geo

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.geo.EllipsoidFactory
import de.zalrarix.mpcore.gis.geo.GeoBoundsBuilder
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.geo.GeoLineGenerator
import de.zalrarix.mpcore.gis.geo.GeoLineInterpolator
import de.zalrarix.mpcore.gis.geo.GeoLineType
import net.sf.geographiclib.Constants

/** The WGS84 ellipsoid, from GeographicLib's constants. */
internal val WGS84_ELLIPSOID = EllipsoidImpl("WGS84", Constants.WGS84_a, 1 / Constants.WGS84_f)

class EllipsoidFactoryImpl : EllipsoidFactory {

    // Returns the one shared WGS84 instance, not a new one per factory.
    override val WGS84: Ellipsoid = WGS84_ELLIPSOID

    override fun createEllipsoid(id: String, semiMajorAxis: Double, inverseFlattening: Double): Ellipsoid =
        EllipsoidImpl(id, semiMajorAxis, inverseFlattening)

    override fun createGeoBoundsBuilder(ellipsoid: Ellipsoid): GeoBoundsBuilder = GeoBoundsBuilderImpl(ellipsoid)

    /**
     * The builder takes the first location's ellipsoid, or WGS84 when none is given.
     */
    override fun createGeoBoundsBuilder(vararg locations: GeoCoordinate): GeoBoundsBuilder =
        createGeoBoundsBuilder(locations.toList())

    // An empty list gives an empty WGS84 builder; otherwise coordinates are added in list order,
    // all with the first one's ellipsoid.
    override fun createGeoBoundsBuilder(locations: List<GeoCoordinate>): GeoBoundsBuilder =
        GeoBoundsBuilderImpl(locations.firstOrNull()?.ellipsoid ?: WGS84).also { builder ->
            locations.forEach { builder.addCoordinate(it) }
        }

    // The generator asks the ellipsoid for a new interpolator for each pair of endpoints, with the
    // chosen line type.
    override fun getGeoLineGenerator(ellipsoid: Ellipsoid, lineType: GeoLineType): GeoLineGenerator =
        GeoLineGeneratorImpl(ellipsoid) { from, to -> ellipsoid.getGeoLineInterpolator(from, to, lineType) }

    // Ignores the endpoints and reuses the given interpolator for every segment; the generator
    // takes that interpolator's ellipsoid.
    override fun createGeoLineGenerator(geoLineInterpolator: GeoLineInterpolator): GeoLineGenerator =
        GeoLineGeneratorImpl(geoLineInterpolator.ellipsoid) { _, _ -> geoLineInterpolator }
}
