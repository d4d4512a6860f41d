package de.zalrarix.mpcore.gis

import de.zalrarix.mpcore.gis.geo.EllipsoidFactory
import de.zalrarix.mpcore.gis.geo.GeoidHeightModelFactory
import de.zalrarix.mpcore.gis.nav.Navigator
import de.zalrarix.mpcore.gis.proj.ProjectionFactory
import de.zalrarix.mpcore.gis.raster.ViewportFactory

/**
 * Lists the factories and services a GIS client works with. GIS is one shared implementation of
 * it.
 */
public interface GISContext {
    /** [EllipsoidFactory] to get [Ellipsoid] instances */
    public val ellipsoidFactory: EllipsoidFactory

    /**
     * [ProjectionFactory] to create pre-defined *standard* projections
     *
     * @see ProjectionFactory
     */
    public val projectionFactory: ProjectionFactory

    /**
     * [ViewportFactory] to create and manage instances of [Viewport]
     *
     * @see ViewportFactory
     * @see Viewport
     */
    public val viewportFactory: ViewportFactory

    /**
     * Source of GeoidHeightModel instances that relate geoid heights to a reference ellipsoid.
     */
    public val geoidHeightModelFactory: GeoidHeightModelFactory

    public val navigator: Navigator
}
