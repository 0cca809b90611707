package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

@TargetEntity(entity = Message.class)
public class MessageRenderer extends JSONRenderer<Message> {

    /**
     * Resource and type are written as ids. A sent copy (cloned 1) has no type: its type is null.
     */
    @Override
    public Map<String, Object> renderMap(Message entity) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", entity.getId());
        params.put("subject", entity.getSubject());
        params.put("body", entity.getBody());
        params.put("cloned", entity.getCloned());
        params.put("resource", entity.getResource().getId());
        params.put("type", entity.getType() != null ? entity.getType().getId() : null);
        return params;
    }
}
