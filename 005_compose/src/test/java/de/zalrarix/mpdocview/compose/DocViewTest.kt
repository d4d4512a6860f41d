/*
 * Hosts a DocView in a Compose test rule at density 1, so dp equal pixels, and checks it through
 * the PainterDocument it shows: the fitted scaling and drawn pixels, drags that pan or go to a
 * claiming move handler, and double-tap and wheel zoom. Each check reads the viewport after
 * waitForIdle, once input and layout have been handled.
 */
package de.zalrarix.mpdocview.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import de.zalrarix.mpdocview.core.MoveHandler
import de.zalrarix.mpdocview.core.viewport.DisplayCoordinate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class DocViewTest {
    @get:Rule
    val rule = createComposeRule()

    /** A red 200 x 100 document, auto-fitted into a 400 x 400 view at scaling 2. */
    private fun show(moveHandler: MoveHandler? = null): PainterDocument {
        val red = ImageBitmap(200, 100).also {
            // Fills the whole bitmap red, so pixels inside the shown document are red and those
            // outside are not.
            androidx.compose.ui.graphics.Canvas(it).drawRect(0f, 0f, 200f, 100f, androidx.compose.ui.graphics.Paint().apply { color = Color.Red })
        }
        // With auto-fit on, the document fits once the view has its 400 x 400 size: min(400 / 200,
        // 400 / 100) gives scaling 2.
        val document = PainterDocument(painter = BitmapPainter(red)).apply { enableAutoFit() }
        rule.setContent {
            CompositionLocalProvider(LocalDensity provides Density(1f)) {
                Box(Modifier.size(400.dp)) { DocView(document, moveHandler, modifier = Modifier.testTag("doc")) }
            }
        }
        rule.waitForIdle()
        return document
    }

    private fun PainterDocument.documentPointAt(x: Double, y: Double) = viewport.toDocumentCoordinate(DisplayCoordinate(x, y))

    @Test
    fun drawsTheFittedDocument() {
        val document = show()
        assertEquals(400.0, document.viewport.displayBounds.width, 0.0)
        assertEquals(2.0, document.viewport.documentScaling, 0.0)
        val pixels = rule.onNodeWithTag("doc").captureToImage().toPixelMap()
        // Centred at scaling 2, the document covers 400 x 200 pixels, rows 100 to 300, so the
        // centre is red and row 50 is not.
        assertEquals(Color.Red, pixels[200, 200])
        assertTrue(pixels[200, 50] != Color.Red)
    }

    @Test
    fun dragPansTheDocumentUnlessTheMoveHandlerClaimsIt() {
        val document = show()
        val grabbed = document.documentPointAt(200.0, 200.0)
        // The grabbed point ends under the pointer's last position.
        rule.onNodeWithTag("doc").performTouchInput { down(Offset(200f, 200f)); repeat(15) { moveBy(Offset(4f, 2f)) }; up() }
        rule.waitForIdle()
        // Fifteen moves of (4, 2) from (200, 200) end the pointer at (260, 230).
        assertEquals(grabbed.x, document.documentPointAt(260.0, 230.0).x, 1e-6)
        assertEquals(grabbed.y, document.documentPointAt(260.0, 230.0).y, 1e-6)

        val moves = mutableListOf<Pair<Float, Float>>()
        // This handler records each document position and returns true, claiming the drag so the
        // view must not pan.
        val claimed = show { _, _, documentX, documentY, _ -> moves.add(documentX to documentY); true }
        val before = claimed.documentPointAt(0.0, 0.0)
        rule.onNodeWithTag("doc").performTouchInput { down(Offset(200f, 200f)); repeat(15) { moveBy(Offset(4f, 0f)) }; up() }
        rule.waitForIdle()
        // The display origin still shows the same document point, so the view did not pan.
        assertEquals(before, claimed.documentPointAt(0.0, 0.0))
        assertTrue(moves.isNotEmpty())
        // The drag starts over document point (100, 50); 15 moves of 4 pixels make 60 pixels, 30
        // document units at scaling 2, so the last x is 130.
        assertEquals(130f, moves.last().first, 1e-3f)
    }

    @Test
    fun doubleTapTogglesAndTheWheelZooms() {
        val document = show()
        rule.onNodeWithTag("doc").performTouchInput { doubleClick(center) }
        rule.waitForIdle()
        // A double tap at the fitted scaling 2, the lower limit, jumps to the upper limit 10.
        assertEquals(10.0, document.viewport.documentScaling, 1e-9)
        rule.onNodeWithTag("doc").performMouseInput { moveTo(center); scroll(1f) }
        rule.waitForIdle()
        // One wheel step this way divides the scaling by the square root of 2; the opposite step
        // below restores 10.
        assertEquals(10.0 / Math.sqrt(2.0), document.viewport.documentScaling, 1e-9)
        rule.onNodeWithTag("doc").performMouseInput { scroll(-1f) }
        rule.waitForIdle()
        assertEquals(10.0, document.viewport.documentScaling, 1e-9)
    }
}
