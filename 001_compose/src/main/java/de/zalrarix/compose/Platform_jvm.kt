package de.zalrarix.compose

import okio.FileSystem

/**
 * On the JVM the shared file system is the host's real file system.
 */
actual val systemFileSystem: FileSystem
    get() = FileSystem.SYSTEM
