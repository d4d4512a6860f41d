package de.zalrarix.mpcore.gis.raster

import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate
import de.zalrarix.mpcore.gis.proj.Projection

/**
 * Creates raster coordinates, raster bounds and viewports.
 */
public interface ViewportFactory {
    public fun createRasterCoordinate(x: Double, y: Double): RasterCoordinate
    public fun createRasterBounds(minX: Double, minY: Double, width: Double, height: Double): RasterBounds

    /**
     * The world point [worldRefPoint] shows at the display point [displayRefPoint]; the map turns
     * by [rotation] degrees around it at map [scale] on a display of [dpi] pixels per inch.
     */
    public fun createViewport(
        projection: Projection,
        displayBounds: RasterBounds,
        rotation: Double,
        scale: Double,
        dpi: Double,
        displayRefPoint: RasterCoordinate,
        worldRefPoint: ProjectedCoordinate,
    ): Viewport
}
