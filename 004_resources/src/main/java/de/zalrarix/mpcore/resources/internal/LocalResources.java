/*
 * Holds the local resource inventory: a version, autoDeflate and corrupted flags, and a list of
 * local resources. Each with method builds a new instance that copies every other field and the
 * list, leaving the receiver unchanged. The no-argument constructor gives version VERSION, both
 * flags false and an empty list. getResources exposes a read-only view, and resourcesMap indexes
 * the resources by id.
 */
package de.zalrarix.mpcore.resources.internal;

import de.zalrarix.mpcore.resources.model.AbstractResource;
import de.zalrarix.mpcore.resources.model.local.LocalResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class LocalResources {

    public static final String VERSION = "1.0.0";

    private String version = VERSION;
    private boolean autoDeflate = false;
    private boolean corrupted = false;

    private List<LocalResource> resources = new ArrayList<>();

    public LocalResources() {
    }

    public LocalResources(String version, boolean autoDeflate, boolean corrupted, Collection<LocalResource> resources) {
        this.version = Objects.requireNonNull(version);
        this.autoDeflate = autoDeflate;
        this.corrupted = corrupted;
        // A null version or collection fails fast with NullPointerException; the list is copied so
        // that later changes to the caller's collection do not reach it.
        this.resources = new ArrayList<>(Objects.requireNonNull(resources));
    }

    public String getVersion() {
        return version;
    }

    public boolean isAutoDeflate() {
        return autoDeflate;
    }

    public boolean isCorrupted() {
        return corrupted;
    }

    public List<LocalResource> getResources() {
        // This is a read-only view, so a caller who wants a different list must use withResources
        // to get a new instance.
        return Collections.unmodifiableList(resources);
    }

    public Map<String, LocalResource> resourcesMap() {
        // Duplicate ids make toMap throw IllegalStateException, and an empty list yields an empty
        // map.
        return resources.stream().collect(Collectors.toMap(AbstractResource::getId, Function.identity()));
    }

    public LocalResources withVersion(String version) {
        return new LocalResources(version, autoDeflate, corrupted, resources);
    }

    public LocalResources withAutoDeflate(boolean autoDeflate) {
        return new LocalResources(version, autoDeflate, corrupted, resources);
    }

    public LocalResources withCorrupted(boolean corrupted) {
        return new LocalResources(version, autoDeflate, corrupted, resources);
    }

    public LocalResources withResources(Collection<LocalResource> resources) {
        return new LocalResources(version, autoDeflate, corrupted, resources);
    }

}
