package com.zendavia.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out hashers by the names the clients use ("MD5", "SHA1").
 */
public class HasherFactory {

    private static final HasherFactory instance = new HasherFactory();

    private final Map<String, Hasher> hashers = new HashMap<String, Hasher>();

    private HasherFactory() {
        hashers.put("MD5", new Hasher("MD5"));
        hashers.put("SHA1", new Hasher("SHA-1"));
    }

    public static HasherFactory getDefault() {
        return instance;
    }

    /**
     * Returns null for an unknown method name.
     */
    public Hasher getHasher(String method) {
        return method == null ? null : hashers.get(method.toUpperCase());
    }
}
