/*
 * Tests PainterDocument without a window: sizes are set directly and rendering goes through a
 * CanvasDrawScope into an ImageBitmap at density 1. Most cases start from a 200 x 100 painter on a
 * 400 x 400 display, where fitting gives scaling 2 and puts document point (100, 50) at display
 * point (200, 200), and trace fitting, auto-fit, zoom limits, reference points and the matrix
 * conversion from those numbers.
 */
package de.zalrarix.mpdocview.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import de.zalrarix.mpdocview.core.viewport.DisplayCoordinate
import de.zalrarix.mpdocview.core.viewport.DocumentCoordinate
import kotlin.math.sqrt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.util.AffineTransformation

class DocumentTest {
    /** A red 200 x 100 document on a 400 x 400 display, so the fit scale is 2. */
    private fun document() = PainterDocument(painter = SizedPainter(Size(200f, 100f))).apply { setDisplaySize(Size(400f, 400f)) }

    /**
     * A painter that has only an intrinsic size and fills whatever area it is drawn into with red.
     */
    private class SizedPainter(override val intrinsicSize: Size) : androidx.compose.ui.graphics.painter.Painter() {
        override fun androidx.compose.ui.graphics.drawscope.DrawScope.onDraw() = drawRect(Color.Red)
    }

    /**
     * Passes when the display point shows the document point to within 1e-9 on both axes.
     */
    private fun assertShowsAt(document: Document, documentPoint: DocumentCoordinate, displayPoint: DisplayCoordinate) {
        val shown = document.viewport.toDocumentCoordinate(displayPoint)
        assertEquals(documentPoint.x, shown.x, 1e-9)
        assertEquals(documentPoint.y, shown.y, 1e-9)
    }

