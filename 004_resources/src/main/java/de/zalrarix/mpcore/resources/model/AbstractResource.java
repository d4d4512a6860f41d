/*
 * Shared model for a resource made of parts that are looked up by id. It is generic over the part
 * type, so external and local resources reuse the same fields and the same lookup.
 */
package de.zalrarix.mpcore.resources.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class AbstractResource<P extends AbstractResourcePart> {

    protected String id;
    protected String description;
    protected String attribution;
    /**
     * Both lists start empty, so a default-built instance returns empty lists rather than null.
     * The five-argument constructor stores the lists it receives, including null ones, without
     * copying them.
     */
    protected List<String> keywords = new ArrayList<>();
    protected List<P> parts = new ArrayList<>();

    public AbstractResource() {
    }

    public AbstractResource(String id, String description, String attribution, List<String> keywords, List<P> parts) {
        this.id = id;
        this.description = description;
        this.attribution = attribution;
        this.keywords = keywords;
        this.parts = parts;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getAttribution() {
        return attribution;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public List<P> getParts() {
        return parts;
    }

    /**
     * Returns the first part whose id equals the argument, so later parts with the same id are
     * never found. A null argument yields empty, while a part with a null id throws
     * NullPointerException.
     */
    public Optional<P> getPart(String id) {
        return parts.stream().filter(p -> p.getId().equals(id)).findFirst();
    }
}
