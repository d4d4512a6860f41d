/*
 * Extends the read-only database with operations to purge, synchronize, load, unload and
 * auto-update resources. Both factories build a ResourceManagerImpl and call configure on it
 * before returning it, so the instance a caller receives is already configured.
 */
package de.zalrarix.mpcore.resources.model;

import de.zalrarix.mpcore.resources.internal.ResourceManagerImpl;
import de.zalrarix.mpcore.resources.model.local.LocalResource;
import de.zalrarix.mpcore.util.net.DownloadProgress;

import java.io.File;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public interface ResourceManager extends ReadOnlyResourceDatabase {

    /**
     * Names of the JSON files holding the external and local resource lists, shared as interface
     * constants.
     */
    public static final String EXTERNAL_RESOURCES_FILE_NAME = "external-resources.json";
    public static final String LOCAL_RESOURCES_FILE_NAME = "local-resources.json";

    @NotNull
    static ResourceManager create(String externalResourcesUrl, File localResourcesDir, boolean autoDeflate) {
        ResourceManagerImpl resourceManager = new ResourceManagerImpl();
        resourceManager.configure(externalResourcesUrl, localResourcesDir, autoDeflate);
        return resourceManager;
    }

    /**
     * Works like the three-argument factory but calls the two-argument configure, passing no
     * autoDeflate flag.
     */
    @NotNull
    static ResourceManager create(String externalResourcesUrl, File localResourcesDir) {
        ResourceManagerImpl resourceManager = new ResourceManagerImpl();
        resourceManager.configure(externalResourcesUrl, localResourcesDir);
        return resourceManager;
    }

    void purgeLocalResources();

    void synchronize();

    void load(String resourceId);

    void load(String resourceId, DownloadProgress downloadProgress);

    void loadAsync(String resourceId, DownloadProgress downloadProgress);

    void unload(String resourceId);

    /**
     * Takes a check interval, a filter that selects which local resources qualify, and a callback
     * to run on update.
     */
    void silentlyAutoUpdateResources(long checkInterval, Predicate<LocalResource> filter, Runnable onUpdate);
}
