package de.zalrarix.mpcore

/**
 * Computes the IEEE 754 remainder of two double values.
 *
 * Per IEEE 754, the IEEE remainder is equal to "r = dividend - divisor × n", where n is the
 * mathematical integer closest to the exact mathematical value of the quotient "dividend/divisor".
 * If two mathematical integers are equally close to "dividend/divisor", then n is the integer that
 * is even.
 * If the remainder is zero, its sign is the same as the sign of the first argument.
 *
 * @return the value of `dividend - divisor × n`.
 * @param dividend  the value to be divided by [divisor].
 * @param divisor  the value by which the [dividend] is to be divided.
 */
public fun IEEEremainder(dividend: Double, divisor: Double): Double =
    Math.IEEEremainder(dividend, divisor)
