/*
 * Holds a version string and a list of external resources in the shape of the inventory file. The
 * with methods return new objects instead of altering this one, and the constructor copies the
 * collection it is given.
 */
package de.zalrarix.mpcore.resources.internal;

import de.zalrarix.mpcore.resources.model.AbstractResource;
import de.zalrarix.mpcore.resources.model.external.ExternalResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ExternalResources {

    private String version = "1.0.0";
    private List<ExternalResource> resources = new ArrayList<>();

    public ExternalResources() {
    }

    public ExternalResources(String version, Collection<ExternalResource> resources) {
        this.version = Objects.requireNonNull(version);
        // A null version or collection fails here with NullPointerException. Copying the list
        // keeps later changes to the caller's collection from reaching this object.
        this.resources = new ArrayList<>(Objects.requireNonNull(resources));
    }

    public String getVersion() {
        return version;
    }

    public List<ExternalResource> getResources() {
        return Collections.unmodifiableList(resources);
    }

    /**
     * Keys are resource ids; two resources with the same id make Collectors.toMap throw
     * IllegalStateException.
     */
    public Map<String, ExternalResource> resourcesMap() {
        return resources.stream().collect(Collectors.toMap(AbstractResource::getId, Function.identity()));
    }

    public ExternalResources withVersion(String version) {
        return new ExternalResources(version, resources);
    }

    public ExternalResources withResources(Collection<ExternalResource> resources) {
        return new ExternalResources(version, resources);
    }

}
