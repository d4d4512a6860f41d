/*
 * Runs the same write, read, type-check and delete steps on two sets of path helpers, one for
 * kotlinx-io paths and one for okio paths, imported under kx and ok aliases so both sets can be
 * called side by side. Each test builds a small tree in a temp directory, reads its text and bytes
 * back, then clears the tree. The last test checks how okio paths match a prefix.
 */
package de.zalrarix.core.files

import de.zalrarix.core.files.kxio.deleteContentRecursively
import de.zalrarix.core.files.kxio.deleteRecursively
import de.zalrarix.core.files.kxio.toFile
import de.zalrarix.core.files.kxio.toOkioPath
import de.zalrarix.core.files.okio.deleteContentRecursively
import de.zalrarix.core.files.okio.startsWith
import de.zalrarix.core.files.okio.toKxPath
import java.nio.file.Files
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import okio.FileSystem
import okio.Path.Companion.toPath
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import de.zalrarix.core.files.kxio.isDirectory as kxIsDirectory
import de.zalrarix.core.files.kxio.isRegularFile as kxIsRegularFile
import de.zalrarix.core.files.kxio.readBytes as kxReadBytes
import de.zalrarix.core.files.kxio.readString as kxReadString
import de.zalrarix.core.files.kxio.writeBytes as kxWriteBytes
import de.zalrarix.core.files.kxio.writeString as kxWriteString
import de.zalrarix.core.files.okio.isDirectory as okIsDirectory
import de.zalrarix.core.files.okio.isRegularFile as okIsRegularFile
import de.zalrarix.core.files.okio.readBytes as okReadBytes
import de.zalrarix.core.files.okio.readString as okReadString
import de.zalrarix.core.files.okio.writeBytes as okWriteBytes
import de.zalrarix.core.files.okio.writeString as okWriteString

class FileExtensionsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own temp directory.
     */
    private val root = Files.createTempDirectory("files").toString()

    @Test
    fun kxioHelpersReadWriteAndDelete() {
        val dir = Path(root, "tree")
        SystemFileSystem.createDirectories(Path(dir, "sub"))
        // Text with a non-ASCII letter checks that the string round trip keeps characters beyond
        // ASCII.
        val text = Path(dir, "sub", "a.txt").apply { kxWriteString("hällo") }
        val bytes = Path(dir, "b.bin").apply { kxWriteBytes(byteArrayOf(1, 2, 3)) }
        assertEquals("hällo", text.kxReadString())
        assertArrayEquals(byteArrayOf(1, 2, 3), bytes.kxReadBytes())
        assertTrue(dir.kxIsDirectory() && !dir.kxIsRegularFile())
        assertTrue(bytes.kxIsRegularFile() && !bytes.kxIsDirectory())
        // A path that does not exist counts as neither a directory nor a file, and both checks
        // return false without throwing.
        assertFalse(Path(dir, "missing").kxIsDirectory() || Path(dir, "missing").kxIsRegularFile())
        // Converting keeps the path's text form.
        assertEquals(dir.toString(), dir.toOkioPath().toString())
        assertEquals(java.io.File(dir.toString()), dir.toFile())

        // Clears the tree but keeps dir itself, which must then list as empty.
        SystemFileSystem.deleteContentRecursively(dir)
        assertTrue(dir.kxIsDirectory())
        assertEquals(emptyList<Path>(), SystemFileSystem.list(dir).toList())
        // Deleting a path that does not exist must not throw.
        SystemFileSystem.deleteRecursively(Path(root, "missing"))
        SystemFileSystem.deleteRecursively(dir)
        assertFalse(SystemFileSystem.exists(dir))
    }

    @Test
    fun okioHelpersReadWriteAndDelete() {
        val dir = root.toPath() / "tree"
        FileSystem.SYSTEM.createDirectories(dir / "sub")
        val text = (dir / "sub" / "a.txt").apply { okWriteString("hällo") }
        val bytes = (dir / "b.bin").apply { okWriteBytes(byteArrayOf(1, 2, 3)) }
        assertEquals("hällo", text.okReadString())
        assertArrayEquals(byteArrayOf(1, 2, 3), bytes.okReadBytes())
        assertTrue(dir.okIsDirectory() && !dir.okIsRegularFile())
        assertTrue(bytes.okIsRegularFile() && !bytes.okIsDirectory())
        assertEquals(dir.toString(), dir.toKxPath().toString())

        // As with kotlinx-io, the contents go and the directory stays.
        FileSystem.SYSTEM.deleteContentRecursively(dir)
        assertEquals(emptyList<okio.Path>(), FileSystem.SYSTEM.list(dir))
        assertTrue(dir.okIsDirectory())
    }

    @Test
    fun startsWithComparesWholeNormalizedSegments() {
        assertTrue("a/b/c".toPath().startsWith("a/b".toPath()))
        // Paths are normalized first, so x/.. drops out and a/b/c matches.
        assertTrue("a/x/../b/c".toPath().startsWith("a/b".toPath()))
        // Whole segments are compared: bc is not b, even though the text starts with a/b.
        assertFalse("a/bc".toPath().startsWith("a/b".toPath()))
        // A shorter path never starts with a longer one.
        assertFalse("a".toPath().startsWith("a/b".toPath()))
    }
}
