/*
 * Renders an InterfaceInvocation as its id, interface id, action and parameters. The parameters
 * are placed in the map exactly as getParams returns them, with no conversion here.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

@TargetEntity(entity = InterfaceInvocation.class)
public class InterfaceInvocationRenderer extends JSONRenderer<InterfaceInvocation> {

    @Override
    public Map<String, Object> renderMap(InterfaceInvocation object) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", object.getId());
        // The interface id goes under the key "interface", and callers must read it by that name.
        result.put("interface", object.getInterfaceId());
        result.put("action", object.getAction());
        result.put("params", object.getParams());
        return result;
    }
    
}
