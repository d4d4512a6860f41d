/*
 * Bounds type that fixes GISBounds to raster coordinates.
 */
package de.zalrarix.mpcore.gis.raster

import de.zalrarix.mpcore.gis.GISBounds

public interface RasterBounds : GISBounds<RasterCoordinate>
