@file:JvmName("AbstractDocumentKt")

package de.zalrarix.mpdocview.compose

import kotlin.math.sqrt

/**
 * Zoom step factor: two steps of √2 change the scale by 2×.
 */
internal val SQRT_TWO: Double = sqrt(2.0)
internal val ONE_OVER_SQRT_TWO = 1 / SQRT_TWO

/**
 * Refits silently because it is used as the size-change callback.
 */
internal fun autoFitInView(document: Document) {
    document.fitInView(silent = true)
}
