package de.zalrarix.mpcore.util.net;

/**
 * Shows nothing and only keeps what it is told.
 */
public class SilentDownloadProgress implements DownloadProgress {

    private long contentLength = -1;
    private long bytesTransmitted;
    private boolean ok;
    private String message = "";

    @Override
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public void setBytesTransmitted(long bytesTransmitted) {
        this.bytesTransmitted = bytesTransmitted;
    }

    @Override
    public void setFinalTransmissionStatus(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getBytesTransmitted() {
        return bytesTransmitted;
    }

    public boolean isOk() {
        return ok;
    }

    public String getMessage() {
        return message;
    }
}
