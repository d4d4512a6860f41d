package de.zalrarix.core.filevault

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.datetime.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * One stored entry: its file name in the vault folder, when it was stored and whether it holds a
 * string or bytes.
 */
@Serializable
data class TOCEntry(
    val fileName: String,
    val lastModified: Instant,
    val isString: Boolean,
)

/**
 * The vault's record of its entries by name, written to the TOC file as JSON.
 */
@Serializable
data class TableOfContents(
    @Serializable(with = TOCFilesSerializer::class)
    val files: PersistentMap<String, TOCEntry> = persistentMapOf(),
)

/**
 * Writes the entries as a plain JSON object and reads them back into a persistent map.
 */
private object TOCFilesSerializer : KSerializer<PersistentMap<String, TOCEntry>> {
    private val mapSerializer = MapSerializer(String.serializer(), TOCEntry.serializer())
    override val descriptor = mapSerializer.descriptor
    override fun serialize(encoder: Encoder, value: PersistentMap<String, TOCEntry>) =
        mapSerializer.serialize(encoder, value)
    override fun deserialize(decoder: Decoder): PersistentMap<String, TOCEntry> =
        mapSerializer.deserialize(decoder).toPersistentMap()
}
