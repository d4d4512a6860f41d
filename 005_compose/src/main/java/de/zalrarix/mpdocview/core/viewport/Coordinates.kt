package de.zalrarix.mpdocview.core.viewport

/** A point on the display, in pixels. */
data class DisplayCoordinate(val x: Double, val y: Double)

/** A point in the document, in document units. */
data class DocumentCoordinate(val x: Double, val y: Double)

/** An area of the display; empty until it has a width and a height. */
data class DisplayBounds(val minX: Double, val maxX: Double, val minY: Double, val maxY: Double) {
    val width: Double get() = maxX - minX
    val height: Double get() = maxY - minY
    val isEmpty: Boolean get() = !(width > 0 && height > 0)
}

/** The extent of a document; empty until it has a width and a height. */
data class DocumentBounds(val minX: Double, val maxX: Double, val minY: Double, val maxY: Double) {
    val width: Double get() = maxX - minX
    val height: Double get() = maxY - minY
    val isEmpty: Boolean get() = !(width > 0 && height > 0)
}
