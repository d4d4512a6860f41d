/*
 * Projected x and y; storage is inherited from AbstractCoordinateImpl.
 */
package de.zalrarix.mpcore.gis.internal.proj

import de.zalrarix.mpcore.gis.internal.AbstractCoordinateImpl
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate

class ProjectedCoordinateImpl(x: Double, y: Double) : AbstractCoordinateImpl(x, y), ProjectedCoordinate
