/*
 * Builds raster coordinates, raster bounds and viewports by calling the matching implementation
 * constructors, so callers depend only on the interfaces in the raster package.
 */
package de.zalrarix.mpcore.gis.internal.raster

import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate
import de.zalrarix.mpcore.gis.proj.Projection
import de.zalrarix.mpcore.gis.raster.RasterBounds
import de.zalrarix.mpcore.gis.raster.RasterCoordinate
import de.zalrarix.mpcore.gis.raster.Viewport
import de.zalrarix.mpcore.gis.raster.ViewportFactory

class ViewportFactoryImpl : ViewportFactory {

    override fun createRasterCoordinate(x: Double, y: Double): RasterCoordinate = RasterCoordinateImpl(x, y)

    override fun createRasterBounds(minX: Double, minY: Double, width: Double, height: Double): RasterBounds =
        RasterBoundsImpl(minX, minY, width, height)

    /**
     * All seven arguments go straight to ViewportImpl in the same order. Nothing is checked or
     * changed here, so any limits on rotation, scale or dpi come from the viewport classes.
     */
    override fun createViewport(
        projection: Projection,
        displayBounds: RasterBounds,
        rotation: Double,
        scale: Double,
        dpi: Double,
        displayRefPoint: RasterCoordinate,
        worldRefPoint: ProjectedCoordinate,
    ): Viewport = ViewportImpl(projection, displayBounds, rotation, scale, dpi, displayRefPoint, worldRefPoint)
}
