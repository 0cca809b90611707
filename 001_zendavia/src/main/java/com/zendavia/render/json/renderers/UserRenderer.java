/*
 * Renders a User by copying out its scalar fields and reducing linked objects to ids. The
 * interactors group becomes a single id, the resources become an array, and, when a profile
 * exists, its properties become a list.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.users.Property;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@TargetEntity(entity = User.class)
public class UserRenderer extends JSONRenderer<User> {

    @Override
    public Map<String, Object> renderMap(User e) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", e.getId());
        result.put("email", e.getEmail());
        result.put("nickname", e.getNickname());
        // The key is spelled "hushMethod", while the value comes from getHashMethod; clients must
        // read it under that key.
        result.put("hushMethod", e.getHashMethod());
        // When there is no status, the "status" key is left out rather than set to null.
        if (e.getStatus() != null) {
            result.put("status", e.getStatus().name());
        }
        result.put("group", e.getInteractorsGroup().getId());
        Iterator<Resource> iterator = e.getResources().iterator();
        // The array is sized from getResources before it is filled. For example, two resources
        // with ids 4 and 9 give [4, 9], in iteration order.
        Integer[] resourcesIds = new Integer[e.getResources().size()];
        int i = 0;
        while (iterator.hasNext()) {
            resourcesIds[i++] = iterator.next().getId();
        }
        result.put("resources", resourcesIds);
        // "properties" is absent for a user without a profile, and is an empty list for a profile
        // with no properties.
        if (e.getProfile() != null) {
            List<Integer> propertiesIds = new ArrayList<Integer>();
            for (Property property : e.getProfile().getProperties()) {
                propertiesIds.add(property.getId());
            }

            result.put("properties", propertiesIds);
        }
        return result;
    }
    
}
