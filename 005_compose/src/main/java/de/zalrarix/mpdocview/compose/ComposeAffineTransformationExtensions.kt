package de.zalrarix.mpdocview.compose

import androidx.compose.ui.graphics.Matrix
import org.locationtech.jts.geom.util.AffineTransformation

// AffineTransform to Matrix:

// | a b tx |
// | c d ty |
// | 0 0  1 |

// [ a b tx c d ty ] = [ m[0] m[1] m[2] m[3] m[4] m[5] ]

// →

// [ m[0] m[3] 0 0 ]
// [ m[1] m[4] 0 0 ]
// [ 0    0    1 0 ]
// [ m[2] m[5] 0 1 ]

fun asMatrix(m: DoubleArray): Matrix {
    // Entries must be a b tx c d ty. The z row and column stay identity, and the values are
    // narrowed to Float.
    require(m.size == 6)
    return Matrix(
        floatArrayOf(
            m[0].toFloat(),
            m[3].toFloat(),
            0f,
            0f,
            m[1].toFloat(),
            m[4].toFloat(),
            0f,
            0f,
            0f,
            0f,
            1f,
            0f,
            m[2].toFloat(),
            m[5].toFloat(),
            0f,
            1f
        )
    )
}

fun DoubleArray.toMatrix() = asMatrix(this)

fun AffineTransformation.toMatrix() = asMatrix(this.matrixEntries)
