package de.zalrarix.mpcore.gis.nav

/**
 * Navigation services of a GIS context.
 */
public interface Navigator
