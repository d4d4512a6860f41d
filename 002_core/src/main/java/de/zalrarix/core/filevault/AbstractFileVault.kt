/*
 * Shared base for file vaults that answer name lookups from an in-memory table of contents;
 * subclasses load and replace that table and persist it as pretty-printed JSON under the given
 * file name.
 */
package de.zalrarix.core.filevault

import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json

abstract class AbstractFileVault : FileVault {

    protected companion object {
        val tocFileName = "__FileVaultTableOfContents.json"
        val json = Json { prettyPrint = true }
    }

    protected var toc: TableOfContents = TableOfContents()

    override val files: Set<String>
        get() = toc.files.values.map { it.fileName }.toSet()

    override fun exists(name: String): Boolean = toc.files.containsKey(name)

    /**
     * Fails with IllegalArgumentException for any name absent from the table of contents.
     */
    override fun lastModified(name: String): Instant =
        requireNotNull(toc.files[name]) { "File '$name' does not exist." }.lastModified

}
