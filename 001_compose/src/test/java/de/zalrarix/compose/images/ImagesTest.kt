/*
 * Checks the image helpers and the image factory service on tiny images whose pixels are known.
 * Most tests start from a white 4 x 2 image with one red pixel, then encode, convert, rotate, crop
 * or transform it, and locate red afterwards by scanning the pixel map. Wrong sizes, angles and
 * formats are expected to throw IllegalArgumentException.
 */
package de.zalrarix.compose.images

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import de.zalrarix.compose.images.internal.ImageFactoryServiceImpl
import de.zalrarix.compose.images.internal.toComposeImageBitmap
import java.awt.image.BufferedImage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ImagesTest {
    private val service: ImageFactoryService = ImageFactoryServiceImpl()

    /** A white 4 x 2 image whose top-left pixel is red. */
    private fun markedImage(): ImageBitmap = ImageBitmap(4, 2).also { image ->
        Canvas(image).apply {
            drawRect(0f, 0f, 4f, 2f, Paint().apply { color = Color.White })
            // Drawn after the white fill so the red pixel covers it.
            drawRect(0f, 0f, 1f, 1f, Paint().apply { color = Color.Red })
        }
    }

    /**
     * Scans rows top to bottom and each row left to right, so red pixels come out in that order;
     * exact equality means only unmixed red counts.
     */
    private fun ImageBitmap.redPixels(): List<IntOffset> = toPixelMap().let { map ->
        (0 until height).flatMap { y -> (0 until width).map { x -> IntOffset(x, y) } }.filter { map[it.x, it.y] == Color.Red }
    }

    @Test
    fun encodedImageFormatForAcceptsUpperAndLowerCaseOnly() {
        listOf("JPG", "jpg", "JPEG", "jpeg").forEach { assertEquals(EncodedImageFormat.JPEG, encodedImageFormatFor(it)) }
        listOf("PNG", "png").forEach { assertEquals(EncodedImageFormat.PNG, encodedImageFormatFor(it)) }
        listOf("WEBP", "webp").forEach { assertEquals(EncodedImageFormat.WEBP, encodedImageFormatFor(it)) }
        listOf("TIF", "tif", "TIFF", "tiff").forEach { assertEquals(EncodedImageFormat.TIFF, encodedImageFormatFor(it)) }
        // Only all-upper or all-lower spellings map to a format; mixed case such as Png throws.
        assertThrows(IllegalArgumentException::class.java) { encodedImageFormatFor("Png") }
    }

    @Test
    fun argbIntsAndBgraBytesConvertBothWays() {
        // Each ARGB int becomes four bytes in blue, green, red, alpha order: 0x80FF0000 gives 00
        // 00 FF 80, and 0x01020304 gives 04 03 02 01.
        val argb = intArrayOf(0x80FF0000.toInt(), 0x01020304)
        val bgra = service.argbIntsToBgraBytes(argb, ByteArray(8))
        assertArrayEquals(byteArrayOf(0, 0, 0xFF.toByte(), 0x80.toByte(), 4, 3, 2, 1), bgra)
        assertArrayEquals(argb, service.bgraBytesToArgbInts(bgra, IntArray(2)))
        // Buffer sizes must match exactly: 2 ints need 8 bytes and 8 bytes fill 2 ints, so 7 bytes
        // or 3 ints throw.
        assertThrows(IllegalArgumentException::class.java) { service.argbIntsToBgraBytes(argb, ByteArray(7)) }
        assertThrows(IllegalArgumentException::class.java) { service.bgraBytesToArgbInts(bgra, IntArray(3)) }
    }

    @Test
    fun imageBitmapsFromArgbAndFromEncodedBytes() {
        // Opaque red then opaque blue make a 2 x 1 image, left to right.
        val image = service.imageBitmapFromArgb(intArrayOf(0xFFFF0000.toInt(), 0xFF0000FF.toInt()), 2, 1)
        assertEquals(listOf(Color.Red, Color.Blue), listOf(image.toPixelMap()[0, 0], image.toPixelMap()[1, 0]))
        // The int count must equal width times height, and 3 is not 2 x 1.
        assertThrows(IllegalArgumentException::class.java) { service.imageBitmapFromArgb(IntArray(3), 2, 1) }

        // encodeToBytes without a format must decode back with the single red pixel still at (0,
        // 0).
        val png = markedImage().encodeToBytes()!!
        val decoded = service.imageBitmapFromBytes(png)
        assertEquals(listOf(IntOffset(0, 0)), decoded.redPixels())
    }

    @Test
    fun encodeDecodeAndReEncode() {
        val png = markedImage().encodeToBytes(EncodedImageFormat.PNG)!!
        assertEquals(listOf(IntOffset(0, 0)), png.decodeToImageBitmap()!!.redPixels())
        // JPEG is lossy, so only the start marker and the size are checked below, not colours.
        val jpeg = png.reEncodeToBytes(EncodedImageFormat.JPEG, 90)!!
        // JPEG files start with the SOI marker FF D8.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))
        assertEquals(IntSize(4, 2), jpeg.decodeToImageBitmap()!!.let { IntSize(it.width, it.height) })
        // TIFF is refused as a target both when re-encoding bytes and when encoding a bitmap.
        assertThrows(IllegalArgumentException::class.java) { png.reEncodeToBytes(EncodedImageFormat.TIFF) }
        assertThrows(IllegalArgumentException::class.java) { markedImage().encodeToBytes(EncodedImageFormat.TIFF) }
    }

    @Test
    fun copyRotatesClockwiseAndCutsTheViewport() {
        val image = markedImage()
        // Without arguments copy keeps the pixels where they are.
        assertEquals(listOf(IntOffset(0, 0)), image.copy().redPixels())
        // The red pixel (0, 0) of the 4 x 2 image lands at (2 - 1 - 0, 0) in the 2 x 4 image.
        image.copy(rotationOffset = 90).let {
            assertEquals(IntSize(2, 4), IntSize(it.width, it.height))
            assertEquals(listOf(IntOffset(1, 0)), it.redPixels())
        }
        // A half turn maps (x, y) to (w − 1 − x, h − 1 − y), so (0, 0) goes to (3, 1).
        assertEquals(listOf(IntOffset(3, 1)), image.copy(rotationOffset = 180).redPixels())
        // A three-quarter turn maps (x, y) to (y, w − 1 − x), so (0, 0) goes to (0, 3) in the 2 x
        // 4 result.
        assertEquals(listOf(IntOffset(0, 3)), image.copy(rotationOffset = 270).redPixels())
        // Only quarter-turn angles are accepted.
        assertThrows(IllegalArgumentException::class.java) { image.copy(rotationOffset = 45) }

        // The result takes the viewport's 2 x 2 size and still holds the red pixel, at (1, 0).
        image.copy(viewport = IntRect(0, 0, 2, 2), rotationOffset = 90).let {
            assertEquals(IntSize(2, 2), IntSize(it.width, it.height))
            assertEquals(listOf(IntOffset(1, 0)), it.redPixels())
        }
        // Columns 1 and 2 leave out column 0, so no red remains.
        assertEquals(emptyList<IntOffset>(), image.copy(viewport = IntRect(1, 0, 3, 2)).redPixels())
    }

    @Test
    fun affineCopyMapsSourceToTargetWithOptionalBackground() {
        // The matrix maps source to target: translating by one moves red (0, 0) to (1, 1).
        val shift = Matrix().apply { translate(1f, 1f) }
        // The 6 x 4 target is larger than the shifted image, and pixels it does not cover stay
        // transparent.
        markedImage().copy(6, 4, shift).toPixelMap().let {
            assertEquals(Color.Red, it[1, 1])
            assertEquals(Color.Transparent, it[0, 0])
        }
        // With a background, uncovered pixels take that colour, such as (0, 0) above-left and (5,
        // 3) past the shifted image's last column 4 and last row 2.
        markedImage().copy(6, 4, shift, Color.Blue).toPixelMap().let {
            assertEquals(Color.Red, it[1, 1])
            assertEquals(Color.Blue, it[0, 0])
            assertEquals(Color.Blue, it[5, 3])
        }
    }

    @Test
    fun bufferedImageConversionKeepsColourAndAlpha() {
        val buffered = BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB)
        buffered.setRGB(0, 0, 0xFFFF0000.toInt())
        // Half-transparent green: alpha 0x80 is 128/255, about 0.502.
        buffered.setRGB(2, 1, 0x8000FF00.toInt())
        val pixels = buffered.toComposeImageBitmap().toPixelMap()
        assertEquals(Color.Red, pixels[0, 0])
        // A pixel never set stays 0, which reads as fully transparent.
        assertEquals(Color.Transparent, pixels[1, 0])
        // The 0.01 tolerance absorbs 8-bit rounding of the channels of a partly transparent pixel.
        assertEquals(0x80 / 255f, pixels[2, 1].alpha, 0.01f)
        assertEquals(1f, pixels[2, 1].green, 0.01f)
        assertEquals(0f, pixels[2, 1].red, 0.01f)
    }
}
