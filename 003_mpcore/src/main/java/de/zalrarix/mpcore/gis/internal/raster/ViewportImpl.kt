package de.zalrarix.mpcore.gis.internal.raster

import de.zalrarix.mpcore.gis.geo.GeoBounds
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate
import de.zalrarix.mpcore.gis.proj.Projection
import de.zalrarix.mpcore.gis.raster.RasterBounds
import de.zalrarix.mpcore.gis.raster.RasterCoordinate
import de.zalrarix.mpcore.gis.util.normalizedLongitude
import kotlin.math.max
import kotlin.math.min

class ViewportImpl(
    projection: Projection,
    displayBounds: RasterBounds,
    rotation: Double,
    scale: Double,
    dpi: Double,
    displayRefPoint: RasterCoordinate,
    worldRefPoint: ProjectedCoordinate,
) : AbstractViewportImpl(projection, displayBounds, rotation, scale, dpi, displayRefPoint, worldRefPoint) {

    /**
     * The bounds of the world boundary ring's points in geo coordinates. The ring is followed in
     * order, each longitude taken the short way from the previous point, so a view wider than
     * half the world keeps all its longitudes. The width is capped at 360.
     */
    override fun computeGeoBounds(): GeoBounds {
        var lon = Double.NaN
        var minLon = Double.POSITIVE_INFINITY
        var maxLon = Double.NEGATIVE_INFINITY
        var minLat = Double.POSITIVE_INFINITY
        var maxLat = Double.NEGATIVE_INFINITY
        worldBoundaryInternal.forEach { c ->
            val geo = _projection.toGeoCoordinate(_projection.createProjectedCoordinate(c.x, c.y))
            lon = if (lon.isNaN()) geo.lonDeg else lon + normalizedLongitude(geo.lonDeg - lon)
            minLon = min(minLon, lon)
            maxLon = max(maxLon, lon)
            minLat = min(minLat, geo.latDeg)
            maxLat = max(maxLat, geo.latDeg)
        }
        return _projection.ellipsoid.createGeoBounds(minLon, minLat, min(maxLon - minLon, 360.0), maxLat - minLat)
    }
}
