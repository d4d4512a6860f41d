package de.zalrarix.mpcore.gis.internal.raster

import de.zalrarix.mpcore.gis.geo.GeoBounds
import de.zalrarix.mpcore.gis.internal.geo.GeoBoundsBuilderImpl
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate
import de.zalrarix.mpcore.gis.proj.Projection
import de.zalrarix.mpcore.gis.raster.RasterBounds
import de.zalrarix.mpcore.gis.raster.RasterCoordinate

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
     * The bounds of the world boundary ring's points in geo coordinates.
     */
    override fun computeGeoBounds(): GeoBounds {
        val builder = GeoBoundsBuilderImpl(_projection.ellipsoid)
        worldBoundaryInternal.forEach { c ->
            builder.addCoordinate(_projection.toGeoCoordinate(_projection.createProjectedCoordinate(c.x, c.y)))
        }
        return builder.toGeoBounds()
    }
}
