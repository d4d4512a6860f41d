package de.zalrarix.mpcore.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * File digests with one MessageDigest algorithm, such as "SHA-256" or "MD5", as lower-case hex.
 */
public class Checksum {

    private final String algorithm;

    public Checksum(String algorithm) {
        this.algorithm = algorithm;
    }

    public String hexChecksum(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unknown checksum algorithm: " + algorithm, e);
        }
    }

    /**
     * True when the file's digest equals the given hex value, case ignored.
     */
    public boolean verifyHexChecksum(File file, String hexValue) throws IOException {
        return hexChecksum(file).equalsIgnoreCase(hexValue);
    }
}
