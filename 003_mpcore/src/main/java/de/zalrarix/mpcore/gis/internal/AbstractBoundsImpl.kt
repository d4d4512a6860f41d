/*
 * Derives each box's far edges from its start plus its size and builds emptiness and containment
 * on those edges.
 */
package de.zalrarix.mpcore.gis.internal

import de.zalrarix.mpcore.gis.GISBounds
import de.zalrarix.mpcore.gis.GISCoordinate

/**
 * An axis-aligned box from (minX, minY) spanning width and height. Bounds equal only bounds of the
 * same class with the same values.
 */
abstract class AbstractBoundsImpl<C : GISCoordinate>(
    final override val minX: Double,
    final override val minY: Double,
    final override val width: Double,
    final override val height: Double,
) : GISBounds<C> {

    override val maxX: Double
        get() = minX + width

    override val maxY: Double
        get() = minY + height

    /**
     * Zero or negative width or height counts as empty.
     */
    override val isEmpty: Boolean
        get() = width <= 0.0 || height <= 0.0

    /**
     * Both ends are inclusive: with minX 0 and width 10, x = 10 is inside.
     */
    override fun isInside(x: Double, y: Double): Boolean =
        x in minX..maxX && y in minY..maxY

    /**
     * Checking the min and max corners is enough for axis-aligned boxes, since every other point
     * lies between them.
     */
    override fun contains(other: GISBounds<C>): Boolean =
        isInside(other.minX, other.minY) && isInside(other.maxX, other.maxY)

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as AbstractBoundsImpl<*>).let {
            minX == it.minX && minY == it.minY && width == it.width && height == it.height
        }

    /**
     * Hashes the same four values that equals compares.
     */
    override fun hashCode(): Int = listOf(minX, minY, width, height).hashCode()

    override fun toString(): String = "${javaClass.simpleName}(minX=$minX, minY=$minY, width=$width, height=$height)"
}
