/*
 * Builds viewport values: a starting viewport at scaling 1 whose empty display and document bounds
 * keep fitScale at 1 until withBounds gives them width and height, and constructors for bounds and
 * display points.
 */
package de.zalrarix.mpdocview.core.viewport

/**
 * The viewport factory.
 */
object VPF {
    /** A viewport over an empty display and an empty document at scaling 1. */
    fun createViewport(): Viewport = Viewport(
        displayBounds = createDisplayBounds(0.0, 0.0, 0.0, 0.0),
        documentBounds = createDocumentBounds(0.0, 0.0, 0.0, 0.0),
        documentScaling = 1.0,
        displayRefPoint = createDisplayCoordinate(0.0, 0.0),
        documentRefPoint = DocumentCoordinate(0.0, 0.0),
    )

    /**
     * The arguments run min then max of x, then min then max of y.
     */
    fun createDisplayBounds(minX: Double, maxX: Double, minY: Double, maxY: Double) = DisplayBounds(minX, maxX, minY, maxY)

    fun createDocumentBounds(minX: Double, maxX: Double, minY: Double, maxY: Double) = DocumentBounds(minX, maxX, minY, maxY)

    fun createDisplayCoordinate(x: Double, y: Double) = DisplayCoordinate(x, y)
}
