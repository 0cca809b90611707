/*
 * Renders a Notify as just its sender name and its text, under the keys "from" and "Text". No id
 * is included, so the map cannot be traced back to the entity.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.messages.Notify;
import com.zendavia.render.RendererException;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

@TargetEntity(entity = Notify.class)
public class NotifyRender extends JSONRenderer<Notify> {
    @Override
    public Map<String, Object> renderMap(Notify entity) throws RendererException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("from", entity.getSenderName());
        params.put("Text", entity.getText());


        return params;
    }
}
