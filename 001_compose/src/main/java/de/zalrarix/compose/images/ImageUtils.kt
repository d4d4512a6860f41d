/*
 * Copies ImageBitmaps onto new canvases in one of two ways: crop to a viewport and turn by a right
 * angle, or apply an arbitrary affine matrix onto a target of fixed size. Each creates a fresh
 * bitmap, sets up the canvas transform first, then draws the source once.
 */
package de.zalrarix.compose.images

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.IntRect

/**
 * Only right angles are allowed, because the translations below are worked out for those four
 * cases.
 */
fun ImageBitmap.copy(viewport: IntRect? = null, rotationOffset: Int = 0): ImageBitmap {
    require(rotationOffset == 0 || rotationOffset == 90 || rotationOffset == 180 || rotationOffset == 270) { "Rotation offset must be one of 0, 90, 180 or 270 but was $rotationOffset" }
    // Width and height swap for 90 and 270; for example, a 100x50 viewport turned by 90 gives a
    // 50x100 image.
    val newWidth = when (rotationOffset) {
        0, 180 -> viewport?.width ?: width
        else -> viewport?.height ?: height
    }
    val newHeight = when (rotationOffset) {
        0, 180 -> viewport?.height ?: height
        else -> viewport?.width ?: width
    }
    val newImage =
        ImageBitmap(newWidth, newHeight, config = config, hasAlpha = hasAlpha, colorSpace = colorSpace)
    Canvas(newImage).apply {
        rotate(rotationOffset.toFloat())
        when (rotationOffset) {
            0 -> {
            }
            // After the rotation, the translation happens in rotated coordinates. A 90 degree turn
            // maps (x, y) to (-y, x), and shifting by -height first gives (height - y, x), which
            // lies inside the new width.
            90 -> {
                if (viewport == null)
                    translate(0f, -height.toFloat())
                else
                    translate(0f, -viewport.height.toFloat())
            }
            180 -> {
                if (viewport == null)
                    translate(-width.toFloat(), -height.toFloat())
                else
                    translate(-viewport.width.toFloat(), -viewport.height.toFloat())
            }
            270 -> {
                if (viewport == null)
                    translate(-width.toFloat(), 0f)
                else
                    translate(-viewport.width.toFloat(), 0f)
            }
        }
        if (viewport != null)
            // Only the viewport region is drawn, placed at the origin, so the translations above
            // use the viewport size rather than the source size.
            drawImageRect(this@copy, srcOffset = viewport.topLeft, srcSize = viewport.size, paint = Paint())
        else
            drawImage(this@copy, topLeftOffset = Offset.Zero, paint = Paint())
    }
    return newImage
}

fun ImageBitmap.copy(
    targetImageWidth: Int,
    targetImageHeight: Int,
    affineTransformation: Matrix,
    background: Color? = null
): ImageBitmap {
    // The target uses ImageBitmap defaults rather than the source's config, alpha flag and color
    // space, unlike the rotating copy.
    val newImage = ImageBitmap(targetImageWidth, targetImageHeight)
    Canvas(newImage).also { canvas ->
        background?.let {
            // The background is drawn before the matrix is applied, so it fills the whole target
            // untransformed.
            canvas.drawRect(0f, 0f, targetImageWidth.toFloat(), targetImageHeight.toFloat(), Paint().also { paint ->
                paint.color = it
            })
        }
        // Parts of the source mapped outside the target are clipped, and areas not covered keep
        // the new bitmap's initial pixels or the background.
        canvas.concat(affineTransformation)
        canvas.drawImage(this, topLeftOffset = Offset.Zero, paint = Paint())
    }
    return newImage
}
