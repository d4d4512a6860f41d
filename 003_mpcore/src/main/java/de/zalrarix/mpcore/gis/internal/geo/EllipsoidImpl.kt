package de.zalrarix.mpcore.gis.internal.geo

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.geo.GeoBounds
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.geo.GeoLineInterpolator
import de.zalrarix.mpcore.gis.geo.GeoLineType
import de.zalrarix.mpcore.toRadians
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * An ellipsoid of revolution; an inverse flattening of 0 makes it a sphere of radius
 * [semiMajorAxis].
 */
data class EllipsoidImpl(
    override val ID: String,
    override val semiMajorAxis: Double,
    override val inverseFlattening: Double,
) : Ellipsoid {

    val flattening: Double = if (inverseFlattening == 0.0) 0.0 else 1 / inverseFlattening

    override val semiMinorAxis: Double = semiMajorAxis * (1 - flattening)

    override val isSphere: Boolean
        get() = flattening == 0.0

    /** The square of the first eccentricity. */
    private val e2 = flattening * (2 - flattening)

    override fun isCompatibleWith(ellipsoid: Ellipsoid): Boolean =
        semiMajorAxis == ellipsoid.semiMajorAxis && semiMinorAxis == ellipsoid.semiMinorAxis

    override fun createGeoCoordinate(lonDeg: Double, latDeg: Double): GeoCoordinate =
        GeoCoordinateImpl(this, lonDeg, latDeg)

    override fun createGeoBounds(refPointLonDeg: Double, refPointLatDeg: Double, widthDeg: Double, heightDeg: Double): GeoBounds =
        GeoBoundsImpl(this, refPointLonDeg, refPointLatDeg, widthDeg, heightDeg)

    override fun getGeoLineInterpolator(from: GeoCoordinate, to: GeoCoordinate, lineType: GeoLineType): GeoLineInterpolator =
        when (lineType) {
            GeoLineType.GEODESIC -> GeodesicLineInterpolator(this, from, to)
            else -> PathLineInterpolator(this, from, to, lineType)
        }

    /**
     * The east and north components in meters of a small step from (lon1, lat1) to (lon2, lat2)
     * in degrees, from the radii of curvature at the middle latitude.
     */
    fun localStepMeters(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Pair<Double, Double> {
        val phi = ((lat1 + lat2) / 2).toRadians()
        val w = sqrt(1 - e2 * sin(phi) * sin(phi))
        val primeVertical = semiMajorAxis / w
        val meridional = semiMajorAxis * (1 - e2) / (w * w * w)
        return Pair(primeVertical * cos(phi) * (lon2 - lon1).toRadians(), meridional * (lat2 - lat1).toRadians())
    }

    /** The first eccentricity. */
    val eccentricity: Double
        get() = sqrt(e2)
}
