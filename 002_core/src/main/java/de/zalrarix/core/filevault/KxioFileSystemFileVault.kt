/*
 * Keeps each vault file as a plain file in one directory, with a JSON table of contents beside
 * them recording each name, its modification time and whether it was stored as text. The
 * constructor creates the directory and loads any saved table. Each store or delete touches the
 * file first, then swaps in a new table and rewrites its JSON. Reads consult the table before
 * disk.
 */
package de.zalrarix.core.filevault

import de.zalrarix.core.files.kxio.deleteContentRecursively
import kotlinx.datetime.Clock
import kotlinx.io.buffered
import kotlinx.io.readByteArray
import kotlinx.io.readString
import kotlinx.io.writeString
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path

class KxioFileSystemFileVault(
    private val rootPath: Path,
    private val fileSystem: FileSystem
) : AbstractFileVault() {

    private val tocFilePath = Path(rootPath, tocFileName)

    init {
        // Only the last directory level is created; a missing parent fails with
        // IllegalArgumentException.
        val parentPath = requireNotNull(rootPath.parent) { "Parent path of root path '$rootPath' must not be null." }
        require(fileSystem.exists(parentPath)) { "Parent path of root path '$rootPath' does not exist." }
        if (!fileSystem.exists(rootPath)) {
            fileSystem.createDirectories(rootPath)
        }
        retrieveTOC()
    }

    override fun deleteAll() {
        // If any delete throws, the catch clears the directory content instead; either way the
        // in-memory table ends empty.
        try {
            toc.files.values.forEach { fileSystem.delete(Path(rootPath, it.fileName)) }
            fileSystem.delete(tocFilePath)
        } catch (e: Exception) {
            if (fileSystem.exists(rootPath)) {
                /**
                 * Last resort: clear the whole content of the vault directory.
                 */
                fileSystem.deleteContentRecursively(rootPath)
            }
        }
        toc = TableOfContents()
    }

    override fun delete(name: String) {
        fileSystem.delete(Path(rootPath, name))
        toc = toc.copy(files = toc.files.remove(name))
        // With no entries left the JSON file is removed rather than written empty, which
        // retrieveTOC later reads as an empty table.
        if (toc.files.isEmpty()) {
            fileSystem.delete(tocFilePath)
        } else {
            storeTOC()
        }
    }

    override fun storeString(name: String, data: String) {
        val path = Path(rootPath, name)
        writeString(path, data)
        // Storing an existing name overwrites the file and replaces its entry, refreshing the
        // timestamp and text flag.
        toc = toc.copy(files = toc.files.put(name, TOCEntry(fileName = name, lastModified = Clock.System.now(), isString = true)))
        storeTOC()
    }

    override fun storeBytes(name: String, data: ByteArray) {
        val path = Path(rootPath, name)
        writeBytes(path, data)
        toc = toc.copy(files = toc.files.put(name, TOCEntry(fileName = name, lastModified = Clock.System.now(), isString = false)))
        storeTOC()
    }

    override fun retrieveString(name: String): String {
        val tocEntry = requireNotNull(toc.files[name]) { "File '$name' does not exist." }
        // The text flag must match the kind of read, so data stored with storeBytes cannot come
        // back through retrieveString.
        require(tocEntry.isString) { "File '$name' is not stored as a character string." }
        val path = Path(rootPath, name)
        return readString(path)
    }

    override fun retrieveBytes(name: String): ByteArray {
        val tocEntry = requireNotNull(toc.files[name]) { "File '$name' does not exist." }
        require(!tocEntry.isString) { "File '$name' is not stored as a byte array." }
        val path = Path(rootPath, name)
        return readBytes(path)
    }

    private fun retrieveTOC() {
        // A missing table file leaves the current, initially empty table unchanged.
        if (fileSystem.exists(tocFilePath)) {
            toc = json.decodeFromString(readString(tocFilePath))
        }
    }

    private fun storeTOC() {
        writeString(tocFilePath, json.encodeToString(toc))
    }

    private fun writeString(path: Path, content: String) {
        // use closes the buffered sink, flushing it, even when writing throws.
        fileSystem.sink(path).buffered().use { it.writeString(content) }
    }

    private fun writeBytes(path: Path, content: ByteArray) {
        fileSystem.sink(path).buffered().use { it.write(content) }
    }

    private fun readString(path: Path): String = fileSystem.source(path).buffered().use { it.readString() }

    private fun readBytes(path: Path): ByteArray = fileSystem.source(path).buffered().use { it.readByteArray() }
}
