/*
 * Converts between Dp and pixel values inside composables, using the density read from
 * LocalDensity so results follow the current screen density.
 */
package de.zalrarix.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun Dp.toPx(): Float {
    val density = LocalDensity.current
    return density.run { toPx() }
}

@Composable
fun Int.toDp(): Dp {
    val density = LocalDensity.current
    return density.run { toDp() }
}
