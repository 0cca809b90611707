/*
 * Renders a Page in two forms. renderMap gives the reader view of id, title and text, while
 * renderEdit adds the status, page key and locale. Keys mix capitalised and lower-case names, and
 * consumers must read them exactly as written.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.Page;
import com.zendavia.render.RendererException;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

@TargetEntity(entity = Page.class)
public class PageRenderer extends JSONRenderer<Page> {

    @Override
    public Map<String, Object> renderMap(Page entity) throws RendererException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", entity.getId());
        params.put("Title", entity.getTitle());
        params.put("Text", entity.getText());
        return params;
    }

    public Map<String, Object> renderEdit(Page entity) throws RendererException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", entity.getId());
        params.put("Title", entity.getTitle());
        // String.valueOf turns the status into a string in the output, whatever type getStatus
        // returns.
        params.put("status", String.valueOf(entity.getStatus()));
        params.put("Text", entity.getText());
        params.put("Key", entity.getPageKey());
        params.put("locate", entity.getLocale());
        return params;
    }

}
