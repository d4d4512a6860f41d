/*
 * Concrete part type for external resources that adds nothing to the inherited fields. Its full
 * constructor keeps the parent's non-null checks.
 */
package de.zalrarix.mpcore.resources.model.external;

import de.zalrarix.mpcore.resources.model.AbstractResourcePart;

public class ExternalResourcePart extends AbstractResourcePart {

    public ExternalResourcePart() {
    }

    public ExternalResourcePart(String id, String url, String checksumAlgorithm, String checksumHexValue, long sizeBytes) {
        super(id, url, checksumAlgorithm, checksumHexValue, sizeBytes);
    }

}
