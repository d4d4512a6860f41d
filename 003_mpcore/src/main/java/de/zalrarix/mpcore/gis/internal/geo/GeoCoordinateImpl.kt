/*
 * Pairs a longitude and latitude in degrees with their ellipsoid, compared by value.
 */
package de.zalrarix.mpcore.gis.internal.geo

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.geo.GeoCoordinate

data class GeoCoordinateImpl(
    override val ellipsoid: Ellipsoid,
    override val lonDeg: Double,
    override val latDeg: Double,
) : GeoCoordinate
