/*
 * Turns a Chat into a map for JSON output, reducing the owner and the groups to their ids so that
 * no nested objects appear.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.users.chat.Chat;
import com.zendavia.persistence.entities.users.chat.ChatGroup;
import com.zendavia.render.RendererException;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetEntity(entity = Chat.class)
public class ChatRenderer extends JSONRenderer<Chat> {

    @Override
    public Map<String, Object> renderMap(Chat object) throws RendererException {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", object.getId());
        result.put("title", object.getTitle());
        result.put("description", object.getDescription());
        // The chat must have an owner here, since the owner's id is read without a null check.
        result.put("owner", object.getOwner().getId());
        List<Integer> groupIds = new ArrayList<Integer>();
        // Group ids keep the iteration order of getGroups. A chat with no groups gives an empty
        // list, never a missing key.
        for (ChatGroup chatGroup : object.getGroups()) {
            groupIds.add(chatGroup.getId());
        }
        result.put("groups", groupIds);
        return result;
    }
    
}
