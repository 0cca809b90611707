package com.zendavia.render.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavia.render.RendererException;
import com.zendavia.render.RenderersFactory;

import java.util.Map;

/**
 * Renders one entity class as a map of plain values, and values as JSON text.
 */
public abstract class JSONRenderer<T> {

    private static final ObjectMapper mapper = new ObjectMapper();

    public abstract Map<String, Object> renderMap(T entity) throws RendererException;

    public String render(T entity) throws RendererException {
        return renderValue(renderMap(entity));
    }

    /**
     * The JSON text of a value, with the entities in it rendered by their renderers.
     */
    public String renderValue(Object value) throws RendererException {
        try {
            return mapper.writeValueAsString(RenderersFactory.getDefault().toPlain(value));
        } catch (RendererException e) {
            throw e;
        } catch (Exception e) {
            throw new RendererException(e);
        }
    }
}
