package de.zalrarix.mpcore.gis.proj

import de.zalrarix.mpcore.gis.geo.Ellipsoid

/**
 * Creates pre-defined standard projections.
 */
public interface ProjectionFactory {

    /** The normal Mercator projection on [ellipsoid], true to scale at the equator. */
    public fun createMercatorProjection(ellipsoid: Ellipsoid): Projection
}
