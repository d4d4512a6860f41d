/*
 * Keeps a Viewport that maps document coordinates to display coordinates, and builds zoom, pan and
 * fit operations on it for Document implementations. Every change goes through updateViewport. It
 * stores the new viewport, rebuilds the Compose transform matrix from the viewport's entries and,
 * unless silent, bumps a counter flow that observers use as a redraw signal. Size changes update
 * the viewport bounds silently and then call onBoundsChange. enableAutoFit sets that callback to a
 * refit, while the zoom methods and setDisplayRefPoint clear it. Zoom limits are fitScale
 * multiplied by minScale and maxScale.
 */
package de.zalrarix.mpdocview.compose

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import de.zalrarix.mpdocview.core.viewport.DisplayBounds
import de.zalrarix.mpdocview.core.viewport.DisplayCoordinate
import de.zalrarix.mpdocview.core.viewport.DocumentBounds
import de.zalrarix.mpdocview.core.viewport.VPF
import de.zalrarix.mpdocview.core.viewport.Viewport
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

abstract class AbstractDocument : Document {

    /**
     * A counter that starts at 0 and is incremented on each non-silent update, so every request is
     * a distinct value that the StateFlow emits; the number itself carries no meaning.
     */
    protected val _redrawRequestState = MutableStateFlow(0L)
    override val redrawRequestState = _redrawRequestState.asStateFlow()

    /**
     * Derived from _viewport and kept in sync only by updateViewport, so any viewport change made
     * elsewhere would leave this matrix stale.
     */
    protected var transform = Matrix()
    /**
     * Starts as Unspecified, so the first setDisplaySize call with a real size always counts as a
     * change.
     */
    protected var currentDisplaySize = Size.Unspecified
    protected var currentDocumentSize = Size.Unspecified

    private var _viewport: Viewport = VPF.createViewport()
    override val viewport: Viewport
        get() = _viewport

    override val isScalable: Boolean = true
    override val isMovable: Boolean = true
    override val isRotatable: Boolean = true

    /**
     * Must stay in (0, maxScale]. With min 1 and max 5, setting minScale to 6 throws, so set
     * maxScale first when raising both limits.
     */
    override var minScale = 1.0
        set(value) {
            field = value.also { require(it > 0 && it <= maxScale) }
        }

    override var maxScale = 5.0
        set(value) {
            field = value.also { require(it > 0 && it >= minScale) }
        }

    /**
     * The only writer of _viewport and transform; silent skips the redraw request only.
     */
    protected fun updateViewport(viewport: Viewport, silent: Boolean = false) {
        _viewport = viewport
        transform = viewport.documentToDisplayTransformMatrixEntries.toMatrix()
        if (!silent) _redrawRequestState.update { it + 1 }
    }

    protected fun displayBounds(): DisplayBounds =
        VPF.createDisplayBounds(0.0, currentDisplaySize.width.toDouble(), 0.0, currentDisplaySize.height.toDouble())

    protected fun documentBounds(): DocumentBounds =
        VPF.createDocumentBounds(0.0, currentDocumentSize.width.toDouble(), 0.0, currentDocumentSize.height.toDouble())

    override fun setDisplaySize(size: Size) {
        if (size != currentDisplaySize) {
            currentDisplaySize = size
            // Silent because onBoundsChange may refit right after, and with auto-fit on that refit
            // is silent too.
            updateViewport(viewport.withBounds(displayBounds()), silent = true)
            onBoundsChange?.invoke(this)
        }
    }

    override fun setDocumentSize(size: Size) {
        if (size != currentDocumentSize) {
            currentDocumentSize = size
            updateViewport(viewport.withBounds(documentBounds = documentBounds()), silent = true)
            onBoundsChange?.invoke(this)
        }
    }

    override fun fitInView(silent: Boolean) {
        updateViewport(viewport.withFitCenteredInsideDisplayBounds(), silent = silent)
    }

    /**
     * Non-null only while auto-fit is on; called after each effective display or document size
     * change.
     */
    protected var onBoundsChange: ((Document) -> Unit)? = null

    override fun enableAutoFit() {
        fitInView(silent = false)
        // Refit silently whenever the display or document size changes.
        onBoundsChange = ::autoFitInView
    }

    override fun disableAutoFit() {
        onBoundsChange = null
    }

    override fun setDisplayRefPoint(displayRefPoint: DisplayCoordinate) {
        disableAutoFit()
        updateViewport(viewport.withTransforms(displayRefPoint = displayRefPoint), silent = false)
    }

