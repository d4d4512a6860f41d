/*
 * Lays out two caller-supplied composables side by side, with the left one barPosition wide and
 * the right one taking the rest of the measured width. A 1-pixel separator line is drawn at
 * barPosition, and a draggable handle is placed on top of it, centered on that position by a
 * leading spacer. Each drag delta is converted from pixels to dp, added to barPosition and
 * clamped. The new value recomposes both panes, the line and the handle. The touch variant uses a
 * 20dp rounded knob, while the default uses a thin full-height strip.
 */
package de.zalrarix.compose.splitview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.zalrarix.compose.cursorForResize

/**
 * Splits the screen vertically into a left and right view with a draggable splitter.
 */
@Composable
fun VerticalSplitView(
    minWidthLeft: Dp = 100.dp,
    minWidthRight: Dp = 100.dp,
    leftView: @Composable () -> Unit,
    rightView: @Composable () -> Unit,
    initialLeftWidthWeight: Float = 0.5f,
    nobBackgroundColor: Color = Color.LightGray,
    nobBorderColor: Color = Color.DarkGray,
    separatorLineColor: Color = Color.DarkGray,
    optimizeForTouchDevice: Boolean = false
) {
    val density = LocalDensity.current
    BoxWithConstraints {
        // constraints.maxWidth is in pixels; it is converted to dp so it can be compared and
        // combined with the Dp minimums and barPosition.
        val width = with(density) { constraints.maxWidth.toDp() }
        val maxPos = width - minWidthRight
        // remember has no key, so the starting position is computed once from the first measured
        // width (e.g. 800dp * 0.5 = 400dp) and is not recomputed when the width changes; clamping
        // to the minimums happens only on drag.
        var barPosition by remember { mutableStateOf(width * initialLeftWidthWeight) }

        Box {
            Row(Modifier) {
                Box(Modifier.fillMaxHeight().width(barPosition)) {
                    leftView()
                }
                // Giving the right pane width minus barPosition keeps the two panes together
                // exactly as wide as the container.
                Box(Modifier.fillMaxHeight().width(width - barPosition)) {
                    rightView()
                }
            }

            // line that splits the left and the right view
            Row(
                Modifier.fillMaxSize().drawBehind {
                    // The lambda reads barPosition state, so the line is redrawn whenever the bar
                    // moves; the dp value must be turned into pixels for the canvas.
                    val x = with(density) { barPosition.toPx() }
                    drawLine(
                        color = separatorLineColor,
                        start = Offset(x, 0f),
                        end = Offset(x, size.height),
                        strokeWidth = 1.0f
                    )
                }

            ) {
            }

            if (optimizeForTouchDevice) {
                val cornerRadius = 10.dp
                // Twice the corner radius gives a 20dp knob whose rounded corners meet, making it
                // a circle-like shape.
                val handleThickness = cornerRadius + cornerRadius
                val handleHeight = handleThickness

                Row(Modifier.align(Alignment.Center)) {
                    // Shifting by half the handle width centers it on the bar: barPosition 400dp
                    // minus 10dp gives a 390dp spacer.
                    Spacer(Modifier.width(barPosition - handleThickness / 2))

                    val dragState = rememberDraggableState { delta ->
                        val shiftedPos = barPosition + with(density) { delta.toDp() }
                        // With width 800dp and minWidthRight 100dp, maxPos is 700dp, so a drag to
                        // 750dp stops at 700dp and a drag to 50dp stops at minWidthLeft 100dp;
                        // minOf runs first, so minWidthLeft wins if the two limits overlap.
                        barPosition = maxOf(minOf(shiftedPos, maxPos), minWidthLeft)
                    }

                    // handle for resizing the left and the right part of the window
                    Box(
                        modifier = Modifier.width(handleThickness).height(handleHeight).align(Alignment.CenterVertically)
                            .clip(RoundedCornerShape(cornerRadius))
                            .border(2.dp, nobBorderColor)
                            .draggable(
                                orientation = Orientation.Horizontal,
                                startDragImmediately = true,
                                state = dragState
                            )
                            .background(nobBackgroundColor)
                    )

                    // Fills the remaining row width after the handle.
                    Spacer(Modifier.fillMaxWidth())
                }
            } else {
                // A 4dp strip is a narrow grab area that spans the full height rather than a
                // visible knob.
                val handleThickness = 4.dp

                // handle for resizing the left and the right part of the window
                Row(Modifier.align(Alignment.Center)) {
                    // Same centering as the touch handle: barPosition 400dp minus 2dp gives a
                    // 398dp spacer.
                    Spacer(Modifier.width(barPosition - handleThickness / 2))

                    val dragState = rememberDraggableState { delta ->
                        val shiftedPos = barPosition + with(density) { delta.toDp() }
                        // Uses the same clamping as the touch handle, so both variants keep the
                        // bar between minWidthLeft and maxPos.
                        barPosition = maxOf(minOf(shiftedPos, maxPos), minWidthLeft)
                    }

                    // handle for resizing the left and the right part of the window
                    Box(
                        modifier = Modifier.width(handleThickness).fillMaxHeight()
                            .cursorForResize(true)
                            .draggable(
                                orientation = Orientation.Horizontal,
                                startDragImmediately = true,
                                state = dragState
                            )
                    )

                    Spacer(Modifier.fillMaxWidth())
                }
            }
        }
    }
}
