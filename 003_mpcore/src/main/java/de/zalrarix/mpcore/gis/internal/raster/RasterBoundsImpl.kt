/*
 * Rectangle in display pixels built on AbstractBoundsImpl. It exposes its minimum corner as a
 * RasterCoordinate ref point.
 */
package de.zalrarix.mpcore.gis.internal.raster

import de.zalrarix.mpcore.gis.internal.AbstractBoundsImpl
import de.zalrarix.mpcore.gis.raster.RasterBounds
import de.zalrarix.mpcore.gis.raster.RasterCoordinate

class RasterBoundsImpl(minX: Double, minY: Double, width: Double, height: Double) :
    AbstractBoundsImpl<RasterCoordinate>(minX, minY, width, height), RasterBounds {

    /**
     * The ref point's x and y become minX and minY, which is what refPoint returns.
     */
    constructor(refPoint: RasterCoordinate, width: Double, height: Double) : this(refPoint.x, refPoint.y, width, height)

    override val refPoint: RasterCoordinate
        get() = RasterCoordinateImpl(minX, minY)

    override fun isInside(coordinate: RasterCoordinate): Boolean = isInside(coordinate.x, coordinate.y)
}
