/*
 * Encodes and decodes images through Skia Image objects, mapping this package's format enum onto
 * Skia's before encoding. Each conversion builds a Skia Image first, then encodes it or wraps it
 * as a Compose bitmap.
 */
package de.zalrarix.compose.images

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Image

/**
 * TIFF throws here, so every encoding helper below fails for TIFF even though TIFF names parse.
 */
private fun EncodedImageFormat.toSkiaFormat() = when (this) {
    EncodedImageFormat.JPEG -> org.jetbrains.skia.EncodedImageFormat.JPEG
    EncodedImageFormat.PNG -> org.jetbrains.skia.EncodedImageFormat.PNG
    EncodedImageFormat.WEBP -> org.jetbrains.skia.EncodedImageFormat.WEBP
    EncodedImageFormat.TIFF -> throw IllegalArgumentException("Not yet implemented.")
}

/**
 * Returns null when Skia's encodeToData yields no data; quality is passed to Skia unchanged.
 */
fun ImageBitmap.encodeToBytes(format: EncodedImageFormat = EncodedImageFormat.PNG, quality: Int = 100): ByteArray? =
    Image.makeFromBitmap(this.asSkiaBitmap()).encodeToData(format.toSkiaFormat(), quality)?.bytes

fun ByteArray.decodeToImageBitmap(): ImageBitmap? =
    Image.makeFromEncoded(this).toComposeImageBitmap()

/**
 * Goes straight from encoded bytes to encoded bytes without building a Compose bitmap, for example
 * JPEG bytes to PNG bytes.
 */
fun ByteArray.reEncodeToBytes(format: EncodedImageFormat = EncodedImageFormat.PNG, quality: Int = 100): ByteArray? =
    Image.makeFromEncoded(this).encodeToData(format.toSkiaFormat(), quality)?.bytes
