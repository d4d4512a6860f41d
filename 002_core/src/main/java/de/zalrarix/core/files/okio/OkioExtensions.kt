/*
 * Okio counterparts of the kotlinx-io helpers cover path-prefix matching, clearing a directory's
 * content and conversion to a kotlinx-io Path. They also read and write whole files as UTF-8 or
 * bytes on a given FileSystem, which defaults to systemFileSystem.
 */
package de.zalrarix.core.files.okio

import de.zalrarix.compose.systemFileSystem
import okio.FileSystem
import okio.Path
import okio.buffer
import okio.use

// True if the leading segments of this normalized path equal all segments of the normalized other path.
fun Path.startsWith(other: Path): Boolean {
    val normalized = normalized()
    val normalizedOther = other.normalized()
    // Example: a/b/c starts with a/b because its first two segments match, while a/b does not
    // start with a/b/c because the other path has more segments. Segments are compared whole, so
    // a/bc does not start with a/b.
    return normalizedOther.segments.size <= normalized.segments.size &&
        normalized.segments.slice(normalizedOther.segments.indices).filterIndexed { i, s -> normalizedOther.segments[i] != s }.isEmpty()
}

fun FileSystem.deleteContentRecursively(fileOrDirectory: Path) {
    // Okio's metadata throws for a missing path, unlike the null-tolerant kotlinx-io variant; a
    // directory is emptied via okio's deleteRecursively but kept.
    with (metadata(fileOrDirectory)) {
        if (isDirectory) {
            list(fileOrDirectory).forEach { deleteRecursively(it) }
        } else if (isRegularFile){
            delete(fileOrDirectory)
        }
    }
}

fun Path.toKxPath(): kotlinx.io.files.Path {
    return kotlinx.io.files.Path(toString())
}

fun Path.writeString(content: String, fileSystem: FileSystem = systemFileSystem) {
    fileSystem.sink(this).buffer().use {
        it.writeUtf8(content)
    }
}

fun Path.writeBytes(content: ByteArray, fileSystem: FileSystem = systemFileSystem) {
    fileSystem.sink(this).buffer().use {
        it.write(content)
    }
}

fun Path.readString(fileSystem: FileSystem = systemFileSystem): String {
    return fileSystem.source(this).buffer().use {
        it.readUtf8()
    }
}

fun Path.readBytes(fileSystem: FileSystem = systemFileSystem): ByteArray {
    return fileSystem.source(this).buffer().use {
        it.readByteArray()
    }
}

fun Path.isDirectory(): Boolean {
    return systemFileSystem.metadataOrNull(this)?.isDirectory ?: false
}

fun Path.isRegularFile(): Boolean {
    return systemFileSystem.metadataOrNull(this)?.isRegularFile ?: false
}
