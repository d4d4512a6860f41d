/*
 * Contract for a map view that links three coordinate systems: display pixels, projected world
 * coordinates and geo coordinates. Its members fall into groups: raster factories, conversions
 * between the systems, the visible extent in world and geo terms, the defining parameters, matrix
 * entries for both directions, and with* methods that return a modified copy. ViewportImpl finds
 * the geo extent by walking the world boundary ring back through the projection.
 */
package de.zalrarix.mpcore.gis.raster

import de.zalrarix.mpcore.gis.geo.GeoBounds
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.proj.ProjectedBounds
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate
import de.zalrarix.mpcore.gis.proj.Projection

/**
 * An immutable view of a projected map on a display: the world ref point shows at the display ref
 * point, at a map scale and rotation. The with* methods return the changed view.
 */
public interface Viewport {
    public val projection: Projection
    public val displayBounds: RasterBounds
    /** World meters that one display pixel covers. */
    public val worldMetersPerPixel: Double

    /**
     * Lets callers create raster values without naming the implementation classes.
     */
    public fun createRasterCoordinate(x: Double, y: Double): RasterCoordinate
    public fun createRasterBounds(refPoint: RasterCoordinate, width: Double, height: Double): RasterBounds
    public fun createRasterBounds(minX: Double, minY: Double, width: Double, height: Double): RasterBounds

    /**
     * Converts from display to geo; the toWorldCoordinate pair stops at projected coordinates.
     */
    public fun toGeoCoordinate(coordinate: RasterCoordinate): GeoCoordinate
    public fun toWorldCoordinate(coordinate: RasterCoordinate): ProjectedCoordinate
    public fun toWorldCoordinate(displayX: Double, displayY: Double): ProjectedCoordinate
    /**
     * Both overloads return display pixels, one from geo and one from world coordinates.
     */
    public fun toDisplayCoordinate(coordinate: GeoCoordinate): RasterCoordinate
    public fun toDisplayCoordinate(coordinate: ProjectedCoordinate): RasterCoordinate

    public fun getWorldBounds(): ProjectedBounds
    /**
     * Given as a list of points rather than as a rectangle like getWorldBounds.
     */
    public fun getWorldBoundary(): List<ProjectedCoordinate>
    public fun getGeoBounds(): GeoBounds
    public fun getExtendedGeoBounds(): GeoBounds

    public fun getRotation(): Double
    public fun getScale(): Double
    public fun getDPI(): Double
    public fun getDisplayRefPoint(): RasterCoordinate
    public fun getWorldRefPoint(): ProjectedCoordinate
    public fun getDisplayRefPoint(relativeDisplayRefPoint: RelativePosition): RasterCoordinate
    public fun getNorthUpOffset(coordinate: ProjectedCoordinate): Double
    /**
     * Two arrays, one for each direction between world and display.
     */
    public fun getWorldToDisplayTransformMatrixEntries(): DoubleArray
    public fun getDisplayToWorldTransformMatrixEntries(): DoubleArray

    public fun withProjection(projection: Projection): Viewport
    public fun withDisplayBounds(displayBounds: RasterBounds): Viewport
    public fun withRotation(rotation: Double): Viewport
    public fun withScale(scale: Double): Viewport
    public fun withDPI(dpi: Double): Viewport
    public fun withDisplayRefPoint(displayRefPoint: RasterCoordinate): Viewport
    public fun withWorldRefPoint(worldRefPoint: ProjectedCoordinate): Viewport
    public fun withRelativeDisplayRefPoint(relativeDisplayRefPoint: RelativePosition): Viewport
    public fun withBothRefPoints(relativeDisplayRefPoint: RelativePosition): Viewport
    public fun withBothRefPoints(displayRefPoint: RasterCoordinate): Viewport
    public fun withBothRefPoints(worldRefPoint: ProjectedCoordinate): Viewport
    /**
     * Shifts the view by the given deltas.
     */
    public fun withTranslationBy(deltaX: Double, deltaY: Double): Viewport
    /**
     * withScaleBy and withRotationBy take a display pivot for the change.
     */
    public fun withScaleBy(factor: Double, pivot: RasterCoordinate): Viewport
    public fun withRotationBy(deltaDeg: Double, pivot: RasterCoordinate): Viewport
}
