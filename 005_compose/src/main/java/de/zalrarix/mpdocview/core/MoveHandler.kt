package de.zalrarix.mpdocview.core

/**
 * Receives the drags on a document view; returning true claims the drag, so the view does not pan.
 */
fun interface MoveHandler {
    fun move(displayX: Float, displayY: Float, documentX: Float, documentY: Float, gestureId: Int): Boolean
}
