package de.zalrarix.mpcore.gis.proj

import de.zalrarix.mpcore.gis.GISCoordinate

/**
 * A location in a projection's plane, in meters.
 */
public interface ProjectedCoordinate : GISCoordinate {
    public val x: Double
    public val y: Double
}
