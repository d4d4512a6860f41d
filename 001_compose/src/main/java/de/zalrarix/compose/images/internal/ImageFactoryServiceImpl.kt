/*
 * Builds Compose ImageBitmaps on Skia, either by decoding encoded image bytes or from raw ARGB
 * ints. The inherited converter first repacks the ARGB ints into a new BGRA byte array, which is
 * then installed into a fresh Skia bitmap.
 */
package de.zalrarix.compose.images.internal

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

class ImageFactoryServiceImpl: AbstractImageFactoryService() {
    override fun imageBitmapFromBytes(encodedImageData: ByteArray): ImageBitmap =
        Image.makeFromEncoded(encodedImageData).use { it.toComposeImageBitmap() }

    override fun imageBitmapFromArgb(
        rawArgbImageData: IntArray,
        width: Int,
        height: Int,
    ): ImageBitmap =
        imageBitmapFromBgra(
            rawBgraImageData = argbIntsToBgraBytes(rawArgbImageData, ByteArray(width * height * 4)),
            width = width,
            height = height
        )

    private fun imageBitmapFromBgra(
        rawBgraImageData: ByteArray,
        width: Int,
        height: Int,
    ) = Bitmap().also { b ->
        b.allocPixels(ImageInfo.makeS32(width, height, ColorAlphaType.UNPREMUL))
        b.installPixels(rawBgraImageData)
    }.asComposeImageBitmap()
}
