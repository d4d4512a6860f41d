package de.zalrarix.mpcore.gis.geo

/**
 * Selects the interpolation used by getGeoLineInterpolator and getGeoLineGenerator.
 */
public enum class GeoLineType {

    STRAIGHT,   //  straight line
    GEODESIC,   //  shortest route between two points on an ellipsoid
    RHUMB,      //  Rhumb line (maintain constant direction)
    MERIDIAN,   //  Rhumb line along a meridian
    PARALLEL
}
