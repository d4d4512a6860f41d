package de.zalrarix.mpcore.gis.raster

/**
 * A display position as a fraction of the display's width and height; (0.5, 0.5) is the centre.
 */
public data class RelativePosition(
    val relX: Double,
    val relY: Double,
)
