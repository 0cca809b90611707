/*
 * Renders a Group as its id, name and description, with its forms and its fields reduced to two
 * lists of ids.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.groups.Form;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.entities.groups.GroupField;
import com.zendavia.render.RendererException;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@TargetEntity(entity = Group.class)
public class GroupRenderer extends JSONRenderer<Group> {

    private static Logger log = Logger.getLogger(GroupRenderer.class);

    @Override
    public Map<String, Object> renderMap(Group entity) throws RendererException {

        Map<String, Object> response = new HashMap<String, Object>();
        response.put("id", entity.getId());
        response.put("name", entity.getName());
        response.put("description", entity.getDescription());


        List<Integer> formIds = new ArrayList<Integer>();
        // Each form is listed by its own id, in the order getForms returns them; a group with no
        // forms yields an empty list.
        for (Form form : entity.getForms()) {
            formIds.add(form.getId());
        }
        response.put("forms", formIds);

        List<Integer> fieldIds = new ArrayList<Integer>();
        for (GroupField f : entity.getFields()) {
            // For fields, the id comes from the object wrapped by each GroupField, not from the
            // GroupField itself.
            fieldIds.add(f.getField().getId());
        }
        response.put("fields", fieldIds);
        return response;
    }
    
}
