package de.zalrarix.compose.painter.internal.svg

import androidx.compose.ui.unit.IntSize

/**
 * The pixel size of a rendered SVG image and the scale that maps the SVG's intrinsic size onto it.
 */
data class ImageSizeAndScale(
    val size: IntSize,
    val scale: Float,
)
