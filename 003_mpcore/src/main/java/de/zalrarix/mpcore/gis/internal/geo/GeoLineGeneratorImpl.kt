package de.zalrarix.mpcore.gis.internal.geo

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.geo.GeoLineGenerator
import de.zalrarix.mpcore.gis.geo.GeoLineInterpolator

/**
 * Flattens a line into points by halving it until neighbours are at most maxDist meters apart or
 * maxDepth halvings are reached. [interpolatorFor] gives the line for each segment.
 */
class GeoLineGeneratorImpl(
    private val ellipsoid: Ellipsoid,
    private val interpolatorFor: (from: GeoCoordinate, to: GeoCoordinate) -> GeoLineInterpolator,
) : GeoLineGenerator {

    override fun addLineSegment(
        fromLon: Double, fromLat: Double,
        toLon: Double, toLat: Double,
        maxDist: Double,
        maxDepth: Int,
        flattenedCurve: MutableList<GeoCoordinate>,
        append: Boolean
    ) = addLineSegment(
        ellipsoid.createGeoCoordinate(fromLon, fromLat), ellipsoid.createGeoCoordinate(toLon, toLat),
        maxDist, maxDepth, flattenedCurve, append
    )

    /**
     * Adds from (unless append continues a list that already ends at it), the points between, and
     * to.
     */
    override fun addLineSegment(
        from: GeoCoordinate, to: GeoCoordinate,
        maxDist: Double,
        maxDepth: Int,
        flattenedCurve: MutableList<GeoCoordinate>,
        append: Boolean
    ) {
        val interpolator = interpolatorFor(from, to)
        fun addBetween(t0: Double, t1: Double, depth: Int) {
            if (depth >= maxDepth || interpolator.distanceMeters * (t1 - t0) <= maxDist) return
            val middle = (t0 + t1) / 2
            addBetween(t0, middle, depth + 1)
            flattenedCurve.add(interpolator.getLocationAt(middle))
            addBetween(middle, t1, depth + 1)
        }
        if (!append) flattenedCurve.add(from)
        addBetween(0.0, 1.0, 0)
        flattenedCurve.add(to)
    }
}
