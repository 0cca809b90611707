/*
 * Digests the UTF-8 bytes of a value's string form with the algorithm named at construction, and
 * writes each byte as two lower-case hex digits.
 */
package com.zendavia.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes values with one message digest algorithm, as lower-case hex.
 */
public class Hasher {

    private final String algorithm;

    public Hasher(String algorithm) {
        this.algorithm = algorithm;
    }

    public String hash(Object value) {
        try {
            // String.valueOf turns null into the text "null", so a null value still hashes.
            byte[] digest = MessageDigest.getInstance(algorithm)
                    .digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from formatting as sign-extended values.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean checkEquality(String plain, String hashed) {
        // Case is ignored, so a stored upper-case hex hash also matches; a null stored hash never
        // does.
        return hashed != null && hashed.equalsIgnoreCase(hash(plain));
    }
}
