package de.zalrarix.compose.painter.internal.svg

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.loadSvgPainter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import de.zalrarix.compose.painter.SvgPainterFactoryService
import java.io.File
import org.jetbrains.skia.Data
import org.jetbrains.skia.svg.SVGDOM

class SvgPainterFactoryServiceImpl : SvgPainterFactoryService {

    /**
     * A path that is not a regular file gives null, like bytes that are not a readable SVG.
     */
    override fun svgPainter(svgFile: String, density: Density): Painter? =
        File(svgFile).takeIf { it.isFile }?.let { svgPainter(it.readBytes(), density) }

    /**
     * Skia refuses bytes that hold no SVG document, which gives null.
     */
    override fun svgPainter(encodedData: ByteArray, density: Density): Painter? =
        runCatching { SVGDOM(Data.makeFromBytes(encodedData)) }.getOrNull()?.root?.let {
            loadSvgPainter(encodedData.inputStream(), density)
        }

    override fun renderSvgToImage(encodedSvgData: ByteArray, fitSize: IntSize?, background: Color): ImageBitmap =
        skiko_renderSvgToImage(encodedSvgData, fitSize, background)
}
