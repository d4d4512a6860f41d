package de.zalrarix.mpcore.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.time.Instant;

/**
 * Downloads over HTTP, reporting the content length, the bytes as they arrive and the final status
 * to a DownloadProgress.
 */
public class HttpFileDownloader {

    private HttpFileDownloader() {
    }

    public static HttpFileDownloader create() {
        return new HttpFileDownloader();
    }

    /**
     * Returns the body, or an empty array on failure with the reason in the progress.
     */
    public byte[] download(String url, DownloadProgress progress) {
        return download(url, progress, null);
    }

    /**
     * Sends If-Modified-Since, and returns an empty array when the server answers 304 Not Modified.
     */
    public byte[] download(String url, DownloadProgress progress, Instant ifModifiedSince) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        return download(url, body, progress, ifModifiedSince) ? body.toByteArray() : new byte[0];
    }

    /**
     * Streams the body into out and returns whether that succeeded.
     */
    public boolean download(String url, OutputStream out, DownloadProgress progress) {
        return download(url, out, progress, null);
    }

    private boolean download(String url, OutputStream out, DownloadProgress progress, Instant ifModifiedSince) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
            if (ifModifiedSince != null) {
                connection.setIfModifiedSince(ifModifiedSince.toEpochMilli());
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                progress.setFinalTransmissionStatus(false, "Not modified: " + url);
                return false;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                progress.setFinalTransmissionStatus(false, "HTTP " + status + ": " + url);
                return false;
            }
            progress.setContentLength(connection.getContentLengthLong());
            long transmitted = 0;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    transmitted += n;
                    progress.setBytesTransmitted(transmitted);
                }
            }
            progress.setFinalTransmissionStatus(true, "Downloaded " + transmitted + " bytes: " + url);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            progress.setFinalTransmissionStatus(false, "Download failed: " + url + ": " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