    /**
     * Unlike setDisplayRefPoint, this leaves auto-fit on, so a later size change can still refit
     * and undo the move.
     */
    override fun setBothRefPoints(displayRefPoint: DisplayCoordinate) {
        updateViewport(viewport.withBothRefPoints(displayRefPoint), silent = false)
    }

    override fun zoom(
        by: Double,
        pivot: DisplayCoordinate?,
    ) {
        disableAutoFit()
        // Allowed range is relative to the fit scale. With fitScale 2, minScale 1 and maxScale 5
        // the range is [2, 10], so scaling 8 by 1.5 gives 12, which is clamped to 10.
        val minDocumentScaling = viewport.fitScale * minScale
        val maxDocumentScaling = viewport.fitScale * maxScale
        val newDocumentScaling = viewport.documentScaling * by
        val newPivot = pivot ?: viewport.displayCoordinateFor(viewport.normalizedDisplayCenter)
        updateViewport(viewport.withDocumentScaling(min(max(newDocumentScaling, minDocumentScaling), maxDocumentScaling), newPivot))
    }

    override fun zoomIn(pivot: DisplayCoordinate?) {
        disableAutoFit()
        val maxDocumentScaling = viewport.fitScale * maxScale
        // Each step multiplies by √2, so two steps double the scale; only the upper limit is
        // applied here.
        val newDocumentScaling = viewport.documentScaling * SQRT_TWO
        val newPivot = pivot ?: viewport.displayCoordinateFor(viewport.normalizedDisplayCenter)
        updateViewport(viewport.withDocumentScaling(min(newDocumentScaling, maxDocumentScaling), newPivot))
    }

    override fun zoomOut(pivot: DisplayCoordinate?) {
        disableAutoFit()
        val minDocumentScaling = viewport.fitScale * minScale
        // Two steps halve the scale; only the lower limit is applied here.
        val newDocumentScaling = viewport.documentScaling * ONE_OVER_SQRT_TWO
        val newPivot = pivot ?: viewport.displayCoordinateFor(viewport.normalizedDisplayCenter)
        updateViewport(viewport.withDocumentScaling(max(newDocumentScaling, minDocumentScaling), newPivot))
    }

    override fun zoomInMaxScale(pivot: DisplayCoordinate?) {
        disableAutoFit()
        val maxDocumentScaling = viewport.fitScale * maxScale
        val newPivot = pivot ?: viewport.displayCoordinateFor(viewport.normalizedDisplayCenter)
        updateViewport(viewport.withDocumentScaling(maxDocumentScaling, newPivot))
    }

    override fun zoomOutMinScale(pivot: DisplayCoordinate?) {
        disableAutoFit()
        val minDocumentScaling = viewport.fitScale * minScale
        val newPivot = pivot ?: viewport.displayCoordinateFor(viewport.normalizedDisplayCenter)
        updateViewport(viewport.withDocumentScaling(minDocumentScaling, newPivot))
    }

    /**
     * Splits at the midpoint of the allowed range. With range [2, 10] the threshold is 6: scaling
     * 4 jumps to 10, while scaling 10 switches back to auto-fit, which fits the view rather than
     * going to the minimum scale.
     */
    override fun toggleZoomOnMinMaxScale(pivot: DisplayCoordinate?) {
        val minDocumentScaling = viewport.fitScale * minScale
        val maxDocumentScaling = viewport.fitScale * maxScale
        if (viewport.documentScaling < (minDocumentScaling + maxDocumentScaling) / 2) zoomInMaxScale(pivot)
        else enableAutoFit()
    }

    /**
     * Takes the smaller ratio so both sides fit. A 200×100 document in a 400×400 area gives ratios
     * 2 and 4, so the result is 2.
     */
    protected fun fitScale(docWidth: Float, docHeight: Float, fitWidth: Float, fitHeight: Float): Float {
        val scaleWidth = fitWidth / docWidth
        val scaleHeight = fitHeight / docHeight
        return min(scaleWidth, scaleHeight)
    }

}

internal val SQRT_TWO: Double = sqrt(2.0)
internal val ONE_OVER_SQRT_TWO = 1 / SQRT_TWO

/**
 * Installed as onBoundsChange; refits silently, so a size change does not add a redraw request.
 */
internal fun autoFitInView(document: Document) {
    document.fitInView(silent = true)
}
