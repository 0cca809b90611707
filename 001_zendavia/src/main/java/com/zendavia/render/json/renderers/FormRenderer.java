/*
 * Renders a Form as its own attributes plus the ids of its group and of the fields it holds.
 * ProfileRenderer reuses this map and then overwrites its "fields" entry.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.groups.Form;
import com.zendavia.persistence.entities.groups.forms.FormField;
import com.zendavia.render.RendererException;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;
import com.zendavia.struct.TreeNodeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetEntity(entity = Form.class)
public class FormRenderer extends JSONRenderer<Form> {
    
    @Override
    public Map<String, Object> renderMap(Form entity) throws RendererException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", entity.getId());
        params.put("key", entity.getKey());
        params.put("description", entity.getDescription());
        params.put("name", entity.getName());
        params.put("group", entity.getGroup().getId());
        try {
            List<Integer> fieldIds = new ArrayList<Integer>();
            for (FormField f : entity.getFields()) {
                // Each FormField wraps a field, which in turn wraps the object whose id is listed.
                // The order of the ids follows getFields.
                fieldIds.add(f.getField().getField().getId());
            }
            params.put("fields", fieldIds);
        } catch (TreeNodeException e) {
            // The TreeNodeException is dropped: the new RendererException carries neither its
            // message nor its cause.
            throw new RendererException();
        }
        return params;
    }
}
