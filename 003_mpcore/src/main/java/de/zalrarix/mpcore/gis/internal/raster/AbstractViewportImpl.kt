/*
 * Converts between display pixels and projected world meters for a map view set by a projection,
 * display bounds, rotation, scale, DPI and a pair of reference points that are drawn at the same
 * spot. The constructor builds one affine world-to-display transform and its inverse. Every
 * coordinate conversion, bound and boundary here comes from these two, and geo coordinates pass
 * through the projection before or after them. Bounds and boundaries are computed on first request
 * and cached, and the plain geo bounds come from subclasses. The view parameters are vals, so each
 * with... method returns either this or a new ViewportImpl built from the changed parameters.
 */
package de.zalrarix.mpcore.gis.internal.raster

import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.util.AffineTransformation
import org.locationtech.jts.geom.util.NoninvertibleTransformationException
import de.zalrarix.mpcore.toRadians
import de.zalrarix.mpcore.gis.geo.GeoBounds
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.internal.proj.ProjectedCoordinateImpl
import de.zalrarix.mpcore.gis.proj.ProjectedBounds
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate
import de.zalrarix.mpcore.gis.proj.Projection
import de.zalrarix.mpcore.gis.raster.RasterBounds
import de.zalrarix.mpcore.gis.raster.RasterCoordinate
import de.zalrarix.mpcore.gis.raster.RelativePosition
import de.zalrarix.mpcore.gis.raster.Viewport
import de.zalrarix.mpcore.gis.util.normalizedLongitude
import kotlin.math.max
import kotlin.math.min

/**
 * The world ref point always lands on the display ref point, and rotation and scale act around it.
 * Subclasses must supply computeGeoBounds.
 */
