/*
 * Wraps another Painter and draws it turned by a multiple of 90 degrees. For 90 and 270 it swaps
 * the reported intrinsic width and height. It also insets the draw area so the inner painter, once
 * rotated about the centre, covers the outer area.
 */
package de.zalrarix.compose.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.painter.Painter
import kotlin.math.max

class RotatePainter(
    val painter: Painter,
    rotation: Int,
) : Painter() {
    /**
     * The remainder keeps rotations above 360 in range, so 450 becomes 90. Negative remainders are
     * clamped to 0, so -90 draws unrotated.
     */
    private val adjustedRotation: Int = max(rotation % 360, 0)

    init {
        require (adjustedRotation == 0 || adjustedRotation == 90 || adjustedRotation == 180 || adjustedRotation == 270) {
            "Rotation must be one of 0, 90, 180, 270. Rotation = $rotation"
        }
    }

    override fun DrawScope.onDraw() {
        if (adjustedRotation == 0 || adjustedRotation == 180) {
            withTransform(
                {
                    rotate(degrees = adjustedRotation.toFloat())
                }
            ) {
                with(painter) { draw(size) }
            }
        } else {
            withTransform(
                {
                    val sizeDiff = size.width - size.height
                    // For a 200x100 area the adjustment is 50, leaving a centred area 100 wide and
                    // 200 tall; rotated by 90 degrees, it covers the original 200x100.
                    val adjustment = sizeDiff / 2
                    inset(adjustment, -adjustment, adjustment, -adjustment)
                    rotate(degrees = adjustedRotation.toFloat())
                }
            ) {
                with(painter) { draw(size) }
            }
        }
    }

    override val intrinsicSize: Size
        get() = if (adjustedRotation == 0 || adjustedRotation == 180) {
            painter.intrinsicSize
        } else {
            painter.intrinsicSize.let { Size(width = it.height, height = it.width) }
        }
}
