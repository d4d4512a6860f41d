/*
 * Names the encoded image formats that the image helpers accept.
 */
package de.zalrarix.compose.images

enum class EncodedImageFormat {
    JPEG,
    PNG,
    WEBP,
    TIFF
}
