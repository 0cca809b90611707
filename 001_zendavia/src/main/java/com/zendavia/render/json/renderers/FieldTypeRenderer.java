/*
 * Renders a FieldType as its id and key, plus its parent's id when it has a parent.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.fields.FieldType;
import com.zendavia.render.RendererException;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;
import com.zendavia.struct.TreeNodeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@TargetEntity(entity = FieldType.class)
public class FieldTypeRenderer extends JSONRenderer<FieldType> {

    private static final Logger log = Logger.getLogger(FieldTypeRenderer.class);

    @Override
    public Map<String, Object> renderMap(FieldType e) throws RendererException {

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", e.getId());
        result.put("key", e.getKey());
        try {
            FieldType parent = e.getParent();
            // There are three outcomes. A parent puts its id under "parent"; no parent leaves the
            // key absent; a TreeNodeException from getParent puts "parent" with a null value.
            // Callers can tell the last two cases apart by whether the key is present.
            if (parent != null) {
                result.put("parent", parent.getId());
            }
        } catch (TreeNodeException exception) {
            result.put("parent", null);
        }
        return result;
    }
    
}
