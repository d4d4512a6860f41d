/*
 * Runs one shared sequence through checkVault for the okio vault and the kotlinx-io vault, and
 * separately checks the okio vault's parent rule and the factory. Opening a second vault over the
 * same folder shows that names and timestamps persist in the table-of-contents file, and listing
 * the folder shows which files a vault leaves behind.
 */
package de.zalrarix.core.filevault

import java.nio.file.Files
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import okio.FileSystem
import okio.Path.Companion.toPath
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class FileVaultTest {
    private val root = Files.createTempDirectory("vaults").toString()
    /**
     * Must match the name the vaults give their table-of-contents file, since the test looks for
     * it in the folder.
     */
    private val tocFileName = "__FileVaultTableOfContents.json"

    private fun okioVault() = OkioFileSystemFileVault(root.toPath() / "okio", FileSystem.SYSTEM)
    private fun kxioVault() = KxioFileSystemFileVault(Path(root, "kxio"), SystemFileSystem)

    /** Runs the same checks on a vault, a second vault over its folder, and the folder itself. */
    private fun checkVault(create: () -> FileVault, folder: java.io.File) {
        val vault = create()
        vault.storeString("text", "hello")
        vault.storeBytes("data", byteArrayOf(1, 2, 3))
        assertEquals("hello", vault.retrieveString("text"))
        assertArrayEquals(byteArrayOf(1, 2, 3), vault.retrieveBytes("data"))
        // Each entry records whether it holds a string or bytes; reading it the other way throws,
        // as does reading or asking the time of a name never stored.
        assertThrows(IllegalArgumentException::class.java) { vault.retrieveBytes("text") }
        assertThrows(IllegalArgumentException::class.java) { vault.retrieveString("data") }
        assertThrows(IllegalArgumentException::class.java) { vault.retrieveString("missing") }
        assertThrows(IllegalArgumentException::class.java) { vault.lastModified("missing") }

        // A new vault over the same folder must load names and times from the table of contents.
        val reopened = create()
        assertEquals(setOf("text", "data"), reopened.files)
        assertTrue(reopened.exists("text"))
        assertEquals(vault.lastModified("data"), reopened.lastModified("data"))
        assertEquals("hello", reopened.retrieveString("text"))

        reopened.delete("text")
        assertFalse(reopened.exists("text"))
        // While one entry remains, the table-of-contents file stays in the folder.
        assertTrue(folder.resolve(tocFileName).exists())
        reopened.delete("data")
        // Deleting the last entry removes the table of contents too, leaving the folder empty.
        assertEquals(emptyList<String>(), folder.list()!!.toList())

        reopened.storeString("a", "1")
        reopened.storeBytes("b", byteArrayOf(9))
        reopened.deleteAll()
        assertEquals(emptySet<String>(), reopened.files)
        assertEquals(emptyList<String>(), folder.list()!!.toList())
        // A vault opened after deleteAll finds no entries.
        assertEquals(emptySet<String>(), create().files)
    }

    @Test
    fun okioVaultStoresRetrievesAndDeletes() = checkVault(::okioVault, java.io.File(root, "okio"))

    @Test
    fun kxioVaultStoresRetrievesAndDeletes() = checkVault(::kxioVault, java.io.File(root, "kxio"))

    @Test
    fun vaultNeedsAnExistingParent() {
        assertThrows(IllegalArgumentException::class.java) {
            // The parent root/no does not exist, so creating the vault throws.
            OkioFileSystemFileVault(root.toPath() / "no" / "vault", FileSystem.SYSTEM)
        }
    }

    @Test
    fun factoryCreatesAVaultInTheFolderOfItsName() {
        val factory: FileVaultFactory = OkioFileSystemFileVaultFactory(root.toPath())
        factory.createFileVault("settings").storeString("theme", "dark")
        // The string lands as a plain file named after the entry in root/settings, and a second
        // vault from the factory reads it back.
        assertEquals("dark", java.io.File(root, "settings/theme").readText())
        assertEquals("dark", factory.createFileVault("settings").retrieveString("theme"))
    }
}
