/*
 * Extension helpers over kotlinx-io. They delete recursively through a FileSystem, and read, write
 * and type-check whole files through SystemFileSystem. Writes replace the file's content, and
 * reads consume everything up to the end. use closes the buffered stream, which flushes any
 * pending writes.
 */
package de.zalrarix.core.files.kxio

import kotlinx.io.buffered
import kotlinx.io.readByteArray
import kotlinx.io.readString
import kotlinx.io.writeString
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import okio.Path.Companion.toPath

fun FileSystem.deleteRecursively(fileOrDirectory: Path) {
    // A missing path gives null metadata, so nothing happens; entries that are neither a directory
    // nor a regular file are also left in place.
    metadataOrNull(fileOrDirectory)?.let { metadata ->
        when (metadata.isDirectory) {
            true -> {
                // Children go first so the directory is empty by the time it is deleted.
                list(fileOrDirectory).forEach { deleteRecursively(it) }
                delete(fileOrDirectory)
            }
            else -> if (metadata.isRegularFile) {
                delete(fileOrDirectory)
            }
        }
    }
}

fun FileSystem.deleteContentRecursively(fileOrDirectory: Path) {
    metadataOrNull(fileOrDirectory)?.let { metadata ->
        when (metadata.isDirectory) {
            // Unlike deleteRecursively, the directory itself stays, but a regular file passed in
            // is still removed.
            true -> list(fileOrDirectory).forEach { deleteRecursively(it) }
            else -> if (metadata.isRegularFile) delete(fileOrDirectory)
        }
    }
}

fun Path.toOkioPath(): okio.Path {
    return toString().toPath()
}

fun Path.writeString(content: String) {
    SystemFileSystem.sink(this).buffered().use {
        it.writeString(content)
    }
}

fun Path.writeBytes(content: ByteArray) {
    SystemFileSystem.sink(this).buffered().use {
        it.write(content)
    }
}

fun Path.readString(): String {
    return SystemFileSystem.source(this).buffered().use {
        it.readString()
    }
}

fun Path.readBytes(): ByteArray {
    return SystemFileSystem.source(this).buffered().use {
        it.readByteArray()
    }
}

fun Path.isDirectory(): Boolean {
    // A missing path counts as false instead of throwing.
    return SystemFileSystem.metadataOrNull(this)?.isDirectory ?: false
}

fun Path.isRegularFile(): Boolean {
    return SystemFileSystem.metadataOrNull(this)?.isRegularFile ?: false
}
