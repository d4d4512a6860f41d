/*
 * Declares how a segment between two positions is turned into coordinates written into a list the
 * caller supplies, given either as raw longitude/latitude values or as GeoCoordinate endpoints.
 */
package de.zalrarix.mpcore.gis.geo

public interface GeoLineGenerator {

    public fun addLineSegment(
        fromLon: Double, fromLat: Double,
        toLon: Double, toLat: Double,
        maxDist: Double,
        maxDepth: Int,
        flattenedCurve: MutableList<GeoCoordinate>,
        append: Boolean
    )

    public fun addLineSegment(
        from: GeoCoordinate, to: GeoCoordinate,
        maxDist: Double,
        maxDepth: Int,
        flattenedCurve: MutableList<GeoCoordinate>,
        append: Boolean
    )

}
