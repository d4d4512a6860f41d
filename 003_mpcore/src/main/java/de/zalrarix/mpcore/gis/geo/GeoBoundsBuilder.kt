package de.zalrarix.mpcore.gis.geo

/**
 * Grows a bounding box one coordinate at a time. It is undefined when new and after reset, which
 * isDefined reports. Only getRefPoint has a nullable result, so the other getters give no null
 * signal for the undefined state; check isDefined before reading them.
 */
public interface GeoBoundsBuilder {

    /**
     * Adds a coordinate to the bounding box.
     *
     * @param location [GeoCoordinate] - position to add.
     */
    public fun addCoordinate(location: GeoCoordinate)

    /**
     * Adds a coordinate to the bounding box.
     *
     * @param lonDeg [Double] - longititude of position to add.
     * @param latDeg [Double] - latitude of position to add.
     */
    public fun addCoordinate(lonDeg: Double, latDeg: Double)

    /** Resets this builder to undefined value. */
    public fun reset()

    /**
     * Determines, if this builder is in a defined state
     *
     * @return `Boolean` - `true`, if this builder is well defined, `false`, if not.
     */
    public fun isDefined(): Boolean

    /** Utility method to get a de-normalized minimum longitude. */
    public fun getDeNormalizedMinLongitude(): Double

    /** Utility method to get a de-normalized maximum longitude. */
    public fun getDeNormalizedMaxLongitude(): Double

    /** Utility method to get the current reference point */
    public fun getRefPoint(): GeoCoordinate?

    /** Utility method to get the current reference point's longitude */
    public fun getRefPointLongitude(): Double

    /** Utility method to get the current reference point's latitude */
    public fun getRefPointLatitude(): Double

    /** Utility method to get the current builder's longitude range value */
    public fun getWidthDeg(): Double

    /**
     * Utility method to get the current builders's latitude range value
     *
     * @return `Double` - the current builder's latitude range value
     */
    public fun getHeightDeg(): Double

    /**
     * Utility method to get the current builder's center point
     *
     * @return `GeoCoordinate` - the current builder's center point
     */
    public fun getCenterPoint(): GeoCoordinate

    /**
     * Utility method to get the current builder's center point's longitude
     *
     * @return `Double` - the current builder's center point's longitude
     */
    public fun getCenterPointLongitude(): Double

    /**
     * Utility method to get the current builder's center point's latitude
     *
     * @return `Double` - the current builder's center point's latitude
     */
    public fun getCenterPointLatitude(): Double

    /** Returns the latitude of the bottom boundary */
    public fun getSouthBoundLatitude(): Double

    /** Returns the latitude of the top boundary */
    public fun getNorthBoundLatitude(): Double

    /** Returns the longitude of the left boundary */
    public fun getWestBoundLongitude(): Double

    /** Returns the longitude of the right boundary */
    public fun getEastBoundLongitude(): Double

    /**
     * Returns a [GeoBounds] instance from current builder's settings
     *
     * @return [GeoBounds] the [GeoBounds] instance from current builder's settings
     */
    public fun toGeoBounds(): GeoBounds
    /**
     * Tests against the box accumulated so far. A later addCoordinate can widen it and turn a
     * false result true.
     */
    public fun containsCoordinate(location: GeoCoordinate): Boolean
    /**
     * Same test taking raw degrees, so no GeoCoordinate has to be created.
     */
    public fun containsCoordinate(lonDeg: Double, latDeg: Double): Boolean
}