    @Test
    fun painterDocumentSizeAndRendering() {
        // The 200 x 100 painter is fitted into the 100 x 100 size given first: factor min(100 /
        // 200, 100 / 100) = 0.5 yields 100 x 50.
        assertEquals(Size(100f, 50f), PainterDocument(Size(100f, 100f), SizedPainter(Size(200f, 100f))).renderSize)
        val document = document()
        assertEquals(Size(200f, 100f), document.renderSize)
        document.fitInView()
        val image = ImageBitmap(400, 400)
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(image), Size(400f, 400f)) {
            // The overlay draws in document units, so its square starts at the document's top-left
            // corner, display pixel (0, 100).
            document.render(this, 0) { drawRect(Color.Blue, topLeft = Offset(0f, 0f), size = Size(10f, 10f)) }
        }
        image.toPixelMap().let {
            assertEquals(Color.Transparent, it[200, 50])
            assertEquals(Color.Red, it[200, 200])
            // The overlay's 10 x 10 document square covers 20 x 20 pixels at the document's corner.
            assertEquals(Color.Blue, it[19, 119])
            assertEquals(Color.Red, it[21, 121])
        }
        val empty = ImageBitmap(10, 10)
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(empty), Size(10f, 10f)) {
            // A document built without a painter leaves the canvas transparent, even where the
            // overlay would fill it.
            PainterDocument().render(this, 0) { drawRect(Color.Blue) }
        }
        assertEquals(Color.Transparent, empty.toPixelMap()[5, 5])
    }

    @Test
    fun sizesFitAndAutoFit() {
        val document = document()
        val before = document.viewport
        val requests = document.redrawRequestState.value
        document.setDisplaySize(Size(400f, 400f))
        // Setting the size it already has keeps the very same viewport object.
        assertSame(before, document.viewport)

        document.fitInView()
        // Fitting raises the redraw request counter by exactly one.
        assertEquals(requests + 1, document.redrawRequestState.value)
        assertEquals(2.0, document.viewport.documentScaling, 0.0)
        assertShowsAt(document, DocumentCoordinate(100.0, 50.0), DisplayCoordinate(200.0, 200.0))

        document.enableAutoFit()
        document.setDisplaySize(Size(100f, 400f))
        // Auto-fit refits on resize: min(100 / 200, 400 / 100) = 0.5.
        assertEquals(0.5, document.viewport.documentScaling, 0.0)
        document.setDocumentSize(Size(100f, 100f))
        // A 100 x 100 document in a 100 x 400 display gives min(1, 4) = 1, centred so (50, 50)
        // sits at display (50, 200).
        assertEquals(1.0, document.viewport.documentScaling, 0.0)
        assertShowsAt(document, DocumentCoordinate(50.0, 50.0), DisplayCoordinate(50.0, 200.0))

        document.disableAutoFit()
        document.setDisplaySize(Size(400f, 400f))
        assertEquals(1.0, document.viewport.documentScaling, 0.0)
        document.enableAutoFit()
        document.setDisplayRefPoint(DisplayCoordinate(0.0, 0.0))
        document.setDisplaySize(Size(800f, 800f))
        assertEquals(4.0, document.viewport.documentScaling, 0.0)
    }

    @Test
    fun zoomStaysWithinTheLimitsAndKeepsThePivot() {
        val document = document().apply { fitInView() }
        val pivot = DisplayCoordinate(100.0, 150.0)
        val underPivot = document.viewport.toDocumentCoordinate(pivot)
        // Doubling from 2 gives 4, and the document point under the pivot stays under it.
        document.zoom(2.0, pivot)
        assertEquals(4.0, document.viewport.documentScaling, 1e-12)
        assertShowsAt(document, underPivot, pivot)
        // Requests past the limits clamp: 2 x 100 stops at 10, and 10 x 0.001 stops at 2.
        document.zoom(100.0)
        assertEquals(10.0, document.viewport.documentScaling, 1e-12)
        document.zoom(0.001)
        assertEquals(2.0, document.viewport.documentScaling, 1e-12)

        document.zoomIn()
        assertEquals(2 * sqrt(2.0), document.viewport.documentScaling, 1e-12)
        document.zoomOut(pivot)
        document.zoomOut(pivot)
        // From 2 times the square root of 2, the first zoomOut reaches 2 and the second is held
        // there by the lower limit.
        assertEquals(2.0, document.viewport.documentScaling, 1e-12)
        document.zoomInMaxScale(pivot)
        assertEquals(10.0, document.viewport.documentScaling, 1e-12)
        document.zoomIn()
        assertEquals(10.0, document.viewport.documentScaling, 1e-12)
        document.zoomOutMinScale()
        assertEquals(2.0, document.viewport.documentScaling, 1e-12)
        val underPivotNow = document.viewport.toDocumentCoordinate(pivot)
        // At the lower limit the toggle zooms to the upper one about the pivot.
        document.toggleZoomOnMinMaxScale(pivot)
        assertEquals(10.0, document.viewport.documentScaling, 1e-12)
        assertShowsAt(document, underPivotNow, pivot)
        document.toggleZoomOnMinMaxScale(pivot)
        // Toggling back from the upper limit returns to 2 and re-centres the document instead of
        // keeping the pivot.
        assertEquals(2.0, document.viewport.documentScaling, 1e-12)
        assertShowsAt(document, DocumentCoordinate(100.0, 50.0), DisplayCoordinate(200.0, 200.0))
    }

    @Test
    fun refPointsPanAndScaleLimitsHold() {
        val document = document().apply { fitInView() }
        // Pairing the centre with the point it already shows leaves the view unchanged.
        document.setBothRefPoints(DisplayCoordinate(200.0, 200.0))
        assertShowsAt(document, DocumentCoordinate(100.0, 50.0), DisplayCoordinate(200.0, 200.0))
        // Moving only the display reference point pans: document (100, 50) follows it to (250,
        // 180).
        document.setDisplayRefPoint(DisplayCoordinate(250.0, 180.0))
        assertShowsAt(document, DocumentCoordinate(100.0, 50.0), DisplayCoordinate(250.0, 180.0))

        assertThrows(IllegalArgumentException::class.java) { document.minScale = 6.0 }
        assertThrows(IllegalArgumentException::class.java) { document.maxScale = 0.5 }
        assertThrows(IllegalArgumentException::class.java) { document.minScale = 0.0 }
        // The minimum 6 rejected above is accepted after the maximum is set to 8.
        document.maxScale = 8.0
        document.minScale = 6.0
        assertEquals(6.0, document.minScale, 0.0)
    }

    @Test
    fun matrixMapsPointsLikeTheAffineTransformation() {
        // Rotation makes the off-diagonal entries nonzero, so the test checks where b and c land
        // in the matrix.
        val transformation = AffineTransformation.rotationInstance(0.3).scale(2.0, 3.0).translate(5.0, -7.0)
        val point = transformation.transform(Coordinate(11.0, 13.0), Coordinate())
        val mapped = transformation.toMatrix().map(Offset(11f, 13f))
        assertEquals(point.x.toFloat(), mapped.x, 1e-4f)
        assertEquals(point.y.toFloat(), mapped.y, 1e-4f)
        assertEquals(mapped, asMatrix(transformation.matrixEntries).map(Offset(11f, 13f)))
        // Five entries fail the size check in asMatrix.
        assertThrows(IllegalArgumentException::class.java) { asMatrix(DoubleArray(5)) }
    }
}
