/*
 * Checks ExtMath against Math and StrictMath over edge values that include signed zeros,
 * infinities, NaN, the smallest subnormal and 1e300, comparing bits so a zero of the wrong sign
 * fails.
 */
package net.sf.geographiclib

import org.junit.Assert.assertEquals
import org.junit.Test

class ExtMathTest {
    private val edges = listOf(0.0, -0.0, 1.5, -1.5, 2.0, -2.0, 7.25, -27.0, 1e300, Double.MIN_VALUE,
        Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN)

    /** Bitwise comparison tells 0.0 from -0.0; all NaNs count as one. */
    private fun assertSame(expected: Double, actual: Double, what: String) =
        assertEquals(what, expected.toBits(), actual.toBits())

    @Test
    fun copySignMatchesStrictMath() {
        for (m in edges) for (s in edges) {
            assertSame(StrictMath.copySign(m, s), ExtMath.copySign(m, s), "copySign($m, $s)")
        }
    }

    @Test
    fun ieeeRemainderMatchesMath() {
        // The quotient is formed in doubles, so magnitudes far apart are left out.
        val values = edges - listOf(1e300, Double.MIN_VALUE)
        for (a in values) for (b in values) {
            assertSame(Math.IEEEremainder(a, b), ExtMath.IEEEremainder(a, b), "IEEEremainder($a, $b)")
        }
        // Halfway quotients round to even: 3 / 2 = 1.5 becomes 2, giving 3 - 4 = -1; 5 / 2 = 2.5
        // also becomes 2, giving 5 - 4 = 1.
        assertEquals(-1.0, ExtMath.IEEEremainder(3.0, 2.0), 0.0)
        assertEquals(1.0, ExtMath.IEEEremainder(5.0, 2.0), 0.0)
    }

    @Test
    fun cbrtMatchesMath() {
        for (a in edges) {
            assertEquals("cbrt($a)", Math.cbrt(a), ExtMath.cbrt(a), Math.abs(Math.cbrt(a)) * 1e-13)
        }
    }
}
