/*
 * Keeps an aspect's answer as named values in the order they were added.
 */
package com.zendavia.features;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes an aspect answers with.
 */
public class InteractionResult {

    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public void addAttribute(String name, Object value) {
        // A repeated name replaces the earlier value but keeps its first position.
        attributes.put(name, value);
    }

    public Map<String, Object> getAttributes() {
        // Returns the live map, so changes made through it show in the result.
        return attributes;
    }
}
