package de.zalrarix.mpcore.gis.raster

import de.zalrarix.mpcore.gis.GISCoordinate

/**
 * A location on the display in pixels; y grows downward.
 */
public interface RasterCoordinate : GISCoordinate {
    public val x: Double
    public val y: Double
}
