/*
 * Local form of a resource that also carries a LocalResourceStatus. The with methods build new
 * instances instead of changing this one.
 */
package de.zalrarix.mpcore.resources.model.local;

import de.zalrarix.mpcore.resources.model.AbstractResource;

import java.util.List;

public class LocalResource extends AbstractResource<LocalResourcePart> {

    private LocalResourceStatus status;

    public LocalResource() {
    }

    public LocalResource(String id, String description, String attribution, List<String> keywords, List<LocalResourcePart> localParts, LocalResourceStatus status) {
        super(id, description, attribution, keywords, localParts);
        this.status = status;
    }

    public LocalResourceStatus getStatus() {
        return status;
    }

    /**
     * Copies every field but swaps in new parts. The keywords list is shared with this instance,
     * not copied.
     */
    public LocalResource withParts(List<LocalResourcePart> parts) {
        return new LocalResource(id, description, attribution, keywords, parts, status);
    }

    /**
     * Copies every field but swaps in a new status. The new instance shares this one's keywords
     * and parts lists.
     */
    public LocalResource withStatus(LocalResourceStatus status) {
        return new LocalResource(id, description, attribution, keywords, parts, status);
    }
}
