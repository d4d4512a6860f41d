/*
 * Rasterizes encoded SVG bytes into a Compose ImageBitmap through Skia's SVG DOM. The document is
 * parsed once, and its root width and height in pixels become the intrinsic size. That size, with
 * an optional box to fit, gives the bitmap's pixel size and a single uniform scale. The bitmap is
 * then filled with the background, and the DOM is rendered into it after its root width, height
 * and aspect-ratio rule are overwritten, so the parsed DOM is changed by the draw.
 */
package de.zalrarix.compose.painter.internal.svg

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import org.jetbrains.skia.Data
import org.jetbrains.skia.svg.SVGDOM
import org.jetbrains.skia.svg.SVGLength
import org.jetbrains.skia.svg.SVGLengthUnit
import org.jetbrains.skia.svg.SVGPreserveAspectRatio
import org.jetbrains.skia.svg.SVGPreserveAspectRatioAlign
import org.jetbrains.skia.svg.SVGSVG
import kotlin.math.ceil

fun skiko_renderSvgToImage(
    encodedSvgData: ByteArray,
    fitSize: IntSize? = null,
    background: Color = Color.White,
): ImageBitmap {

    val dom = SVGDOM(Data.makeFromBytes(encodedSvgData))

    val intrinsicSize = dom.svgIntrinsicSize()
    val imageSizeAndScale = intrinsicSize.imageSizeAndScale(fitSize)

    val image = ImageBitmap(
        width = imageSizeAndScale.size.width,
        height = imageSizeAndScale.size.height,
    )

    image.drawIntoImage(
        imageSizeAndScale = imageSizeAndScale,
        dom = dom,
        background = background,
    )

    return image
}

/**
 * Only when both lengths are zero (or the root is missing) is the size Unspecified; a single zero
 * side still yields a defined size.
 */
private fun SVGDOM.svgIntrinsicSize(): Size {
    val svgSvg: SVGSVG? = root
    val width = svgSvg?.width?.withUnit(SVGLengthUnit.PX)?.value ?: 0f
    val height = svgSvg?.height?.withUnit(SVGLengthUnit.PX)?.value ?: 0f
    return if (width == 0f && height == 0f) {
        Size.Unspecified
    } else {
        Size(width = width, height = height)
    }
}

private fun Size.imageSizeAndScale(fitSize: IntSize? = null): ImageSizeAndScale {
    // Without a usable intrinsic size, the result is exactly fitSize at scale 1; with no fitSize
    // either, there is nothing to size the bitmap by, so it throws.
    if (
        this == Size.Unspecified ||
        this.width.isNaN() ||
        this.height.isNaN()
    ) {
        if (fitSize != null) {
            return ImageSizeAndScale(
                size = fitSize,
                scale = 1f,
            )
        } else {
            throw IllegalArgumentException("Either fitSize or the painters intrinsic size must be defined.")
        }
    }

    // A 200x100 document fit into 100x100 gets scales 0.5 and 1.0, and the smaller, 0.5, is kept
    // so the whole document fits.
    val scale = fitSize?.let {
        fitScale(
            docWidth = this.width,
            docHeight = this.height,
            fitWidth = fitSize.width.toFloat(),
            fitHeight = fitSize.height.toFloat(),
        )
    } ?: 1f
    return ImageSizeAndScale(
        size = IntSize(
            width = ceil(scale * this.width).toInt(),
            height = ceil(scale * this.height).toInt(),
        ),
        scale = scale,
    )
}

private fun ImageBitmap.drawIntoImage(
    imageSizeAndScale: ImageSizeAndScale,
    dom: SVGDOM,
    background: Color = Color.White,
) {
    val canvas = Canvas(this)
    canvas.scale(imageSizeAndScale.scale, imageSizeAndScale.scale)
    canvas.clear(background)
    canvas.drawSvg(
        size = imageSizeAndScale.size.toSize() / imageSizeAndScale.scale,
        dom = dom,
    )
    prepareToDraw()
}

private fun Canvas.drawSvg(
    size: Size,
    dom: SVGDOM,
) {
    val root = dom.root
    root?.width = SVGLength(
        value = size.width,
        unit = SVGLengthUnit.PX,
    )
    root?.height = SVGLength(
        value = size.height,
        unit = SVGLengthUnit.PX,
    )
    // Stretch the document to exactly fill the given size.
    root?.preserveAspectRatio = SVGPreserveAspectRatio(
        align = SVGPreserveAspectRatioAlign.NONE
    )
    dom.render(this.nativeCanvas)
}

private fun Canvas.clear(background: Color = Color.White) {
    this.nativeCanvas.clear(background.toArgb())
}

/**
 * The smaller of the two axis ratios preserves the aspect ratio inside the fit box.
 */
private fun fitScale(docWidth: Float, docHeight: Float, fitWidth: Float, fitHeight: Float): Float {
    val scaleWidth = fitWidth / docWidth
    val scaleHeight = fitHeight / docHeight
    return minOf(scaleWidth, scaleHeight)
}
