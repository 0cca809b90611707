/*
 * Builds the JSON map for a Field, listing its id, name, key and description and reducing its type
 * to the type's id.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.groups.Field;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@TargetEntity(entity = Field.class)
public class FieldRenderer extends JSONRenderer<Field> {

    private static final Logger log = Logger.getLogger(FieldRenderer.class);

    @Override
    public Map<String, Object> renderMap(Field entity) {



        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", entity.getId());
        params.put("name", entity.getName());
        // A Field without a type cannot be rendered, because the type's id is read directly.
        params.put("type", entity.getType().getId());
        params.put("key", entity.getKey());
        params.put("description", entity.getDescription());

        return params;
    }

}
