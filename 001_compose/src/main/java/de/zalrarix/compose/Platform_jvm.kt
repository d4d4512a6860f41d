/*
 * Exposes okio's system file system as a top-level property.
 */
package de.zalrarix.compose

import okio.FileSystem

val systemFileSystem: FileSystem
    get() = FileSystem.SYSTEM
