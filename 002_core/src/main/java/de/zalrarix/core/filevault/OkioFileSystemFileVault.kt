/*
 * Keeps named strings and byte arrays as separate files in one root directory. A table of contents
 * records each file's name, store time and whether it holds a string, in memory and as JSON in the
 * same directory. Construction needs the root's parent to exist, creates the root if missing and
 * loads any saved table. Each store or delete changes the data file, then the in-memory table,
 * then rewrites or removes the table file.
 */
package de.zalrarix.core.filevault

import de.zalrarix.core.files.okio.deleteContentRecursively
import kotlinx.datetime.Clock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okio.FileSystem
import okio.Path
import okio.buffer

class OkioFileSystemFileVault(
    private val rootPath: Path,
    private val fileSystem: FileSystem,
) : AbstractFileVault() {

    /**
     * The table file sits inside the root, so the recursive fallback in deleteAll removes it too.
     */
    private val tocFilePath: Path = rootPath.resolve(tocFileName)

    init {
        val parentPath = rootPath.parent ?: throw IllegalArgumentException("Parent path of root path '$rootPath' must not be null.")
        // Only the root itself may be missing; a missing parent fails here before
        // createDirectories runs.
        require(fileSystem.exists(parentPath)) { "Parent path of root path '$rootPath' does not exist." }

        if (!fileSystem.exists(rootPath)) {
            fileSystem.createDirectories(rootPath)
        }
        // Loads a saved table so files from an earlier instance stay retrievable; with no table
        // file, toc keeps its starting value.
        retrieveTOC()
    }

    override fun deleteAll() {
        try {
            for (tocEntry in toc.files) {
                fileSystem.delete(rootPath.resolve(tocEntry.value.fileName))
            }
            fileSystem.delete(tocFilePath)
        } catch (ex: Exception) {
            // Ignore errors, can't do anything about them, anyway
            // See if we can delete the whole content of the root folder anyway
            if (fileSystem.exists(rootPath)) {
                fileSystem.deleteContentRecursively(rootPath)
            }
        }
        toc = TableOfContents()
    }

    override fun delete(name: String) {
        fileSystem.delete(rootPath.resolve(name))
        toc = toc.copy(files = toc.files.remove(name))
        // After the last entry goes, the table file is deleted rather than saved empty.
        if (toc.files.isEmpty()) {
            fileSystem.delete(tocFilePath)
        } else {
            storeTOC()
        }
    }

    override fun storeString(name: String, data: String) {
        val filePath = rootPath.resolve(name)
        fileSystem.sink(filePath).buffer().use { it.writeUtf8(data) }
        // Storing bytes under the same name later replaces this entry and flips the flag to false.
        toc = toc.copy(files = toc.files.put(name, TOCEntry(name, Clock.System.now(), true)))
        storeTOC()
    }

    override fun retrieveString(name: String): String {
        // Only names in the table are readable, even if a matching file exists on disk.
        val tocEntry = toc.files[name] ?: throw IllegalArgumentException("File '$name' does not exist.")
        require(tocEntry.isString) { "File '$name' is not stored as a character string." }
        val filePath = rootPath.resolve(name)
        fileSystem.source(filePath).buffer().use { return it.readUtf8() }
    }

    override fun storeBytes(name: String, data: ByteArray) {
        val filePath = rootPath.resolve(name)
        fileSystem.sink(filePath).buffer().use { it.write(data) }
        toc = toc.copy(files = toc.files.put(name, TOCEntry(name, Clock.System.now(), false)))
        storeTOC()
    }

    override fun retrieveBytes(name: String): ByteArray {
        val tocEntry = toc.files[name] ?: throw IllegalArgumentException("File '$name' does not exist.")
        require(!tocEntry.isString) { "File '$name' is not stored as a byte array." }
        val filePath = rootPath.resolve(name)
        fileSystem.source(filePath).buffer().use { return it.readByteArray() }
    }

    private fun retrieveTOC() {
        if (fileSystem.exists(tocFilePath)) {
            val tocText = fileSystem.source(tocFilePath).buffer().use { it.readUtf8() }
            // The decoded table fully replaces the in-memory one.
            toc = json.decodeFromString(tocText)
        }
    }

    private fun storeTOC() {
        fileSystem.sink(tocFilePath).buffer().use { it.writeUtf8(json.encodeToString(toc)) }
    }

}
