/*
 * Collects a geographic box from coordinates added one at a time. The first addCoordinate call
 * sets all four fields, and later calls widen the latitude range and, when needed, one end of the
 * longitude range. reset puts the fields back to NaN. The getters read the fields directly and
 * normalize longitudes on output, and toGeoBounds passes the de-normalized west end and both
 * extents to the ellipsoid. Before any coordinate, the numeric getters return NaN, getRefPoint
 * returns null and containsCoordinate returns false.
 */
package de.zalrarix.mpcore.gis.internal.geo

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.geo.GeoBounds
import de.zalrarix.mpcore.gis.geo.GeoBoundsBuilder
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.util.normalizedLongitude
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps the box as a de-normalized longitude range [minLon, maxLon] and a latitude range. Each
 * longitude outside the range widens it the shorter way round, so across the 180th meridian
 * maxLon passes 180 or minLon passes -180. All values are NaN while undefined.
 */
class GeoBoundsBuilderImpl(private val ellipsoid: Ellipsoid) : GeoBoundsBuilder {

    private var minLon = Double.NaN
    private var maxLon = Double.NaN
    private var minLat = Double.NaN
    private var maxLat = Double.NaN

    override fun addCoordinate(location: GeoCoordinate) = addCoordinate(location.lonDeg, location.latDeg)

    override fun addCoordinate(lonDeg: Double, latDeg: Double) {
        // The first longitude is normalized, so later eastward offsets are measured from a
        // longitude in the normal range.
        if (!isDefined()) {
            minLon = normalizedLongitude(lonDeg)
            maxLon = minLon
            minLat = latDeg
            maxLat = latDeg
            return
        }
        minLat = min(minLat, latDeg)
        maxLat = max(maxLat, latDeg)
        // A longitude is outside when its eastward offset from minLon exceeds the width. For
        // 170..175, adding -178 gives an offset of 12, which is more than 5; east is 7 and west is
        // 348, so maxLon becomes 182.
        if (eastwardDeg(minLon, lonDeg) > getWidthDeg()) {
            val east = eastwardDeg(maxLon, lonDeg)
            val west = eastwardDeg(lonDeg, minLon)
            // On a tie the range grows eastward.
            if (east <= west) maxLon += east else minLon -= west
        }
    }

    override fun reset() {
        minLon = Double.NaN
        maxLon = Double.NaN
        minLat = Double.NaN
        maxLat = Double.NaN
    }

    /**
     * All four fields are set and cleared together, so minLon alone decides whether the box is
     * defined.
     */
    override fun isDefined(): Boolean = !minLon.isNaN()

    override fun getDeNormalizedMinLongitude(): Double = minLon

    override fun getDeNormalizedMaxLongitude(): Double = maxLon

    override fun getRefPoint(): GeoCoordinate? =
        if (isDefined()) ellipsoid.createGeoCoordinate(getRefPointLongitude(), getRefPointLatitude()) else null

    override fun getRefPointLongitude(): Double = getWestBoundLongitude()

    override fun getRefPointLatitude(): Double = minLat

    override fun getWidthDeg(): Double = maxLon - minLon

    override fun getHeightDeg(): Double = maxLat - minLat

    override fun getCenterPoint(): GeoCoordinate =
        ellipsoid.createGeoCoordinate(getCenterPointLongitude(), getCenterPointLatitude())

    /**
     * Averaging the de-normalized ends keeps the centre right across the 180th meridian: 170..182
     * gives 176.
     */
    override fun getCenterPointLongitude(): Double = normalizedLongitude((minLon + maxLon) / 2)

    override fun getCenterPointLatitude(): Double = (minLat + maxLat) / 2

    override fun getSouthBoundLatitude(): Double = minLat

    override fun getNorthBoundLatitude(): Double = maxLat

    override fun getWestBoundLongitude(): Double = normalizedLongitude(minLon)

    /**
     * Read from the built bounds object, so that object decides how an east end past 180 is
     * reported.
     */
    override fun getEastBoundLongitude(): Double = toGeoBounds().eastBoundLongitude

    override fun toGeoBounds(): GeoBounds =
        ellipsoid.createGeoBounds(minLon, minLat, getWidthDeg(), getHeightDeg())

    override fun containsCoordinate(location: GeoCoordinate): Boolean =
        containsCoordinate(location.lonDeg, location.latDeg)

    /**
     * Uses the same eastward test as addCoordinate, so a point is contained exactly when adding it
     * would change neither range.
     */
    override fun containsCoordinate(lonDeg: Double, latDeg: Double): Boolean =
        isDefined() && latDeg in minLat..maxLat && eastwardDeg(minLon, lonDeg) <= getWidthDeg()
}
