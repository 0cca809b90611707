/*
 * Renders an APIRequest as its headers and body. Both are placed in the map as returned, with no
 * per-header rendering here.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.io.protocols.vanilla.request.APIRequest;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

@TargetEntity(entity = APIRequest.class)
public class RequestRenderer extends JSONRenderer<APIRequest> {

    @Override
    public Map<String, Object> renderMap(APIRequest object) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("headers", object.getHeaders());
        result.put("body", object.getBody());
        return result;
    }


}
