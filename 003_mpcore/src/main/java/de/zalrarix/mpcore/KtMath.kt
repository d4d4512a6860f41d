package de.zalrarix.mpcore

import kotlin.math.PI

/**
 * Converts angle given in [rad] to degrees.
 * @receiver `Double` - angle in [rad]
 * @return `Double` - angle in [deg]
 */
public inline fun Double.toDegrees(): Double =
    (this * 180 / PI)

/**
 * Converts angle given in [deg] (degrees) to radians.
 *
 * @receiver Double - angle in [deg]
 * @return Double - angle in [rad]
 */
public inline fun Double.toRadians(): Double =
    (this * PI / 180)
