package de.zalrarix.mpcore.util.net;

/**
 * Follows a download: its length, the bytes received so far and how it ended.
 */
public interface DownloadProgress {

    /** The length the server announced, or -1 when it announced none. */
    void setContentLength(long contentLength);

    /** The bytes received so far. */
    void setBytesTransmitted(long bytesTransmitted);

    void setFinalTransmissionStatus(boolean ok, String message);
}
