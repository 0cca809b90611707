/*
 * Renders a Resource for JSON, flattening its address object to the inner address value and its
 * owner to an id.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.Resource;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

@TargetEntity(entity = Resource.class)
public class ResourceRenderer extends JSONRenderer<Resource> {

    @Override
    public Map<String, Object> renderMap(Resource object) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("id", object.getId());
        values.put("address", object.getAddress().getAddress());
        values.put("api_key", object.getApiKey());
        values.put("last_access_time", object.getLastAccessTime());
        // user_id is always present: it holds the owner's id when there is an owner and 0
        // otherwise.
        if (object.getOwner() != null) {
            values.put("user_id", object.getOwner().getId());
        } else {
            values.put("user_id", 0);
        }
        return values;
    }
    
}
