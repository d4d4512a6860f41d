package de.zalrarix.mpdocview.compose

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.painter.Painter

/**
 * A [Document] implementation that renders a Compose [Painter] such as a
 * `BitmapPainter`, `VectorPainter`, or `AsyncImagePainter`.
 *
 * The document size follows [Painter.intrinsicSize], but can be constrained to
 * fit inside a supplied size while preserving the painter's aspect ratio.
 */
public class PainterDocument(
    private val fitInside: Size? = null,
    painter: Painter? = null,
) : AbstractDocument() {
    private var painter: Painter? = painter

    /**
     * Size at which the painter is rendered inside the document coordinate
     * space before document transforms are applied.
     */
    public var renderSize: Size = Size.Unspecified
        private set

    /**
     * Must stay below the renderSize declaration, because initializers and init blocks run in
     * order and an earlier init would have its size reset to Unspecified.
     */
    init {
        this.painter?.let(::setPainter)
    }

    /**
     * Replaces the painter displayed by this document and updates the document
     * size to match the painter's intrinsic size.
     */
    public fun setPainter(painter: Painter) {
        this.painter = painter
        renderSize = calculateRenderSize(painter.intrinsicSize, fitInside)
        setDocumentSize(renderSize)
        updateViewport(
            viewport = viewport.withBounds(documentBounds = documentBounds()),
        )
    }

    override fun render(drawScope: DrawScope, redrawRequest: Long, overlay: DocumentOverlay?) {
        // Without a painter nothing is drawn, not even the overlay.
        val activePainter = painter ?: return
        // The overlay draws inside the same transform, so it uses document coordinates.
        drawScope.withTransform({ transform(this@PainterDocument.transform) }) {
            with(activePainter) {
                draw(renderSize)
            }
            overlay?.invoke(this)
        }
    }

    private fun calculateRenderSize(intrinsicSize: Size, fitInside: Size?): Size =
        if (fitInside != null) {
            val factor = fitScale(
                intrinsicSize.width,
                intrinsicSize.height,
                fitInside.width,
                fitInside.height,
            )
            // One factor for both sides keeps the aspect ratio; a factor of 0.5 turns 800x600 into
            // 400x300.
            Size(width = intrinsicSize.width * factor, height = intrinsicSize.height * factor)
        } else {
            intrinsicSize
        }
}
