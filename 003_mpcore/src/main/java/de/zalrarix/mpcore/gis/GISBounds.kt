package de.zalrarix.mpcore.gis

/**
 * GISBounds is a representation of a bounding box of coordinates of type [C].
 *
 * @property refPoint `GISCoordinate` - reference coordinate.
 * @property width Double - width of bounding box.
 * @property height Double - height of bounding box.
 */
public interface GISBounds<C : GISCoordinate> {

    /** minimum x coordinate of bounding box */
    public val minX: Double
    /** maximum x coordinate of bounding box */
    public val maxX: Double
    /** minimum y coordinate of bounding box */
    public val minY: Double
    /** maximum y coordinate of bounding box */
    public val maxY: Double

    /** reference coordinate for this [GISBounds] instance */
    public val refPoint: C
    /** extent of bounding box in x direction */
    public val width: Double
    /** extent of bounding box in y direction */
    public val height: Double

    /**
     * Returns `true`, if this [GISBounds] contain the given coordinate.
     *
     * @param coordinate `C` - coordinate to check
     * @return `Boolean` - `true`, if the coordinate is inside the bounding box, `false`, if not.
     */
    public fun isInside(coordinate: C): Boolean

    /**
     * Returns `true`, if this [GISBounds] contain the given coordinate.
     *
     * @param x `Double` - x value of coordinate to check
     * @param y `Double` - y value of coordinate to check
     * @return `Boolean` - `true`, if the coordinate is inside the bounding box, `false`, if not.
     */
    public fun isInside(x: Double, y: Double): Boolean

    /**
     * Returns `true`, if this [GISBounds] completely contain the given [GISBounds]
     * @param other [GISBounds] bounds to check
     * @return `Boolean` - `true`, [other] is inside this bounds
     */
    public fun contains(other: GISBounds<C>): Boolean

    /** indicates, if this GISbounds is empty */
    public val isEmpty: Boolean

    /**
     * These are redeclared so value equality is part of this interface's contract. Equal bounds
     * must return equal hash codes, or hash-based collections will treat them as different keys.
     */
    override fun hashCode(): Int
    /**
     * This takes Any?, so implementations must return false for null, for other types, and for
     * bounds over a different coordinate type.
     */
    override fun equals(other: Any?): Boolean

}
