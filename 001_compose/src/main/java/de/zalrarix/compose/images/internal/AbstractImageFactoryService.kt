/*
 * Converts between packed ARGB ints and bytes ordered blue, green, red, alpha per pixel, in both
 * directions. Each method writes into the caller's buffer and returns that same buffer. The byte
 * buffer must hold exactly four bytes per int.
 */
package de.zalrarix.compose.images.internal

import de.zalrarix.compose.images.ImageFactoryService

abstract class AbstractImageFactoryService: ImageFactoryService {
    override fun argbIntsToBgraBytes(
        argbInts: IntArray,
        bgraBytes: ByteArray
    ): ByteArray {
        // For example, 3 ints need a 12-byte buffer; any other size makes require throw
        // IllegalArgumentException.
        require(argbInts.size * 4 == bgraBytes.size)

        var j = 0
        for (argb in argbInts) {
            bgraBytes[j++] = ((argb shr 0) and 0xFF).toByte() // blue
            bgraBytes[j++] = ((argb shr 8) and 0xFF).toByte() // green
            bgraBytes[j++] = ((argb shr 16) and 0xFF).toByte() // red
            bgraBytes[j++] = ((argb shr 24) and 0xFF).toByte() // alpha
        }

        return bgraBytes
    }

    override fun bgraBytesToArgbInts(
        bgraBytes: ByteArray,
        argbInts: IntArray
    ): IntArray {
        require(argbInts.size * 4 == bgraBytes.size)

        var j = 0
        for (i in argbInts.indices) {
            // Each byte is masked with 0xFF before shifting, so a negative signed byte cannot
            // spill set bits into the other channels.
            argbInts[i] = (
                bgraBytes[j++].toInt() and 0xFF shl 0 or // blue
                (bgraBytes[j++].toInt() and 0xFF shl 8) or // green
                (bgraBytes[j++].toInt() and 0xFF shl 16) or // red
                (bgraBytes[j++].toInt() and 0xFF shl 24)  // alpha
            )
        }

        return argbInts
    }
}
