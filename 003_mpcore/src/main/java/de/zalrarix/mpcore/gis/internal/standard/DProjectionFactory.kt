/*
 * ProjectionFactory whose only product is MercatorProjection, newly built on each call for the
 * given ellipsoid.
 */
package de.zalrarix.mpcore.gis.internal.standard

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.proj.Projection
import de.zalrarix.mpcore.gis.proj.ProjectionFactory

class DProjectionFactory : ProjectionFactory {

    override fun createMercatorProjection(ellipsoid: Ellipsoid): Projection = MercatorProjection(ellipsoid)
}
