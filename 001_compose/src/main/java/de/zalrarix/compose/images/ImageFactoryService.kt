/*
 * Declares a service that converts pixel data between BGRA bytes and ARGB ints and builds
 * ImageBitmaps. It also parses format names into EncodedImageFormat.
 */
package de.zalrarix.compose.images

import androidx.compose.ui.graphics.ImageBitmap

interface ImageFactoryService {
    fun bgraBytesToArgbInts(bgraBytes: ByteArray, argbInts: IntArray): IntArray
    fun argbIntsToBgraBytes(argbInts: IntArray, bgraBytes: ByteArray): ByteArray
    fun imageBitmapFromArgb(rawArgbImageData: IntArray, width: Int, height: Int): ImageBitmap
    fun imageBitmapFromBytes(encodedImageData: ByteArray): ImageBitmap
}

/**
 * Matches only exact all-lowercase or all-uppercase spellings, so "Jpg" throws; "JPG" maps to JPEG
 * and "TIF" maps to TIFF.
 */
fun encodedImageFormatFor(value: String): EncodedImageFormat = when (value) {
    "JPG", "jpg", "JPEG", "jpeg" -> EncodedImageFormat.JPEG
    "PNG", "png" -> EncodedImageFormat.PNG
    "WEBP", "webp" -> EncodedImageFormat.WEBP
    "TIF", "tif", "TIFF", "tiff" -> EncodedImageFormat.TIFF
    else -> throw IllegalArgumentException("Not a valid image format: '$value'")
}
