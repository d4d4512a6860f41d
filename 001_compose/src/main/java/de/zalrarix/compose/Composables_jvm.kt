/*
 * Desktop Compose helpers: two tooltip wrappers that differ in content and delay, modifiers that
 * map states to AWT pointer cursors, a vertical scrollbar bound to a LazyListState, and a file
 * picker built on AWT FileDialog. The picker uses the shared mainWindow as its parent, so that
 * window must be assigned before openFileDialog is called. While it is null, the public overload
 * returns an empty set without showing anything. Otherwise the private overload blocks on the
 * dialog and turns the chosen files into a set of okio paths.
 */
package de.zalrarix.compose

import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.defaultScrollbarStyle
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import java.awt.Cursor
import java.awt.FileDialog
import okio.Path
import okio.Path.Companion.toOkioPath

/**
 * Parent window for file dialogs; null means openFileDialog cannot show a dialog.
 */
var mainWindow: ComposeWindow? = null

@Composable
fun ToolbarTooltipArea(
    contentDescription: String,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    content: @Composable () -> Unit
) {
    // The text tooltip appears after 500 ms of hovering, 15 dp right of and below the cursor.
    TooltipArea(
        tooltip = {
            Surface(
                modifier = Modifier.shadow(4.dp),
                shape = RoundedCornerShape(4.dp),
                color = backgroundColor,
            ) {
                Text(contentDescription, modifier = Modifier.padding(5.dp))
            }
        },
        modifier = modifier,
        delayMillis = 500,
        tooltipPlacement = TooltipPlacement.CursorPoint(
            offset = DpOffset(15.dp, 15.dp),
            alignment = Alignment.BottomEnd,
        )
    ) {
        content()
    }
}

@Composable
fun ThumbTooltipArea(
    image: ImageBitmap?,
    modifier: Modifier = Modifier,
    borderColor: Color = Color.Black,
    content: @Composable () -> Unit
) {
    // Unlike the toolbar tooltip, this preview appears at once (delay 0); with a null image the
    // tooltip lambda draws nothing.
    TooltipArea(
        tooltip = {
            image?.let {
                val iconShape = RoundedCornerShape(5.dp)
                // The 128 dp box minus 5 dp padding on each side leaves a 118 dp image, clipped
                // and bordered with the same rounded shape; the Unspecified tint keeps the
                // bitmap's own colors.
                Icon(
                    it,
                    contentDescription = "",
                    tint = Color.Unspecified,
                    modifier = Modifier.size(128.dp).padding(5.dp).clip(iconShape)
                        .border(3.dp, borderColor, iconShape).background(Color.White)
                )
            }
        },
        modifier = modifier,
        delayMillis = 0,
        tooltipPlacement = TooltipPlacement.CursorPoint(
            offset = DpOffset(15.dp, 15.dp),
            alignment = Alignment.BottomEnd,
        )
    ) {
        content()
    }
}

/**
 * Horizontal resizing shows the east-resize cursor and vertical resizing shows the south-resize
 * cursor.
 */
fun Modifier.cursorForResize(isHorizontal: Boolean) =
    pointerHoverIcon(PointerIcon(Cursor(if (isHorizontal) Cursor.E_RESIZE_CURSOR else Cursor.S_RESIZE_CURSOR)))

/**
 * Falls back to the default cursor when not waiting, so the modifier can stay attached.
 */
fun Modifier.cursorForWait(isWaiting: Boolean) =
    pointerHoverIcon(PointerIcon(Cursor(if (isWaiting) Cursor.WAIT_CURSOR else Cursor.DEFAULT_CURSOR)))

@Composable
fun LazyColumnScrollbar(
    modifier: Modifier,
    scrollState: LazyListState,
    unhoverTransparent: Boolean = false,
) {
    // A transparent unhover color hides the thumb until the pointer is over it.
    if (unhoverTransparent) {
        VerticalScrollbar(
            rememberScrollbarAdapter(scrollState),
            modifier,
            style = defaultScrollbarStyle().copy(unhoverColor = Color.Transparent),
        )
    }
    else {
        VerticalScrollbar(
            rememberScrollbarAdapter(scrollState),
            modifier,
        )
    }
}

private fun openFileDialog(
    window: ComposeWindow,
    title: String,
    allowedExtensions: List<String>,
    allowMultiSelection: Boolean
): Set<Path> {
    return FileDialog(window, title, FileDialog.LOAD).apply {
        isMultipleMode = allowMultiSelection
        // Wildcard pattern like "*.png;*.jpg" for platforms that ignore the filename filter
        file = allowedExtensions.joinToString(";") { "*$it" }
        setFilenameFilter { _, name -> allowedExtensions.any { name.endsWith(it) } }
        // Showing the dialog blocks until it closes, so files is read only afterwards; cancelling
        // gives no files and thus an empty set.
        isVisible = true
    }.files.map { it.toOkioPath() }.toSet()
}

/**
 * Multi-selection is on unless the caller turns it off.
 */
fun openFileDialog(title: String, allowedExtensions: List<String>, allowMultiSelection: Boolean = true): Set<Path> {
    val window = mainWindow
    return if (window != null) {
        openFileDialog(window, title, allowedExtensions, allowMultiSelection)
    }
    else emptySet()
}
