/*
 * Gives a read-only view of local resources keyed by String, plus a hook for map changes. The get
 * factory delegates to ResourceService for the given injector context.
 */
package de.zalrarix.mpcore.resources.model;

import de.zalrarix.mpcore.boot.injection.InjectorContext;
import de.zalrarix.mpcore.resources.internal.ResourceService;
import de.zalrarix.mpcore.resources.model.local.LocalResource;

import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface ReadOnlyResourceDatabase {

    @NotNull
    static ReadOnlyResourceDatabase get(@NotNull InjectorContext context) {
        return ResourceService.getDatabaseInstance(context);
    }

    /**
     * Registers a consumer that is handed the resource map when it changes.
     */
    void setOnResourceMapChange(Consumer<Map<String, LocalResource>> onChange);

    Map<String, LocalResource> getLocalResourcesMap();
}
