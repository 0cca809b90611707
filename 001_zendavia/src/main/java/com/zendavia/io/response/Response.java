/*
 * Holds the named answer params of one invocation in the order they were added.
 */
package com.zendavia.io.response;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to one interface invocation.
 */
public class Response implements IResponse {

    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    @Override
    public void addParam(String name, Object value) {
        // A repeated name overwrites the value but keeps its first position.
        params.put(name, value);
    }

    @Override
    public Object getParam(String name) {
        return params.get(name);
    }

    public Map<String, Object> getParams() {
        // Returns the live map, so serializing it gives the params in the order they were added.
        return params;
    }
}
