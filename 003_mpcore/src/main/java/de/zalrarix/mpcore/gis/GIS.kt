/*
 * Provides one process-wide GISContext whose factories and navigator are created once, in
 * declaration order, the first time the object is touched. Callers that need several factories
 * share these same instances, not fresh copies.
 */
package de.zalrarix.mpcore.gis

import de.zalrarix.mpcore.gis.geo.EllipsoidFactory
import de.zalrarix.mpcore.gis.geo.GeoidHeightModelFactory
import de.zalrarix.mpcore.gis.internal.geo.EllipsoidFactoryImpl
import de.zalrarix.mpcore.gis.internal.geo.GeoidHeightModelFactoryImpl
import de.zalrarix.mpcore.gis.internal.nav.NavigatorImpl
import de.zalrarix.mpcore.gis.internal.raster.ViewportFactoryImpl
import de.zalrarix.mpcore.gis.internal.standard.DProjectionFactory
import de.zalrarix.mpcore.gis.nav.Navigator
import de.zalrarix.mpcore.gis.proj.ProjectionFactory
import de.zalrarix.mpcore.gis.raster.ViewportFactory

/**
 * GIS toolkit core library singleton aggregating specific factories referenced by `GISContext`.
 *
 */
public object GIS : GISContext {

    public override val ellipsoidFactory: EllipsoidFactory =
        EllipsoidFactoryImpl()

    override val projectionFactory: ProjectionFactory =
        DProjectionFactory()

    override val viewportFactory: ViewportFactory =
        ViewportFactoryImpl()

    override val geoidHeightModelFactory: GeoidHeightModelFactory =
        GeoidHeightModelFactoryImpl()

    /**
     * Gets the same ProjectionFactory instance exposed by projectionFactory, so this must stay
     * declared after that property for its initializer to have run.
     */
    override val navigator: Navigator =
        NavigatorImpl(projectionFactory)




}
