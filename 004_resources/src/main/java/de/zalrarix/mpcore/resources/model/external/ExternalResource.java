/*
 * Concrete resource bound to ExternalResourcePart that adds no fields. Its no-argument constructor
 * keeps the inherited empty lists and null strings.
 */
package de.zalrarix.mpcore.resources.model.external;

import de.zalrarix.mpcore.resources.model.AbstractResource;

import java.util.List;

public class ExternalResource extends AbstractResource<ExternalResourcePart> {

    public ExternalResource() {
    }

    public ExternalResource(String id, String description, String attribution, List<String> keywords, List<ExternalResourcePart> parts) {
        super(id, description, attribution, keywords, parts);
    }
}
