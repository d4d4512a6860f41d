/*
 * Checks the rotating painter and the SVG painter service by drawing painters into small bitmaps
 * and reading pixels back. A 40 x 20 SVG that is one red rectangle serves as input, so any pixel
 * inside the drawn area should be red, and the output sizes show how scale was chosen.
 */
package de.zalrarix.compose.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import de.zalrarix.compose.painter.internal.svg.SvgPainterFactoryServiceImpl
import de.zalrarix.compose.painter.internal.svg.skiko_renderSvgToImage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class PainterTest {
    private val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="40" height="20">
        <rect width="40" height="20" fill="#ff0000"/></svg>""".toByteArray()
    private val service: SvgPainterFactoryService = SvgPainterFactoryServiceImpl()

    /**
     * Draws at density 1 onto a fresh bitmap, giving the painter the whole width x height.
     */
    private fun Painter.drawToImage(width: Int, height: Int): ImageBitmap = ImageBitmap(width, height).also {
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(it), Size(width.toFloat(), height.toFloat())) {
            // this@drawToImage names the painter, since inside the block this is the draw scope.
            with(this@drawToImage) { draw(size) }
        }
    }

    @Test
    fun rotatePainterSwapsSizeAtQuarterTurnsAndDrawsRotated() {
        val bitmap = ImageBitmap(4, 2).also {
            Canvas(it).drawRect(0f, 0f, 1f, 1f, Paint().apply { color = Color.Red })
        }
        val painter = BitmapPainter(bitmap)
        assertEquals(Size(4f, 2f), RotatePainter(painter, 180).intrinsicSize)
        assertEquals(Size(2f, 4f), RotatePainter(painter, 90).intrinsicSize)
        assertEquals(Size(2f, 4f), RotatePainter(painter, 270).intrinsicSize)
        // 450 is 90 modulo 360, so it swaps width and height like a quarter turn.
        assertEquals(Size(2f, 4f), RotatePainter(painter, 450).intrinsicSize)
        // An angle that is not a quarter turn throws.
        assertThrows(IllegalArgumentException::class.java) { RotatePainter(painter, 45) }
        // A quarter turn clockwise puts the top-left pixel at the top-right.
        assertEquals(Color.Red, RotatePainter(painter, 90).drawToImage(2, 4).toPixelMap()[1, 0])
    }

    @Test
    fun svgPaintersHaveTheIntrinsicSizeOrAreNull() {
        assertEquals(Size(40f, 20f), service.svgPainter(svg, Density(1f))!!.intrinsicSize)
        // Drawn at its intrinsic size, the centre pixel (20, 10) must be red.
        assertEquals(Color.Red, service.svgPainter(svg, Density(1f))!!.drawToImage(40, 20).toPixelMap()[20, 10])
        val file = File.createTempFile("picture", ".svg").apply { deleteOnExit(); writeBytes(svg) }
        // Density 2 doubles the intrinsic size from 40 x 20 to 80 x 40.
        assertEquals(Size(80f, 40f), service.svgPainter(file.path, Density(2f))!!.intrinsicSize)
        // Bytes that Skia cannot parse into an SVG document make the service return null.
        assertNull(service.svgPainter("not a picture".toByteArray(), Density(1f)))
        // A path that is not a regular file gives null before anything is read.
        assertNull(service.svgPainter(file.path + ".missing", Density(1f)))
    }

    @Test
    fun renderSvgToImageKeepsTheRatioWhenFitted() {
        // With no fit size the image takes the SVG's own 40 x 20; red at the last pixel (39, 19)
        // shows the rectangle fills it.
        service.renderSvgToImage(svg).let {
            assertEquals(IntSize(40, 20), IntSize(it.width, it.height))
            assertEquals(Color.Red, it.toPixelMap()[39, 19])
        }
        // Fitting 40 x 20 into 10 x 10 takes the smaller scale, min(10/40, 10/20) = 0.25, giving
        // 10 x 5.
        skiko_renderSvgToImage(svg, fitSize = IntSize(10, 10)).let {
            assertEquals(IntSize(10, 5), IntSize(it.width, it.height))
            assertEquals(Color.Red, it.toPixelMap()[9, 4])
        }
        val viewBox = """<svg xmlns="http://www.w3.org/2000/svg" width="40" height="20" viewBox="0 0 400 200">
            <rect width="400" height="200" fill="#ff0000"/></svg>""".toByteArray()
        // The viewBox maps 400 x 200 units onto 40 x 20, and fitting into 20 x 20 takes min(20/40,
        // 20/20) = 0.5, so 20 x 10 with red up to (19, 9).
        service.renderSvgToImage(viewBox, IntSize(20, 20)).let {
            assertEquals(IntSize(20, 10), IntSize(it.width, it.height))
            assertEquals(Color.Red, it.toPixelMap()[19, 9])
        }
        val sizeless = """<svg xmlns="http://www.w3.org/2000/svg" width="0" height="0"/>""".toByteArray()
        // With zero intrinsic size there is no ratio to keep: with a fit size the image takes that
        // size, and without one the call throws.
        assertEquals(IntSize(8, 6), service.renderSvgToImage(sizeless, IntSize(8, 6)).let { IntSize(it.width, it.height) })
        assertThrows(IllegalArgumentException::class.java) { service.renderSvgToImage(sizeless) }
    }
}
