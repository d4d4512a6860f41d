/*
 * Builds a file vault for a given vault name.
 */
package de.zalrarix.core.filevault

interface FileVaultFactory {

    fun createFileVault(fileVaultName: String): FileVault
}