abstract class AbstractViewportImpl(
        protected val _projection: Projection,
        protected val _displayBounds: RasterBounds,

        protected val _rotation: Double, // degrees
        protected val _scale: Double, // unitless map scale; 1.0: one world meter is shown as one meter on the display.
        protected val _dpi: Double, // pixels per inch; applies to both axes.
        protected val _displayRefPoint: RasterCoordinate,
        protected val _worldRefPoint: ProjectedCoordinate): Viewport {

    /**
     * Built once in init as scale, then translate, then rotate.
     */
    private val worldToDisplayTransform: AffineTransformation
    /**
     * Null only until init sets it. Init throws if inversion fails, so the !! reads later in the
     * class never see null.
     */
    private var displayToWorldTransform: AffineTransformation? = null

    /**
     * This block runs before the second init block at the end, so worldMetersPerPixel is still
     * unset here. pixelScale reads only constructor properties, so it can already be used.
     */
    init {
        // world -> display: scale (y axis flipped), move the world ref point onto the display ref point,
        // then rotate around the display ref point.
        val scaleTrafo = AffineTransformation.scaleInstance(
            pixelScale,
            -pixelScale
        )

        // With pixelScale 0.5 and world ref (100, 200), the scaled point is (50, -100).
        val pixWorldRefPoint = createRasterCoordinate(0.0, 0.0)
        // _worldRefPoint must be a ProjectedCoordinateImpl, or the cast throws ClassCastException.
        // transform writes the scaled point into the coordinate held by pixWorldRefPoint, whose x
        // and y are read next.
        scaleTrafo.transform((_worldRefPoint as ProjectedCoordinateImpl).coordinate, (pixWorldRefPoint as RasterCoordinateImpl).coordinate)

        // Moves the scaled world ref point onto the display ref point. With display ref (50, 50)
        // and the example above, the shift is (0, 150).
        val translateTrafo = AffineTransformation.translationInstance(
            _displayRefPoint.x - pixWorldRefPoint.x,
            _displayRefPoint.y - pixWorldRefPoint.y)

        // JTS turns positive angles from +x toward +y, which appears clockwise on a display whose
        // y grows downward.
        val rotateTrafo = AffineTransformation.rotationInstance(
            _rotation.toRadians(),
            _displayRefPoint.x, _displayRefPoint.y)

        // compose changes scaleTrafo in place and returns it, so applying it means scale first,
        // then translate, then rotate. With rotation 0 and the example numbers, world (110, 200)
        // becomes (55, -100) and then (55, 50): ten meters east shows up five pixels right. World
        // (100, 210) ends at (50, 45), so north points up.
        worldToDisplayTransform = scaleTrafo.compose(translateTrafo).compose(rotateTrafo)

        try {
            // The determinant is minus pixelScale squared, so inversion fails exactly when dpi or
            // scale is zero.
            displayToWorldTransform = worldToDisplayTransform.inverse
        } catch (e: NoninvertibleTransformationException) {
            throw RuntimeException("Cannot invert transform.", e)
        }
    }

    override val projection: Projection
        get() = _projection

    override val displayBounds: RasterBounds
        get() = _displayBounds

    /**
     * Final because init calls it. An override would otherwise run before any subclass state
     * exists.
     */
    final override fun createRasterCoordinate(x: Double, y: Double): RasterCoordinate {
        return RasterCoordinateImpl(x, y)
    }

    override fun createRasterBounds(refPoint: RasterCoordinate, width: Double, height: Double): RasterBounds {
        return RasterBoundsImpl(refPoint, width, height)
    }

    override fun createRasterBounds(minX: Double, minY: Double, width: Double, height: Double): RasterBounds {
        return RasterBoundsImpl(minX, minY, width, height)
    }

    /**
     * Display to world through the inverse transform, then world to geo through the projection.
     */
    override fun toGeoCoordinate(coordinate: RasterCoordinate): GeoCoordinate {
        return _projection.toGeoCoordinate(toWorldCoordinate(coordinate))
    }

    override fun toWorldCoordinate(coordinate: RasterCoordinate): ProjectedCoordinate {
        return toWorldCoordinate(coordinate.x, coordinate.y)
    }

    override fun toWorldCoordinate(displayX: Double, displayY: Double): ProjectedCoordinate {
        val projectedLocation = toWorldCoordinateInternal(displayX, displayY)
        return _projection.createProjectedCoordinate(projectedLocation.x, projectedLocation.y)
    }

    /**
     * Returns a bare JTS coordinate that never passes through the projection. The boundary code
     * stores it and wraps it only on request.
     */
    private fun toWorldCoordinateInternal(displayX: Double, displayY: Double): Coordinate {
        return displayToWorldTransform!!.transform(
                (createRasterCoordinate(displayX, displayY) as RasterCoordinateImpl).coordinate,
                Coordinate()
        )
    }

    override fun toDisplayCoordinate(coordinate: GeoCoordinate): RasterCoordinate {
        return toDisplayCoordinate(_projection.toProjectedCoordinate(coordinate))
    }

    override fun toDisplayCoordinate(coordinate: ProjectedCoordinate): RasterCoordinate {
        // A new Coordinate is built from x and y, so any ProjectedCoordinate implementation is
        // accepted here, unlike the world ref point in init.
        val displayCoordinate = worldToDisplayTransform.transform(
                Coordinate(coordinate.x, coordinate.y),
                Coordinate()
        )
        return createRasterCoordinate(displayCoordinate.x, displayCoordinate.y)
    }

    /**
     * The cache fields are transient, so serialization leaves them out. After that they are null,
     * and the null checks rebuild them on the next call.
     */
    @Transient
    private var _worldBounds: ProjectedBounds? = null
    override fun getWorldBounds(): ProjectedBounds {
        if (_worldBounds == null) {
            _worldBounds = computeWorldBounds()
        }
        return _worldBounds!!
    }

    @Transient
    private var _worldBoundaryInternal: List<Coordinate>? = null

    @Transient
    private var _worldBoundary: List<ProjectedCoordinate>? = null

    /**
     * Wraps the cached raw ring in projected coordinates once and reuses the list afterwards.
     */
    override fun getWorldBoundary(): List<ProjectedCoordinate> {
        if (_worldBoundary == null) {
            _worldBoundary = worldBoundaryInternal.map { c ->
                _projection.createProjectedCoordinate(c.x, c.y)
            }
        }
        return _worldBoundary!!
    }

    protected val worldBoundaryInternal: List<Coordinate>
        get() {
            if (_worldBoundaryInternal == null) {
                _worldBoundaryInternal = computeWorldBoundaryInternal()
            }
            return _worldBoundaryInternal!!
        }

    override fun getRotation(): Double {
        return _rotation
    }

    override fun getScale(): Double {
        return _scale
    }

    override fun getDPI(): Double {
        return _dpi
    }

    override fun getDisplayRefPoint(): RasterCoordinate {
        return _displayRefPoint
    }

    override fun getWorldRefPoint(): ProjectedCoordinate {
        return _worldRefPoint
    }

    /**
     * Assigned in the init block at the end of the class, from pixelScale.
     */
    final override val worldMetersPerPixel: Double

    /**
     * JTS returns six entries, m00, m01, m02, m10, m11 and m12, the top two rows of the 3x3
     * matrix.
     */
    override fun getWorldToDisplayTransformMatrixEntries() = worldToDisplayTransform.matrixEntries

    override fun getDisplayToWorldTransformMatrixEntries(): DoubleArray {
        return displayToWorldTransform!!.matrixEntries
    }

    @Transient
    private var _geoBounds: GeoBounds? = null
    override fun getGeoBounds(): GeoBounds {
        if (_geoBounds == null) {
            _geoBounds = computeGeoBounds()
        }
        return _geoBounds!!
    }

    protected abstract fun computeGeoBounds(): GeoBounds

    @Transient
    private var _extendedGeoBounds: GeoBounds? = null
    override fun getExtendedGeoBounds(): GeoBounds {
        if (_extendedGeoBounds == null) {
            _extendedGeoBounds = computeExtendedGeoBounds()
        }
        return _extendedGeoBounds!!
    }

    /**
     * Projection and display bounds are compared by identity. An equal but distinct object still
     * yields a new ViewportImpl, whatever subclass this is.
     */
    override fun withProjection(projection: Projection): Viewport {
        return if (_projection !== projection)
            ViewportImpl(projection, _displayBounds, _rotation, _scale, _dpi, _displayRefPoint, _worldRefPoint)
        else
            this
    }

    override fun withDisplayBounds(displayBounds: RasterBounds): Viewport {
        return if (_displayBounds !== displayBounds)
            ViewportImpl(_projection, displayBounds, _rotation, _scale, _dpi, _displayRefPoint, _worldRefPoint)
        else
            this
    }

    /**
     * Doubles compare by value. A NaN argument always differs, so it always creates a new
     * instance.
     */
    override fun withRotation(rotation: Double): Viewport {
        return if (_rotation != rotation)
            ViewportImpl(_projection, _displayBounds, rotation, _scale, _dpi, _displayRefPoint, _worldRefPoint)
        else
            this
    }

    override fun withScale(scale: Double): Viewport {
        return if (_scale != scale)
            ViewportImpl(_projection, _displayBounds, _rotation, scale, _dpi, _displayRefPoint, _worldRefPoint)
        else
            this
    }

    override fun withDPI(dpi: Double): Viewport {
        return if (_dpi != dpi)
            ViewportImpl(_projection, _displayBounds, _rotation, _scale, dpi, _displayRefPoint, _worldRefPoint)
        else
            this
    }

    override fun withDisplayRefPoint(displayRefPoint: RasterCoordinate): Viewport {
        return if (_displayRefPoint !== displayRefPoint)
            ViewportImpl(_projection, _displayBounds, _rotation, _scale, _dpi, displayRefPoint, _worldRefPoint)
        else
            this
    }

    override fun withWorldRefPoint(worldRefPoint: ProjectedCoordinate): Viewport {
        return if (_worldRefPoint !== worldRefPoint)
            ViewportImpl(_projection, _displayBounds, _rotation, _scale, _dpi, _displayRefPoint, worldRefPoint)
        else
            this
    }

    /**
     * Only the anchor moves, because the world ref point is kept. As a result the map shifts on
     * screen.
     */
    override fun withRelativeDisplayRefPoint(relativeDisplayRefPoint: RelativePosition): Viewport {
        return withDisplayRefPoint(getDisplayRefPoint(relativeDisplayRefPoint))
    }

    /**
     * The new pair is the display point and the world point currently under it. The affine map is
     * therefore unchanged: nothing moves, and only the pivot for later rotation and scaling
     * changes. This returns this when either ref point is the same object.
     */
    override fun withBothRefPoints(relativeDisplayRefPoint: RelativePosition): Viewport {
        val newDisplayRefPoint = getDisplayRefPoint(relativeDisplayRefPoint)
        val newWorldRefPoint = toWorldCoordinate(newDisplayRefPoint)
        return if (_displayRefPoint !== newDisplayRefPoint && _worldRefPoint !== newWorldRefPoint) {
            ViewportImpl(_projection, _displayBounds, _rotation, _scale, _dpi, newDisplayRefPoint, newWorldRefPoint)
        } else {
            this
        }
    }

    /**
     * Same as above, but anchored at an absolute display point.
     */
    override fun withBothRefPoints(displayRefPoint: RasterCoordinate): Viewport {
        val worldRefPoint = toWorldCoordinate(displayRefPoint)
        return if (_worldRefPoint !== worldRefPoint && _displayRefPoint !== displayRefPoint) {
            ViewportImpl(_projection, _displayBounds, _rotation, _scale, _dpi, displayRefPoint, worldRefPoint)
        } else {
            this
        }
    }

    /**
     * Anchors at a world point and the display point where it is drawn now.
     */
    override fun withBothRefPoints(worldRefPoint: ProjectedCoordinate): Viewport {
        val displayRefPoint = toDisplayCoordinate(worldRefPoint)
        return if (_worldRefPoint !== worldRefPoint && _displayRefPoint !== displayRefPoint) {
            ViewportImpl(_projection, _displayBounds, _rotation, _scale, _dpi, displayRefPoint, worldRefPoint)
        } else {
            this
        }
    }

    /**
     * Measured from the origin, not from displayBounds.minX and minY. relX 0.5 on an 800-pixel
     * width gives x 400.
     */
    override fun getDisplayRefPoint(relativeDisplayRefPoint: RelativePosition): RasterCoordinate {
        return createRasterCoordinate(
                (relativeDisplayRefPoint.relX * _displayBounds.width),
                (relativeDisplayRefPoint.relY * _displayBounds.height)
        )
    }

    /**
     * Negates the projected direction, in degrees, that the projection reports for geographic
     * azimuth 0 at this point.
     */
    override fun getNorthUpOffset(coordinate: ProjectedCoordinate): Double {
        val northUpReferenceAzimuth = _projection.toProjectedAzimuthDeg(coordinate, 0.0)
        return -northUpReferenceAzimuth
    }

    /**
     * The world ref point stays fixed while the display ref point moves, so the whole map shifts
     * by deltaX, deltaY pixels even when rotated.
     */
    override fun withTranslationBy(deltaX: Double, deltaY: Double): Viewport {
        val newDisplayRefPoint = createRasterCoordinate(
                _displayRefPoint.x + deltaX,
                _displayRefPoint.y + deltaY
        )
        return ViewportImpl(
            _projection,
            _displayBounds,
            _rotation,
            _scale,
            _dpi,
            newDisplayRefPoint,
            _worldRefPoint)
    }

    /**
     * The pivot becomes the new display ref point and the world point under it the new world ref
     * point, so that spot stays still while scale is multiplied. With factor 2, features end up
     * twice as far from the pivot.
     */
    override fun withScaleBy(factor: Double, pivot: RasterCoordinate): Viewport {
        val newScale = _scale * factor
        val newWorldRefPoint = toWorldCoordinate(pivot)
        return ViewportImpl(
            _projection,
            _displayBounds,
            _rotation,
            newScale,
            _dpi,
            pivot,
            newWorldRefPoint)
    }

    /**
     * Uses the same pivot anchoring as scaling, so the view turns around the pivot by deltaDeg.
     */
    override fun withRotationBy(deltaDeg: Double, pivot: RasterCoordinate): Viewport {
        val newRotation = _rotation + deltaDeg
        val newWorldRefPoint = toWorldCoordinate(pivot)
        return ViewportImpl(
            _projection,
            _displayBounds,
            newRotation,
            _scale,
            _dpi,
            pivot,
            newWorldRefPoint)
    }

    /**
     * Returns the axis-aligned box around the four display corners in world space. Under rotation
     * this is larger than the view. At 45 degrees, a 100 by 100 pixel display at one meter per
     * pixel gives about 141.4 by 141.4 meters.
     */
    private fun computeWorldBounds(): ProjectedBounds {
        val ll = toWorldCoordinate(_displayBounds.minX, _displayBounds.maxY)
        val ul = toWorldCoordinate(_displayBounds.minX, _displayBounds.minY)
        val ur = toWorldCoordinate(_displayBounds.maxX, _displayBounds.minY)
        val lr = toWorldCoordinate(_displayBounds.maxX, _displayBounds.maxY)

        val minX = min(ll.x, min(ul.x, min(ur.x, lr.x)))
        val maxX = max(ll.x, max(ul.x, max(ur.x, lr.x)))
        val minY = min(ll.y, min(ul.y, min(ur.y, lr.y)))
        val maxY = max(ll.y, max(ul.y, max(ur.y, lr.y)))

        return _projection.createProjectedBounds(minX, minY, maxX - minX, maxY - minY)
    }

    /**
     * Display maxY is the bottom edge. The ring starts at the lower-left corner, goes up the left
     * edge, right along the top, down the right edge and back along the bottom, with three inner
     * samples at quarter steps per side. That gives 17 points, the last repeating the first to
     * close the ring.
     */
    private fun computeWorldBoundaryInternal(): List<Coordinate> {
        val dx = _displayBounds.width / 4
        val dy = _displayBounds.height / 4
        val ll = toWorldCoordinateInternal(_displayBounds.minX, _displayBounds.maxY)
        return listOf(
                ll,
                toWorldCoordinateInternal(_displayBounds.minX, _displayBounds.maxY - 1 * dy),
                toWorldCoordinateInternal(_displayBounds.minX, _displayBounds.maxY - 2 * dy),
                toWorldCoordinateInternal(_displayBounds.minX, _displayBounds.maxY - 3 * dy),
                toWorldCoordinateInternal(_displayBounds.minX, _displayBounds.minY),
                toWorldCoordinateInternal(_displayBounds.minX + 1 * dx, _displayBounds.minY),
                toWorldCoordinateInternal(_displayBounds.minX + 2 * dx, _displayBounds.minY),
                toWorldCoordinateInternal(_displayBounds.minX + 3 * dx, _displayBounds.minY),
                toWorldCoordinateInternal(_displayBounds.maxX, _displayBounds.minY),
                toWorldCoordinateInternal(_displayBounds.maxX, _displayBounds.minY + 1 * dy),
                toWorldCoordinateInternal(_displayBounds.maxX, _displayBounds.minY + 2 * dy),
                toWorldCoordinateInternal(_displayBounds.maxX, _displayBounds.minY + 3 * dy),
                toWorldCoordinateInternal(_displayBounds.maxX, _displayBounds.maxY),
                toWorldCoordinateInternal(_displayBounds.maxX - 1 * dx, _displayBounds.maxY),
                toWorldCoordinateInternal(_displayBounds.maxX - 2 * dx, _displayBounds.maxY),
                toWorldCoordinateInternal(_displayBounds.maxX - 3 * dx, _displayBounds.maxY),
                ll
        )
    }

    // Twice the width and height of the geo bounds, with clamped latitudes; empty bounds if that fails.
    private fun computeExtendedGeoBounds(): GeoBounds {
        // Calls computeGeoBounds directly rather than the cached getGeoBounds. Example: lon 10,
        // lat 40, width 4, height 2 gives u 8, v 39, width 8 and height 4, so the result spans lat
        // 39 to 43. The bottom never goes below -89, the top never above 89, and the width never
        // exceeds 359.9.
        try {
            val geoBounds = computeGeoBounds()
            val x = geoBounds.refPoint.lonDeg
            val y = geoBounds.refPoint.latDeg
            val w = geoBounds.widthDeg
            val h = geoBounds.heightDeg

            val u = normalizedLongitude(x - w / 2)
            val v = max(y - h / 2, -89.0)
            val ww = min(2 * w, 359.9)
            val hh = min(2 * h, 89 - v)
            return _projection.ellipsoid.createGeoBounds(u, v, ww, hh)
        } catch (e: Exception) {
            // Any exception from the subclass or the projection ends up here.
            return _projection.ellipsoid.createGeoBounds(0.0, 0.0, 0.0, 0.0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the same runtime class, so an AbstractViewportImpl subclass never equals a
        // ViewportImpl even with identical parameters.
        if (other == null || javaClass != other.javaClass) return false

        val that = other as AbstractViewportImpl

        if (_projection != that._projection) return false
        if (_displayBounds != that._displayBounds) return false
        if (_rotation != that._rotation) return false
        if (_scale != that._scale) return false
        if (_dpi != that._dpi) return false
        if (_displayRefPoint != that._displayRefPoint) return false
        return _worldRefPoint == that._worldRefPoint

    }

    /**
     * Combines the same seven fields that equals compares, in the same order.
     */
    override fun hashCode(): Int {
        var result = _projection.hashCode()
        result = 31 * result + _displayBounds.hashCode()
        result = 31 * result + _rotation.hashCode()
        result = 31 * result + _scale.hashCode()
        result = 31 * result + _dpi.hashCode()
        result = 31 * result + _displayRefPoint.hashCode()
        result = 31 * result + _worldRefPoint.hashCode()
        return result
    }

    private val pixelScale: Double
        get() {
            // 96 dpi gives about 3779.5 pixels per display meter. With scale 0.0001, that is about
            // 0.378 pixels per world meter, or about 2.646 world meters per pixel.
            val dpm = _dpi * 100 / 2.54 // convert dpi to pixel/m
            return dpm * _scale
        }

    /**
     * Placed after the first init block. If that block throws for zero dpi or scale, this division
     * is never reached.
     */
    init {
        worldMetersPerPixel = 1 / pixelScale
    }
}
