/*
 * Bounds type that fixes GISBounds to projected coordinates.
 */
package de.zalrarix.mpcore.gis.proj

import de.zalrarix.mpcore.gis.GISBounds

public interface ProjectedBounds : GISBounds<ProjectedCoordinate>
