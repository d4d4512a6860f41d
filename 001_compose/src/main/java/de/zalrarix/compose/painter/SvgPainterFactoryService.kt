package de.zalrarix.compose.painter

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

/**
 * Factory service to instantiate SVG painter.
 */
interface SvgPainterFactoryService {
    /**
     * Create a [Painter] for SVG file in [svgFile] at non-default [density].
     *
     * @param[svgFile] full qualified path to SVG file
     * @param[density] [Density] definition that can be used to scale SVG picture according to density
     *
     * @return [Painter] for SVG file, or null
     */
    fun svgPainter(svgFile: String, density: Density): Painter?

    /**
     * Create a [Painter] for SVG file in [encodedData] at non-default [density].
     *
     * @param[encodedData] encoded raw bytes of SVG file
     * @param[density] [Density] definition that can be used to scale SVG picture according to density
     *
     * @return [Painter] for SVG file, or null
     */
    fun svgPainter(encodedData: ByteArray, density: Density): Painter?

    /**
     * Render SVG file given in [encodedSvgData] into scaled [ImageBitmap].
     *
     * - If [fitSize] is defined, the SVG picture is scaled to [fitSize] keeping aspect ratio.
     * - If [background] is defined and is not [androidx.compose.ui.graphics.Color.Transparent],
     *   the background of the scaled image is filled with [background] color
     *   keeping intrinsic size of scaled SVG picture.
     *
     * @param[encodedSvgData] encoded raw bytes of SVG file.
     * @param[fitSize] implicit dimensions used for scaling the rendered SVG picture.
     * @param[background] [Color] to filling the background of resulting picture if non-transparent color is given.
     *
     * @return [ImageBitmap] containing the scaled SVG picture
     */
    fun renderSvgToImage(
        encodedSvgData: ByteArray,
        fitSize: IntSize? = null,
        background: Color = Color.White
    ): ImageBitmap
}
