/*
 * Holds an immutable geographic box as west longitude, south latitude, width and height, and
 * computes the east and north bounds once at construction. Each longitude test measures how far
 * east of the west bound a longitude lies, using eastwardDeg, so boxes that cross the 180th
 * meridian need no special branch. A width of 360 or more counts as covering every longitude.
 * equals and hashCode use the ellipsoid and the four defining values, not the derived bounds.
 */
package de.zalrarix.mpcore.gis.internal.geo

import de.zalrarix.mpcore.gis.geo.Ellipsoid
import de.zalrarix.mpcore.gis.geo.GeoBounds
import de.zalrarix.mpcore.gis.geo.GeoCoordinate
import de.zalrarix.mpcore.gis.util.normalizedLongitude

/**
 * Bounds from the south-west corner eastward by widthDeg and northward by heightDeg. The eastern
 * bound lies past the 180th meridian when west + width exceeds 180, so it is then the smaller
 * longitude.
 */
class GeoBoundsImpl(
    override val ellipsoid: Ellipsoid,
    refPointLonDeg: Double,
    refPointLatDeg: Double,
    override val widthDeg: Double,
    override val heightDeg: Double,
) : GeoBounds {

    /**
     * Normalized here, so equals compares west bounds given in different longitude ranges by their
     * normalized value.
     */
    override val westBoundLongitude: Double = normalizedLongitude(refPointLonDeg)

    /**
     * For example, west 170 with width 20 gives 190, which is normalized. Sums of 180 or less are
     * kept as they are.
     */
    override val eastBoundLongitude: Double =
        (westBoundLongitude + widthDeg).let { if (it > 180.0) normalizedLongitude(it) else it }

    override val southBoundLatitude: Double = refPointLatDeg

    override val northBoundLatitude: Double = refPointLatDeg + heightDeg

    override val refPoint: GeoCoordinate
        get() = ellipsoid.createGeoCoordinate(westBoundLongitude, southBoundLatitude)

    private fun eastOfWest(lonDeg: Double): Double = eastwardDeg(westBoundLongitude, lonDeg)

    private fun coversLatitudes(south: Double, north: Double) =
        south >= southBoundLatitude && north <= northBoundLatitude

    override fun contains(coordinate: GeoCoordinate): Boolean = contains(coordinate.lonDeg, coordinate.latDeg)

    override fun contains(lonDeg: Double, latDeg: Double): Boolean =
        coversLatitudes(latDeg, latDeg) && (widthDeg >= 360.0 || eastOfWest(lonDeg) <= widthDeg)

    /**
     * The other box's west edge plus its width must fit inside our width. For west 170 and width
     * 20, a box at -175 with width 5 has offset 15, and 15 + 5 = 20 fits.
     */
    override fun encloses(geoBounds: GeoBounds): Boolean =
        coversLatitudes(geoBounds.southBoundLatitude, geoBounds.northBoundLatitude) &&
            (widthDeg >= 360.0 || eastOfWest(geoBounds.westBoundLongitude) + geoBounds.widthDeg <= widthDeg)

    /**
     * The boxes overlap in longitude when the other's west edge lies inside our span, or when its
     * span wraps past 360 back onto our west edge. For west 0 and width 10, a box at 350 with
     * width 20 reaches 370, so they intersect.
     */
    override fun intersects(geoBounds: GeoBounds): Boolean =
        geoBounds.southBoundLatitude <= northBoundLatitude && geoBounds.northBoundLatitude >= southBoundLatitude &&
            eastOfWest(geoBounds.westBoundLongitude).let { it <= widthDeg || it + geoBounds.widthDeg >= 360.0 }

    override fun equals(other: Any?): Boolean =
        other is GeoBoundsImpl && ellipsoid == other.ellipsoid && westBoundLongitude == other.westBoundLongitude &&
            southBoundLatitude == other.southBoundLatitude && widthDeg == other.widthDeg && heightDeg == other.heightDeg

    override fun hashCode(): Int = listOf(ellipsoid, westBoundLongitude, southBoundLatitude, widthDeg, heightDeg).hashCode()

    override fun toString(): String =
        "GeoBounds(west=$westBoundLongitude, south=$southBoundLatitude, width=$widthDeg, height=$heightDeg, ${ellipsoid.ID})"
}

/** How many degrees east of [fromLonDeg] the longitude [toLonDeg] lies, in [0, 360). */
internal fun eastwardDeg(fromLonDeg: Double, toLonDeg: Double): Double =
    normalizedLongitude(toLonDeg - fromLonDeg - 180.0) + 180.0
