/*
 * Relates a named geoid to its reference ellipsoid, giving the geoid's height at a location and
 * converting heights between the two.
 */
package de.zalrarix.mpcore.gis.geo

public interface GeoidHeightModel {

    public val reference: String
    public val referenceEllipsoid: Ellipsoid

    public fun getGeoidHeightAboveEllipsoidMeters(location: GeoCoordinate): Double
    public fun toHeightAboveGeoidMeters(location: GeoCoordinate, heightAboveEllipsoid: Double): Double
    public fun toHeightAboveEllipsoidMeters(location: GeoCoordinate, heightAboveGeoid: Double): Double

}
