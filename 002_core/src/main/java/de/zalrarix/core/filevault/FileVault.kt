/*
 * Contract for a named store of text or binary files with deletion, existence checks and
 * modification times.
 */
package de.zalrarix.core.filevault

import kotlinx.datetime.Instant

interface FileVault {

    val files: Set<String>

    fun exists(name: String): Boolean
    fun deleteAll()
    fun delete(name: String)
    fun lastModified(name: String): Instant
    fun storeString(name: String, data: String)
    fun storeBytes(name: String, data: ByteArray)
    fun retrieveString(name: String): String
    fun retrieveBytes(name: String): ByteArray
}
