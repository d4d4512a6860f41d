package de.zalrarix.mpdocview.core.viewport

import kotlin.math.min
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.util.AffineTransformation

/**
 * An immutable view of a document on a display: the document point [documentRefPoint] shows at the
 * display point [displayRefPoint], scaled by [documentScaling]; nothing rotates. The with* methods
 * return the changed view.
 */
data class Viewport(
    val displayBounds: DisplayBounds,
    val documentBounds: DocumentBounds,
    val documentScaling: Double,
    val displayRefPoint: DisplayCoordinate,
    val documentRefPoint: DocumentCoordinate,
) {
    private val documentToDisplay: AffineTransformation =
        AffineTransformation.translationInstance(-documentRefPoint.x, -documentRefPoint.y)
            .scale(documentScaling, documentScaling)
            .translate(displayRefPoint.x, displayRefPoint.y)

    /** The entries a b tx c d ty of the document-to-display transformation. */
    val documentToDisplayTransformMatrixEntries: DoubleArray
        get() = documentToDisplay.matrixEntries

    /**
     * The scaling at which the whole document fits the display; 1 while either is empty.
     */
    val fitScale: Double
        get() = if (displayBounds.isEmpty || documentBounds.isEmpty) 1.0
        else min(displayBounds.width / documentBounds.width, displayBounds.height / documentBounds.height)

    /** The display centre in coordinates relative to the display's width and height. */
    val normalizedDisplayCenter: DisplayCoordinate = DisplayCoordinate(0.5, 0.5)

    fun displayCoordinateFor(normalized: DisplayCoordinate) = DisplayCoordinate(
        displayBounds.minX + normalized.x * displayBounds.width,
        displayBounds.minY + normalized.y * displayBounds.height,
    )

    fun toDocumentCoordinate(displayCoordinate: DisplayCoordinate): DocumentCoordinate =
        documentToDisplay.inverse.transform(Coordinate(displayCoordinate.x, displayCoordinate.y), Coordinate())
            .let { DocumentCoordinate(it.x, it.y) }

    fun withBounds(displayBounds: DisplayBounds = this.displayBounds, documentBounds: DocumentBounds = this.documentBounds) =
        copy(displayBounds = displayBounds, documentBounds = documentBounds)

    fun withTransforms(
        displayRefPoint: DisplayCoordinate = this.displayRefPoint,
        documentRefPoint: DocumentCoordinate = this.documentRefPoint,
        documentScaling: Double = this.documentScaling,
    ) = copy(displayRefPoint = displayRefPoint, documentRefPoint = documentRefPoint, documentScaling = documentScaling)

    /** Pairs the display point with the document point it shows now, so the view stays the same. */
    fun withBothRefPoints(displayCoordinate: DisplayCoordinate) =
        withTransforms(displayRefPoint = displayCoordinate, documentRefPoint = toDocumentCoordinate(displayCoordinate))

    /** Scales about the pivot, whose document point keeps its place on the display. */
    fun withDocumentScaling(scaling: Double, pivot: DisplayCoordinate) =
        withBothRefPoints(pivot).withTransforms(documentScaling = scaling)

    /** Scales to [fitScale] and centres the document on the display. */
    fun withFitCenteredInsideDisplayBounds() = withTransforms(
        displayRefPoint = displayCoordinateFor(normalizedDisplayCenter),
        documentRefPoint = DocumentCoordinate(
            (documentBounds.minX + documentBounds.maxX) / 2,
            (documentBounds.minY + documentBounds.maxY) / 2,
        ),
        documentScaling = fitScale,
    )
}
