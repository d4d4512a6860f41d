package de.zalrarix.mpcore.gis.internal.standard

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.internal.proj.ProjectedBoundsImpl
import de.zalrarix.mpcore.gis.internal.proj.ProjectedCoordinateImpl
import de.zalrarix.mpcore.gis.proj.ProjectedBounds
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate
import de.zalrarix.mpcore.gis.proj.Projection
import de.zalrarix.mpcore.toDegrees
import de.zalrarix.mpcore.toRadians
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atanh
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tanh

/**
 * The normal Mercator projection on an ellipsoid, with the central meridian at 0°: x = a·λ and
 * y = a·ψ, where ψ is the isometric latitude. It is true to scale along the equator and conformal
 * with north up everywhere.
 */
data class MercatorProjection(override val ellipsoid: Ellipsoid) : Projection {

    private val a = ellipsoid.semiMajorAxis
    private val e = sqrt(1 - (ellipsoid.semiMinorAxis / a).let { it * it })

    override fun createProjectedCoordinate(x: Double, y: Double): ProjectedCoordinate = ProjectedCoordinateImpl(x, y)

    override fun createProjectedBounds(minX: Double, minY: Double, width: Double, height: Double): ProjectedBounds =
        ProjectedBoundsImpl(minX, minY, width, height)

    override fun toProjectedCoordinate(coordinate: GeoCoordinate): ProjectedCoordinate {
        val sinPhi = sin(coordinate.latDeg.toRadians())
        val psi = atanh(sinPhi) - e * atanh(e * sinPhi)
        return createProjectedCoordinate(a * coordinate.lonDeg.toRadians(), a * psi)
    }

    /**
     * Solves ψ = atanh(sin φ) − e·atanh(e·sin φ) for φ by fixed-point iteration, which converges
     * to machine precision in a few steps.
     */
    override fun toGeoCoordinate(coordinate: ProjectedCoordinate): GeoCoordinate {
        val psi = coordinate.y / a
        var phi = asin(tanh(psi))
        for (i in 0 until 30) {
            val next = asin(tanh(psi + e * atanh(e * sin(phi))))
            val done = abs(next - phi) < 1e-15
            phi = next
            if (done) break
        }
        return ellipsoid.createGeoCoordinate((coordinate.x / a).toDegrees(), phi.toDegrees())
    }

    override fun toProjectedAzimuthDeg(coordinate: ProjectedCoordinate, azimuthDeg: Double): Double = azimuthDeg
}
