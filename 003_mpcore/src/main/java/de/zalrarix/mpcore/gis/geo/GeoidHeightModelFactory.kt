package de.zalrarix.mpcore.gis.geo

/**
 * GeoidHeightModelFactory provides [GeoidHeightModel] instances, which define the relationship between
 * a specific geoid (vertical datum) and its underlying mathematical reference ellipsoid (horizontal datum).
 */

public interface GeoidHeightModelFactory {
    public val supportedGeoidHeightModels: Collection<String>
    public val defaultGeoidHeightModel: GeoidHeightModel

    /**
     * data defaults to null. supportedGeoidHeightModels lists the reference names this factory
     * offers.
     */
    public fun getGeoidHeightModel(reference: String, data: ByteArray? = null): GeoidHeightModel

}
