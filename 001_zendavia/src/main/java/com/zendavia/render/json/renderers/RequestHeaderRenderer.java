/*
 * Renders a RequestHeader as a two-entry map of its name and value, both taken unchanged from the
 * getters.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.io.request.RequestHeader;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

@TargetEntity(entity = RequestHeader.class)
public class RequestHeaderRenderer extends JSONRenderer<RequestHeader> {

    @Override
    public Map<String, Object> renderMap(RequestHeader object) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("name", object.getName());
        result.put("value", object.getValue());
        return result;
    }
    
}
