/*
 * Local part that adds the file holding its data. withFile returns a copy pointing at another file
 * and reuses every inherited value.
 */
package de.zalrarix.mpcore.resources.model.local;

import de.zalrarix.mpcore.resources.model.AbstractResourcePart;

import java.io.File;
import java.util.Objects;

public class LocalResourcePart extends AbstractResourcePart {

    private File file;

    public LocalResourcePart() {
    }

    /**
     * Requires a non-null file on top of the parent's checks. Because withFile goes through this
     * constructor, passing null to withFile throws.
     */
    public LocalResourcePart(String id, String url, String checksumAlgorithm, String checksumHexValue, long sizeBytes, File file) {
        super(id, url, checksumAlgorithm, checksumHexValue, sizeBytes);
        this.file = Objects.requireNonNull(file);
    }

    public LocalResourcePart withFile(File file) {
        return new LocalResourcePart(id, url, checksumAlgorithm, checksumHexValue, sizeBytes, file);
    }

    public File getFile() {
        return file;
    }
}
