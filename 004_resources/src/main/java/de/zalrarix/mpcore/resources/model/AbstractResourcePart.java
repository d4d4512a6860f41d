/*
 * Holds the shared data for one piece of a resource: its id, its url, its expected checksum and
 * its byte size. Subclasses add no fields or add a local file.
 */
package de.zalrarix.mpcore.resources.model;

import java.util.Objects;

public abstract class AbstractResourcePart {

    protected String id;
    protected String url;
    protected String checksumAlgorithm;
    protected String checksumHexValue;
    protected long sizeBytes;

    /**
     * Leaves every string field null and sizeBytes at zero; only the full constructor checks for
     * nulls.
     */
    public AbstractResourcePart() {
    }

    /**
     * Throws NullPointerException if id, url, algorithm or hex value is null. sizeBytes has no
     * range check, so zero or negative values are accepted.
     */
    public AbstractResourcePart(String id, String url, String checksumAlgorithm, String checksumHexValue, long sizeBytes) {
        this.id = Objects.requireNonNull(id);
        this.url = Objects.requireNonNull(url);
        this.checksumAlgorithm = Objects.requireNonNull(checksumAlgorithm);
        this.checksumHexValue = Objects.requireNonNull(checksumHexValue);
        this.sizeBytes = sizeBytes;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getChecksumAlgorithm() {
        return checksumAlgorithm;
    }

    public String getChecksumHexValue() {
        return checksumHexValue;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
