/*
 * Discards size and byte progress and keeps only the message of the final status.
 */
package de.zalrarix.mpcore.util.net;

/**
 * Shows nothing and keeps only the final message.
 */
public class SilentDownloadProgress implements DownloadProgress {

    /**
     * Stays empty until a download reports its final status.
     */
    private String message = "";

    @Override
    public void setContentLength(long contentLength) {
    }

    @Override
    public void setBytesTransmitted(long bytesTransmitted) {
    }

    @Override
    public void setFinalTransmissionStatus(boolean ok, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
