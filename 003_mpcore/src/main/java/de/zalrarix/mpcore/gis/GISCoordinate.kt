package de.zalrarix.mpcore.gis

/**
 * The common type of geographic, projected and raster coordinates.
 */
public interface GISCoordinate
