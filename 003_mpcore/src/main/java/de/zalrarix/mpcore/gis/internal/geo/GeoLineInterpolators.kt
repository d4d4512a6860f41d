package de.zalrarix.mpcore.gis.internal.geo

import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.geo.GeoLineInterpolator
import de.zalrarix.mpcore.gis.geo.GeoLineType
import de.zalrarix.mpcore.gis.util.normalizedLongitude
import de.zalrarix.mpcore.toDegrees
import de.zalrarix.mpcore.toRadians
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.atanh
import kotlin.math.hypot
import kotlin.math.sin
import net.sf.geographiclib.Geodesic
import net.sf.geographiclib.GeodesicMask

/** An azimuth in degrees clockwise from north, in [0, 360). */
private fun normalizedAzimuth(azimuthDeg: Double): Double = normalizedLongitude(azimuthDeg - 180.0) + 180.0

/**
 * The shortest route on the ellipsoid, from GeographicLib on the ellipsoid's own axes.
 */
class GeodesicLineInterpolator(
    override val ellipsoid: EllipsoidImpl,
    override val from: GeoCoordinate,
    override val to: GeoCoordinate,
) : GeoLineInterpolator {

    private val line = Geodesic(ellipsoid.semiMajorAxis, ellipsoid.flattening)
        .InverseLine(from.latDeg, from.lonDeg, to.latDeg, to.lonDeg, GeodesicMask.ALL)

    override val distanceMeters: Double = line.Distance()

    override fun getLocationAt(t: Double): GeoCoordinate =
        line.Position(t * distanceMeters).let { ellipsoid.createGeoCoordinate(normalizedLongitude(it.lon2), it.lat2) }

    override fun getAzimuthDegAt(t: Double): Double = normalizedAzimuth(line.Position(t * distanceMeters).azi2)
}

/**
 * A line given as a path of longitude and latitude over u in [0, 1]: straight in degrees, a rhumb
 * line (the longitude linear in the isometric latitude), a meridian or a parallel. The path is
 * measured in [STEPS] pieces, so that t runs in proportion to the distance along it.
 */
class PathLineInterpolator(
    override val ellipsoid: EllipsoidImpl,
    override val from: GeoCoordinate,
    override val to: GeoCoordinate,
    lineType: GeoLineType,
) : GeoLineInterpolator {

    private val lon0 = from.lonDeg
    private val lat0 = from.latDeg
    private val deltaLon = when (lineType) {
        GeoLineType.STRAIGHT -> to.lonDeg - from.lonDeg
        GeoLineType.MERIDIAN -> 0.0
        else -> normalizedLongitude(to.lonDeg - from.lonDeg)
    }
    private val deltaLat = if (lineType == GeoLineType.PARALLEL) 0.0 else to.latDeg - from.latDeg

    private fun isometricLatitude(latDeg: Double): Double {
        val e = ellipsoid.eccentricity
        val sinPhi = sin(latDeg.toRadians())
        return atanh(sinPhi) - e * atanh(e * sinPhi)
    }

    private val psi0 = isometricLatitude(lat0)
    private val deltaPsi = isometricLatitude(to.latDeg) - psi0

    // A rhumb line whose isometric latitudes differ only by rounding runs along the parallel.
    private val isRhumb = lineType == GeoLineType.RHUMB && abs(deltaPsi) > 1e-12

    /** The point at path parameter u as longitude and latitude in degrees. */
    private fun pathAt(u: Double): Pair<Double, Double> {
        val lat = lat0 + u * deltaLat
        val lon = if (isRhumb) lon0 + deltaLon * (isometricLatitude(lat) - psi0) / deltaPsi else lon0 + u * deltaLon
        return Pair(lon, lat)
    }

    private fun stepMeters(u1: Double, u2: Double): Pair<Double, Double> {
        val (lon1, lat1) = pathAt(u1)
        val (lon2, lat2) = pathAt(u2)
        return ellipsoid.localStepMeters(lon1, lat1, lon2, lat2)
    }

    /** The distance from the start to u = i / STEPS for each i. */
    private val cumulative = DoubleArray(STEPS + 1).also { c ->
        for (i in 1..STEPS) {
            c[i] = c[i - 1] + stepMeters((i - 1).toDouble() / STEPS, i.toDouble() / STEPS).let { hypot(it.first, it.second) }
        }
    }

    override val distanceMeters: Double = cumulative[STEPS]

    /** The path parameter at which the distance along the path is t times the whole. */
    private fun pathParameter(t: Double): Double {
        if (distanceMeters == 0.0) return t
        val target = t * distanceMeters
        val i = cumulative.binarySearch(target).let { if (it >= 0) it else -it - 2 }.coerceIn(0, STEPS - 1)
        val piece = cumulative[i + 1] - cumulative[i]
        val fraction = if (piece == 0.0) 0.0 else (target - cumulative[i]) / piece
        return (i + fraction) / STEPS
    }

    override fun getLocationAt(t: Double): GeoCoordinate =
        pathAt(pathParameter(t)).let { (lon, lat) -> ellipsoid.createGeoCoordinate(normalizedLongitude(lon), lat) }

    /** The direction of a short piece of the path around t. */
    override fun getAzimuthDegAt(t: Double): Double {
        val u = pathParameter(t).coerceIn(0.5 / STEPS, 1 - 0.5 / STEPS)
        val (east, north) = stepMeters(u - 0.5 / STEPS, u + 0.5 / STEPS)
        return normalizedAzimuth(atan2(east, north).toDegrees())
    }

    private companion object {
        const val STEPS = 256
    }
}
