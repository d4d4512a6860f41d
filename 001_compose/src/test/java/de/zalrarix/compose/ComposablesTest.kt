/*
 * Drives the shared Compose helpers under a compose test rule, with most tests setting content,
 * feeding pointer input or state changes and then reading values or node bounds back. Checks wait
 * for the rule to go idle or advance its main clock first, because input and state changes take
 * effect only once the rule has run a recomposition. Two tests run without content: one reads
 * cursor modifiers as text, and one clears the global mainWindow before calling the file dialog.
 */
package de.zalrarix.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.zalrarix.compose.splitview.VerticalSplitView
import de.zalrarix.compose.viewmodel.buildViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class ComposablesTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun densityConversionsUseTheCompositionDensity() {
        var px = 0f
        var dp = 0.dp
        rule.setContent {
            // At density 2 one dp is two pixels, so 10.dp gives 20 px and 20 px gives 10.dp; the
            // test expects toPx and toDp to read this provided density and not the host's.
            CompositionLocalProvider(LocalDensity provides Density(2f)) {
                px = 10.dp.toPx()
                dp = 20.toDp()
            }
        }
        rule.waitForIdle()
        assertEquals(20f, px)
        assertEquals(10.dp, dp)
    }

    @Test
    fun tooltipsShowWhenThePointerRestsOnTheContent() {
        rule.setContent {
            Box(Modifier.size(200.dp)) {
                // Both areas share one 200 dp box, and the thumb area sits in the bottom-end
                // corner so the two 40 dp targets do not overlap.
                ToolbarTooltipArea("Open a file") { Box(Modifier.size(40.dp).testTag("toolbar")) }
                ThumbTooltipArea(ImageBitmap(4, 4), Modifier.align(Alignment.BottomEnd)) {
                    Box(Modifier.size(40.dp).testTag("thumb"))
                }
            }
        }
        rule.onNodeWithText("Open a file").assertDoesNotExist()
        // The pointer enters at the target's centre and then makes one more small move inside it.
        rule.onNodeWithTag("toolbar").performMouseInput { moveTo(center); moveBy(Offset(1f, 1f)) }
        // The tooltip is absent before hovering and must exist after the test clock moves 1000 ms,
        // so this passes only while it appears within that time.
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("Open a file").assertExists()
        rule.onNodeWithTag("thumb").performMouseInput { moveTo(center); moveBy(Offset(1f, 1f)) }
        rule.waitForIdle()
        // Moving onto the thumb area leaves the toolbar area, and its tooltip text must then be
        // gone.
        rule.onNodeWithText("Open a file").assertDoesNotExist()
        // Exactly one root besides the content's root is expected.
        rule.onAllNodes(isRoot()).assertCountEquals(2)
    }

    @Test
    fun cursorsNameTheirShape() {
        // The cursor names show in the modifiers' text form: true picks East Resize and false
        // South Resize, while cursorForWait(false) falls back to Default.
        assertTrue(Modifier.cursorForResize(true).toString().contains("East Resize"))
        assertTrue(Modifier.cursorForResize(false).toString().contains("South Resize"))
        assertTrue(Modifier.cursorForWait(true).toString().contains("Wait"))
        assertTrue(Modifier.cursorForWait(false).toString().contains("Default"))
    }

    @Test
    fun dragOnTheScrollbarScrollsTheList() {
        // The state is created outside setContent so the scroll position can be read after the
        // drag.
        val state = androidx.compose.foundation.lazy.LazyListState()
        rule.setContent {
            Box(Modifier.size(100.dp, 200.dp)) {
                LazyColumn(Modifier.fillMaxSize(), state) {
                    // 100 rows of 20 dp make 2000 dp of content in a 200 dp box, so the list can
                    // scroll far.
                    items(100) { Text("Item $it", Modifier.size(100.dp, 20.dp)) }
                }
                LazyColumnScrollbar(Modifier.align(Alignment.CenterEnd).fillMaxHeight().testTag("bar"), state, true)
            }
        }
        rule.onNodeWithTag("bar").performMouseInput {
            // Pressing 2 px from the top of the bar starts on the thumb at scroll position 0; the
            // check after the 100 px drag only asks for more than ten items scrolled past.
            moveTo(Offset(centerX, 2f))
            press()
            moveBy(Offset(0f, 100f))
            release()
        }
        rule.waitForIdle()
        assertTrue(state.firstVisibleItemIndex > 10)
    }

    @Test
    fun openFileDialogWithoutAWindowIsEmpty() {
        // mainWindow is shared global state; with no window the dialog call is expected to return
        // an empty set.
        mainWindow = null
        assertEquals(emptySet<okio.Path>(), openFileDialog("Open", listOf(".png")))
    }

    @Test
    fun dragMovesTheSplitBarWithinTheMinimumWidths() {
        rule.setContent {
            // Density 1 makes dp and px equal, so the pixel drags below line up with the dp widths
            // asserted.
            CompositionLocalProvider(LocalDensity provides Density(1f)) {
                Box(Modifier.size(800.dp, 200.dp)) {
                    VerticalSplitView(
                        minWidthLeft = 150.dp,
                        minWidthRight = 100.dp,
                        leftView = { Box(Modifier.fillMaxSize().testTag("left")) },
                        rightView = { Box(Modifier.fillMaxSize().testTag("right")) },
                    )
                }
            }
        }
        fun leftWidth(): Dp = rule.onNodeWithTag("left").getBoundsInRoot().width
        fun dragBy(dx: Float) = rule.onNodeWithTag("left").performMouseInput {
            // The pointer starts at the left pane's right edge, halfway down the 200 dp height.
            moveTo(Offset(leftWidth().value, 100f))
            press()
            // The drag is sent as two equal moves whose sum is dx.
            moveBy(Offset(dx / 2, 0f))
            moveBy(Offset(dx / 2, 0f))
            release()
        }
        // The split starts at half of 800, 400; +100 gives 500, +1000 stops at 800 − 100 = 700 for
        // the right minimum, and −2000 stops at the left minimum 150.
        assertEquals(400.dp, leftWidth())
        dragBy(100f)
        assertEquals(500.dp, leftWidth())
        dragBy(1000f)
        assertEquals(700.dp, leftWidth())
        dragBy(-2000f)
        assertEquals(150.dp, leftWidth())
    }

    @Test
    fun viewModelIsCreatedOnceAndDisposedOnLeavingTheComposition() {
        var created = 0
        var disposed = 0
        // State-backed, so writing these values recomposes the content.
        var shown by mutableStateOf(true)
        var tick by mutableStateOf(0)
        rule.setContent {
            if (shown) {
                // The factory lambda counts creations and the second lambda counts disposals.
                val model = buildViewModel({ created++; "model" }, { disposed++ })
                Text("$model $tick")
            }
        }
        // Changing tick forces a recomposition; "model 1" proves it ran while created stays 1, so
        // the model survives recomposition.
        tick++
        rule.waitForIdle()
        rule.onNodeWithText("model 1").assertExists()
        assertEquals(1, created)
        assertEquals(0, disposed)
        // Dropping the branch takes the model out of the composition, which must call the dispose
        // lambda once.
        shown = false
        rule.waitForIdle()
        assertEquals(1, disposed)
    }
}
