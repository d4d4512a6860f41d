package de.zalrarix.mpdocview.compose

import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draws over a document in document coordinates.
 */
typealias DocumentOverlay = DrawScope.() -> Unit
