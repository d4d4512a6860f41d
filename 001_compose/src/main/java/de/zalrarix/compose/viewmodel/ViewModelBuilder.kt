package de.zalrarix.compose.viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope

/**
 * Composable function helper that only creates a viewmodel on initial composition and is then remembered
 */
@Composable
inline fun <T> buildViewModel(
    noinline creator: (CoroutineScope) -> T,
    noinline disposer: ((T) -> Unit)? = null
): T {
    val cs = rememberCoroutineScope()
    // Without keys, later creator values are ignored.
    val m = remember { creator.invoke(cs) }
    // The constant key keeps the effect from restarting, so the disposer runs once, on leaving
    // composition.
    disposer?.also { DisposableEffect(true) { onDispose { disposer.invoke(m) } } }
    return m
}
