/*
 * Contract between a view and a zoomable, movable document: the view reports sizes, forwards
 * gestures as zoom and reference-point calls, and redraws when redrawRequestState emits a new
 * value. viewport holds the current document-to-display mapping.
 */
package de.zalrarix.mpdocview.compose

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import de.zalrarix.mpdocview.core.viewport.DisplayCoordinate
import de.zalrarix.mpdocview.core.viewport.Viewport
import kotlinx.coroutines.flow.StateFlow

interface Document {

    /**
     * Its value only changes to signal that a redraw is needed.
     */
    val redrawRequestState: StateFlow<Long>

    val isScalable: Boolean

    val isMovable: Boolean

    val isRotatable: Boolean

    var minScale: Double

    var maxScale: Double

    val viewport: Viewport

    fun setDisplaySize(size: Size)

    fun setDocumentSize(size: Size)

    /**
     * redrawRequest receives the current redrawRequestState value. overlay is optional extra
     * drawing in the same DrawScope.
     */
    fun render(drawScope: DrawScope, redrawRequest: Long, overlay: (DrawScope.() -> Unit)? = null)

    fun fitInView(silent: Boolean = false)

    fun enableAutoFit()

    fun disableAutoFit()

    fun setDisplayRefPoint(displayRefPoint: DisplayCoordinate)

    fun setBothRefPoints(displayRefPoint: DisplayCoordinate)

    /**
     * by is a factor applied to the current scale; a null pivot leaves the pivot choice to the
     * implementation.
     */
    fun zoom(
        by: Double,
        pivot: DisplayCoordinate? = null,
    )

    fun zoomIn(pivot: DisplayCoordinate? = null)

    fun zoomOut(pivot: DisplayCoordinate? = null)

    fun zoomInMaxScale(pivot: DisplayCoordinate? = null)

    fun zoomOutMinScale(pivot: DisplayCoordinate? = null)

    fun toggleZoomOnMinMaxScale(pivot: DisplayCoordinate? = null)

}
