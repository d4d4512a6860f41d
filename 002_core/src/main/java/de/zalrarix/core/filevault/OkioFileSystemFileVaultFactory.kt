package de.zalrarix.core.filevault

import de.zalrarix.compose.systemFileSystem
import okio.FileSystem
import okio.Path

/**
 * Creates each vault in the folder of its name under rootPath, which must already exist.
 */
class OkioFileSystemFileVaultFactory(
    private val rootPath: Path,
    private val fileSystem: FileSystem = systemFileSystem,
) : FileVaultFactory {

    override fun createFileVault(fileVaultName: String): FileVault =
        OkioFileSystemFileVault(rootPath.resolve(fileVaultName), fileSystem)
}
