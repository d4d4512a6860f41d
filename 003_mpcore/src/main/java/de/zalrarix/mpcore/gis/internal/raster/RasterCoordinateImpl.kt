/*
 * Display position in pixels; storage is inherited from AbstractCoordinateImpl.
 */
package de.zalrarix.mpcore.gis.internal.raster

import de.zalrarix.mpcore.gis.internal.AbstractCoordinateImpl
import de.zalrarix.mpcore.gis.raster.RasterCoordinate

class RasterCoordinateImpl(x: Double, y: Double) : AbstractCoordinateImpl(x, y), RasterCoordinate
