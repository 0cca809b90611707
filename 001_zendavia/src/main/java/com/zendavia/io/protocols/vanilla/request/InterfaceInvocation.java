/*
 * Holds one invocation as Jackson binds it from the request body. The JSON key "interface" fills
 * interfaceId, and the typed getters convert params when they are read.
 */
package com.zendavia.io.protocols.vanilla.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of the request body: an id, the interface, the action and its params.
 */
public class InterfaceInvocation {

    /**
     * Kept as Object, so the id keeps whatever JSON type the client sent.
     */
    private Object id;
    @JsonProperty("interface")
    private String interfaceId;
    private String action;
    /**
     * Starts empty, so lookups still work when no params were sent.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    public Object getId() {
        return id;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    public String getAction() {
        return action;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Object getParam(String name) {
        return params.get(name);
    }

    public boolean hasParam(String name) {
        // Unlike getParam, this tells a key that is present with a null value from a key that is
        // missing.
        return params.containsKey(name);
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    /**
     * Numbers and numeric strings give their value; a missing param gives null.
     */
    public Integer getInteger(String name) {
        Object value = params.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            // Any Number is narrowed with intValue, so 2.7 gives 2.
            return ((Number) value).intValue();
        }
        // Other values are parsed from their string form: "12" gives 12, while "abc" or true
        // throws NumberFormatException.
        return Integer.valueOf(String.valueOf(value));
    }

    public String getString(String name) {
        Object value = params.get(name);
        return value == null ? null : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getMap(String name) {
        // Unchecked cast: a param that is not a JSON object throws ClassCastException.
        return (Map<String, Object>) params.get(name);
    }
}
