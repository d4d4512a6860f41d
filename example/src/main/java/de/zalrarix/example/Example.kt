/*
 * Runs a desktop window split in two: the left side shows help text naming the current file and an
 * Open button, the right side a DocView of that file. The path is Compose state, and changing it
 * rebuilds the right side under key(file), which remembers a new auto-fitting PainterDocument for
 * the new picture.
 */
package de.zalrarix.example

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import de.zalrarix.compose.ToolbarTooltipArea
import de.zalrarix.compose.images.internal.ImageFactoryServiceImpl
import de.zalrarix.compose.mainWindow
import de.zalrarix.compose.openFileDialog
import de.zalrarix.compose.painter.internal.svg.SvgPainterFactoryServiceImpl
import de.zalrarix.compose.splitview.VerticalSplitView
import de.zalrarix.compose.taggedtext.parseTaggedText
import de.zalrarix.mpdocview.compose.DocView
import de.zalrarix.mpdocview.compose.PainterDocument
import java.io.File

/**
 * Shows a picture file, given as the first argument or picked in the file dialog, in a document
 * view beside a short text.
 */
fun main(args: Array<String>) = application {
    Window(onCloseRequest = ::exitApplication, title = "Document view example") {
        mainWindow = window
        // Starts from the first command-line argument, or null when there is none; setting it
        // recomposes both sides.
        var file by remember { mutableStateOf(args.firstOrNull()) }
        MaterialTheme {
            VerticalSplitView(
                leftView = {
                    Column(Modifier.padding(8.dp)) {
                        Text(
                            """
                            <h2>Document view</h2><br>
                            Drag to <b>move</b>, scroll to <i>zoom</i>, double tap to <u>toggle</u> the zoom.<br>
                            Showing: <b>${file ?: "no file"}</b>
                            """.parseTaggedText()
                        )
                        ToolbarTooltipArea("Open an SVG or PNG file") {
                            Button(onClick = {
                                openFileDialog("Open a picture", listOf(".svg", ".png"), false).firstOrNull()?.let {
                                    // Only the first picked file is used, and an empty result
                                    // leaves the path as it was.
                                    file = it.toString()
                                }
                            }) { Text("Open") }
                        }
                    }
                },
                rightView = {
                    val density = LocalDensity.current
                    key(file) {
                        // Inside key(file) this remember holds one document per path, so a new
                        // file gets a fresh document with its own zoom and pan instead of keeping
                        // the old one.
                        val document = remember {
                            // Without a file the document has no painter, so it draws nothing.
                            PainterDocument(painter = file?.let { loadPainter(it, density) }).apply { enableAutoFit() }
                        }
                        DocView(document)
                    }
                },
            )
        }
    }
}

/**
 * Chooses by extension alone, ignoring case: .svg goes to the SVG painter factory with the current
 * density, and anything else is read whole from disk and decoded as a bitmap; errors from reading
 * or decoding are not caught here.
 */
private fun loadPainter(path: String, density: Density): Painter? =
    if (path.endsWith(".svg", ignoreCase = true)) SvgPainterFactoryServiceImpl().svgPainter(path, density)
    else BitmapPainter(ImageFactoryServiceImpl().imageBitmapFromBytes(File(path).readBytes()))
