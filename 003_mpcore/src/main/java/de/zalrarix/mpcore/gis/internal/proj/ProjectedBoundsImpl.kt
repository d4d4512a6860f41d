/*
 * Rectangle in the projected plane built on AbstractBoundsImpl. It exposes its minimum corner as a
 * ProjectedCoordinate ref point.
 */
package de.zalrarix.mpcore.gis.internal.proj

import de.zalrarix.mpcore.gis.internal.AbstractBoundsImpl
import de.zalrarix.mpcore.gis.proj.ProjectedBounds
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate

class ProjectedBoundsImpl(minX: Double, minY: Double, width: Double, height: Double) :
    AbstractBoundsImpl<ProjectedCoordinate>(minX, minY, width, height), ProjectedBounds {

    /**
     * Built anew on each read from minX and minY.
     */
    override val refPoint: ProjectedCoordinate
        get() = ProjectedCoordinateImpl(minX, minY)

    override fun isInside(coordinate: ProjectedCoordinate): Boolean = isInside(coordinate.x, coordinate.y)
}
