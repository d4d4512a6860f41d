/*
 * Converts a kotlinx-io Path to java.io.File through its string form.
 */
package de.zalrarix.core.files.kxio

import java.io.File

import kotlinx.io.files.Path

fun Path.toFile(): File {
    return File(toString())
}
