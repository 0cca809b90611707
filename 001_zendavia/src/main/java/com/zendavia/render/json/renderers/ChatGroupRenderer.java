/*
 * Renders a chat group as a two-key map of its id and name. RenderersFactory finds it through
 * TargetEntity and uses it for ChatGroup and its subclasses.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.users.chat.ChatGroup;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

@TargetEntity(entity = ChatGroup.class)
public class ChatGroupRenderer extends JSONRenderer<ChatGroup> {

    @Override
    public Map<String, Object> renderMap(ChatGroup entity) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", entity.getId());
        result.put("name", entity.getName());
        return result;
    }
}
