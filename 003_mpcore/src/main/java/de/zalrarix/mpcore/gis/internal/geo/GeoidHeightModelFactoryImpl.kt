/*
 * Supplies geoid height models by name. WGS84 reports a geoid height of zero everywhere. EGM96
 * interpolates heights from a grid of bytes that the caller passes in. Both wrap a height function
 * in GeoidHeightModelImpl, which derives both height conversions from that one function. Any other
 * name, or EGM96 data of the wrong size, throws IllegalArgumentException.
 */
package de.zalrarix.mpcore.gis.internal.geo

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.geo.GeoidHeightModel
import de.zalrarix.mpcore.gis.geo.GeoidHeightModelFactory
import kotlin.math.floor
import kotlin.math.min

/**
 * "WGS84" puts the geoid on the ellipsoid. "EGM96" reads the EGM96 15-minute grid from the data:
 * 721 rows from 90°N to 90°S by 1440 columns from 0°E eastward, each a big-endian 16-bit geoid
 * height in centimetres.
 */
class GeoidHeightModelFactoryImpl : GeoidHeightModelFactory {

    override val supportedGeoidHeightModels: Collection<String> = listOf(WGS84, EGM96)

    /**
     * The same instance is returned for every WGS84 request.
     */
    override val defaultGeoidHeightModel: GeoidHeightModel = GeoidHeightModelImpl(WGS84) { _, _ -> 0.0 }

    override fun getGeoidHeightModel(reference: String, data: ByteArray?): GeoidHeightModel = when (reference) {
        WGS84 -> defaultGeoidHeightModel
        EGM96 -> {
            // The data must be exactly 721 × 1440 × 2 = 2,076,480 bytes.
            require(data != null && data.size == ROWS * COLUMNS * 2) {
                "EGM96 needs $ROWS x $COLUMNS big-endian 16-bit heights, ${ROWS * COLUMNS * 2} bytes."
            }
            GeoidHeightModelImpl(EGM96) { lonDeg, latDeg -> egm96Height(data, lonDeg, latDeg) }
        }
        else -> throw IllegalArgumentException("Unknown geoid height model '$reference'.")
    }

    /** Bilinear interpolation between the four grid heights around the location. */
    private fun egm96Height(data: ByteArray, lonDeg: Double, latDeg: Double): Double {
        // Fractional grid position. For example, latitude 45.1 gives row 179.6, and longitude -10
        // lies 350° east of 0, giving column 1400.
        val row = (90.0 - latDeg) / SPACING_DEG
        val column = eastwardDeg(0.0, lonDeg) / SPACING_DEG
        // Clamped so that row0 + 1 stays in the grid. At 90°S, row is 720, so row0 becomes 719 and
        // dr becomes 1.
        val row0 = min(floor(row).toInt(), ROWS - 2)
        // column0 + 1 may reach 1440; height() wraps that index to column 0, which joins the seam
        // at 0°E.
        val column0 = min(floor(column).toInt(), COLUMNS - 1)
        val dr = row - row0
        val dc = column - column0
        fun height(r: Int, c: Int): Double {
            val i = 2 * (r * COLUMNS + c % COLUMNS)
            // The low byte is masked to stop sign extension, and toShort restores the sign of the
            // 16-bit value. For example, the bytes 0xFF, 0x38 give -200 cm, which is -2.0 m.
            return ((data[i].toInt() shl 8) or (data[i + 1].toInt() and 0xFF)).toShort() / 100.0
        }
        // Bilinear blend: each corner height is weighted by its closeness in row and in column.
        return (1 - dr) * ((1 - dc) * height(row0, column0) + dc * height(row0, column0 + 1)) +
            dr * ((1 - dc) * height(row0 + 1, column0) + dc * height(row0 + 1, column0 + 1))
    }

    private class GeoidHeightModelImpl(
        override val reference: String,
        private val geoidHeight: (lonDeg: Double, latDeg: Double) -> Double,
    ) : GeoidHeightModel {

        override val referenceEllipsoid: Ellipsoid = WGS84_ELLIPSOID

        override fun getGeoidHeightAboveEllipsoidMeters(location: GeoCoordinate): Double =
            geoidHeight(location.lonDeg, location.latDeg)

        /**
         * Height above the geoid is the height above the ellipsoid minus the geoid height.
         */
        override fun toHeightAboveGeoidMeters(location: GeoCoordinate, heightAboveEllipsoid: Double): Double =
            heightAboveEllipsoid - getGeoidHeightAboveEllipsoidMeters(location)

        override fun toHeightAboveEllipsoidMeters(location: GeoCoordinate, heightAboveGeoid: Double): Double =
            heightAboveGeoid + getGeoidHeightAboveEllipsoidMeters(location)
    }

    private companion object {
        const val WGS84 = "WGS84"
        const val EGM96 = "EGM96"
        const val ROWS = 721
        const val COLUMNS = 1440
        const val SPACING_DEG = 0.25
    }
}
