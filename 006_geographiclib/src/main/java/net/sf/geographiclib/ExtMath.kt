package net.sf.geographiclib

import kotlin.math.pow

object ExtMath {

    val SIGN_BIT_MASK = Long.MIN_VALUE
    val EXP_BIT_MASK = 0x7ff0000000000000L
    val SIGNIF_BIT_MASK = 0x000fffffffffffffL

    fun copySign(magnitude: Double, sign: Double): Double {
        // A NaN sign counts as positive.
        val newSign = if (sign.isNaN()) 1.0 else sign
        return if (magnitude.isNaN()) Double.NaN else Double.fromBits((newSign.toRawBits() and SIGN_BIT_MASK or (magnitude.toRawBits() and (EXP_BIT_MASK or SIGNIF_BIT_MASK))))
    }

    // Remainder of f1 / f2 as defined by IEEE 754 (quotient rounded to the nearest integer).
    fun IEEEremainder(f1: Double, f2: Double): Double {
        return if (f1.isNaN() or f2.isNaN() or f1.isInfinite() or (Math.abs(f2) == 0.0))
            Double.NaN
        else if ((Math.abs(f1) <= Double.MAX_VALUE) and f2.isInfinite())
            f1
        else {
            val q = f1 / f2
            val rq = Math.rint(q)
            val v = f1 - rq * f2
            // A zero result takes the dividend's sign: remainder(-2.0, 2.0) is -0.0.
            if (Math.abs(v) == 0.0) copySign(v, f1) else v
        }
    }

    fun cbrt(a: Double): Double {
        // pow yields NaN for negative bases, so the sign is restored afterwards.
        val y = Math.abs(a).pow(1 / 3.0)
        return if (a < 0) -y else y
    }
}
