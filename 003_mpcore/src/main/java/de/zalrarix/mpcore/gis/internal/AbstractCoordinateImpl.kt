package de.zalrarix.mpcore.gis.internal

import org.locationtech.jts.geom.Coordinate

/**
 * Keeps its point in a JTS [coordinate], which the viewport's transformations read and write.
 * Coordinates equal only coordinates of the same class with the same x and y.
 */
abstract class AbstractCoordinateImpl(x: Double, y: Double) {
    val coordinate = Coordinate(x, y)

    open val x: Double
        get() = coordinate.x

    open val y: Double
        get() = coordinate.y

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as AbstractCoordinateImpl).let { x == it.x && y == it.y }

    override fun hashCode(): Int = 31 * x.hashCode() + y.hashCode()

    override fun toString(): String = "${javaClass.simpleName}(x=$x, y=$y)"
}
