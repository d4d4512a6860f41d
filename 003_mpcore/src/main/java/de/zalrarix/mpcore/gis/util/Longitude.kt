package de.zalrarix.mpcore.gis.util

/**
 * Returns the same longitude in [-180, 180). Example: 190 gives -170, and 180 gives -180.
 */
public fun normalizedLongitude(lon: Double): Double {
    val shifted = (lon + 180.0) % 360.0
    val normalized = (if (shifted < 0) shifted + 360.0 else shifted) - 180.0
    return if (normalized >= 180.0) normalized - 360.0 else normalized
}
