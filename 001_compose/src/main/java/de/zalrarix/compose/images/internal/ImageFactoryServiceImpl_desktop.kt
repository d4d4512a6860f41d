/*
 * Converts an AWT BufferedImage into a Compose ImageBitmap. Each pixel is read as ARGB and written
 * as blue, green, red and alpha bytes into one shared buffer, which is then installed into a Skia
 * bitmap. Rows are converted in parallel, and each row writes only its own slice of the array.
 */
package de.zalrarix.compose.images.internal

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap
import java.awt.image.BufferedImage
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ImageInfo

fun BufferedImage.toComposeImageBitmap(): ImageBitmap {
    val bytesPerPixel = 4
    val bytesPerRow = width * bytesPerPixel

    val pixels = ByteArray(height * bytesPerRow)

    (0..<height).toMutableList().parallelStream().forEach { rowConversion(bytesPerRow, this, pixels, it) }

    return Bitmap().also { b ->
        b.allocPixels(ImageInfo.makeS32(width, height, ColorAlphaType.UNPREMUL))
        b.installPixels(pixels)
    }.asComposeImageBitmap()
}

private fun rowConversion(
    bytesPerRow: Int,
    image: BufferedImage,
    pixels: ByteArray,
    y: Int
) {
    // Row y starts at byte bytesPerRow * y; for example, width 10 puts row 3 at offset 120.
    var k = bytesPerRow * y
    for (x in 0..<image.width) {
        val argb: Int = image.getRGB(x, y)
        val a = argb shr 24 and 0xFF
        val r = argb shr 16 and 0xFF
        val g = argb shr 8 and 0xFF
        val b = argb shr 0 and 0xFF
        pixels[k++] = b.toByte()
        pixels[k++] = g.toByte()
        pixels[k++] = r.toByte()
        pixels[k++] = a.toByte()
    }
}
