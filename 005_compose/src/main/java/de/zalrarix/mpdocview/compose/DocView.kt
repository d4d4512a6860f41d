/*
 * Draws a Document on a full-size, clipped Compose canvas and routes pointer input into it. Three
 * pointer-input handlers run side by side. Taps set reference points and toggle zoom. Transform
 * gestures zoom or pan, and a MoveHandler may take single-pointer moves first. Raw events turn the
 * scroll wheel into stepwise zoom. Layout reports the canvas size back to the document, and the
 * document's redraw request state drives repainting. A counter, bumped on each press, tags the
 * moves sent to the handler.
 */
package de.zalrarix.mpdocview.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import de.zalrarix.mpdocview.core.MoveHandler
import de.zalrarix.mpdocview.core.viewport.DisplayCoordinate
import de.zalrarix.mpdocview.core.viewport.DocumentCoordinate
import de.zalrarix.mpdocview.core.viewport.VPF

@Composable
fun DocView(
    document: Document,
    moveHandler: MoveHandler? = null,
    overlay: ((DrawScope) -> Unit)? = null,
    modifier: Modifier = Modifier,
    useDefaultTouchSlop: Boolean = true
) {
    // Widens the Compose pixel offset's float components to the doubles the core coordinate type
    // uses.
    fun Offset.toDisplayCoordinate(): DisplayCoordinate = VPF.createDisplayCoordinate(x.toDouble(), y.toDouble())

    fun Offset.toDocumentCoordinate(document: Document): DocumentCoordinate =
        document.viewport.toDocumentCoordinate(toDisplayCoordinate())

    // Reading this state here ties the canvas to the document's redraw requests; the value is
    // passed on to render.
    val redrawRequest by document.redrawRequestState.collectAsState()
    // Remembered across recompositions so it keeps counting; its Int-truncated value lets a move
    // handler tell one press's moves from the next.
    var gestureId by remember { mutableStateOf(0L) }

    val originalViewConfiguration = LocalViewConfiguration.current
    val density = LocalDensity.current
    // With the default slop off, the slop is 0.125 dp in pixels, e.g. 0.25 px at density 2, so
    // drags start after almost no movement.
    val localTouchSlop = if (useDefaultTouchSlop) originalViewConfiguration.touchSlop else with(density) { 0.125f.dp.toPx() }
    // Same as the surrounding view configuration, except for the touch slop.
    val viewConfiguration = remember(localTouchSlop) {
        object : ViewConfiguration {
            override val doubleTapMinTimeMillis: Long
                get() = originalViewConfiguration.doubleTapMinTimeMillis
            override val doubleTapTimeoutMillis: Long
                get() = originalViewConfiguration.doubleTapTimeoutMillis
            override val longPressTimeoutMillis: Long
                get() = originalViewConfiguration.longPressTimeoutMillis
            override val touchSlop: Float
                get() = localTouchSlop
        }
    }

    // The gesture detectors below read the slop from this composition local, so they see the
    // replaced value.
    CompositionLocalProvider(LocalViewConfiguration provides viewConfiguration) {
        Canvas(
            modifier = modifier
                .fillMaxSize()
                .clipToBounds()
                .onGloballyPositioned { coordinates ->
                    document.setDisplaySize(coordinates.size.toSize())
                }
                .pointerInput(Unit) {
                    // onPress runs at the start of every press, before the tap kind is known, so
                    // both reference points are set to the touch point at the start of each
                    // gesture.
                    detectTapGestures(
                        onDoubleTap = { displayCoordinate ->
                            document.toggleZoomOnMinMaxScale(displayCoordinate.toDisplayCoordinate())
                        },
                        onPress = { displayCoordinate ->
                            gestureId++
                            document.setBothRefPoints(displayCoordinate.toDisplayCoordinate())
                        },
                    )
                }
                .pointerInput(Unit) {
                    // The rotation value is ignored. A zoom factor of exactly 1 means no pinch in
                    // this update, so that update is handled as a pan.
                    detectTransformGestures(true) { centroid, pan, zoom, _ ->
                        if (zoom != 1f) {
                            // Scales by the pinch factor around the finger centroid; for example
                            // 1.1 enlarges by 10% there.
                            document.zoom(zoom.toDouble(), centroid.toDisplayCoordinate())
                        } else {
                            // The centroid is the pointer's position before this move; pan is
                            // the step since then.
                            val position = centroid + pan
                            // With no handler, or a handler that returns false, the move falls
                            // through to panning the document.
                            val gestureConsumed = moveHandler?.let {
                                val displayCoordinate = position.toDisplayCoordinate()
                                val documentCoordinate = document.viewport.toDocumentCoordinate(displayCoordinate)
                                it.move(
                                    position.x,
                                    position.y,
                                    documentCoordinate.x.toFloat(),
                                    documentCoordinate.y.toFloat(),
                                    gestureId.toInt()
                                )
                            } ?: false
                            if (!gestureConsumed) {
                                // Only the display reference point follows the pointer; the one
                                // set at press stays as the anchor.
                                document.setDisplayRefPoint(position.toDisplayCoordinate())
                            }
                        }
                    }
                }
                .pointerInput(Unit) {
                    // Reads every pointer event, not only scrolls, and consumes none, so the
                    // detectors above still see them.
                    awaitPointerEventScope {
                        while (true) {
                            val event = awaitPointerEvent()
                            // For a non-scalable document, any pointer event, including plain
                            // moves and presses, calls enableAutoFit.
                            if (document.isScalable) {
                                val firstChange = event.changes.first()
                                val position = firstChange.position
                                val scrollDelta = firstChange.scrollDelta
                                if (event.type == PointerEventType.Scroll) {
                                    // A negative vertical delta zooms in at the pointer. A zero or
                                    // positive delta zooms out, one step per event whatever its
                                    // size.
                                    if (scrollDelta.y < 0f) {
                                        document.zoomIn(position.toDisplayCoordinate())
                                    } else {
                                        document.zoomOut(position.toDisplayCoordinate())
                                    }
                                }
                            } else {
                                document.enableAutoFit()
                            }
                        }
                    }
                }
        ) {
            // Rendering gets the draw scope, the latest redraw request and the optional overlay
            // for the document to draw.
            document.render(this, redrawRequest, overlay)
        }
    }
}
