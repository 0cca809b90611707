/*
 * Scans one package once for concrete JSONRenderer subclasses that carry TargetEntity, creates
 * each one and indexes it both by its own class and by the entity class it names. getDefault
 * builds this on first use and caches it. toPlain then walks a value recursively and asks
 * getRendererFor about each object, so a rendered map can itself hold entities, collections or
 * arrays, which are rendered in turn.
 */
package com.zendavia.render;

import com.zendavia.render.json.JSONRenderer;
import com.zendavia.utils.InterfacesFilter;
import com.zendavia.utils.PackageLoader;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the renderers of com.zendavia.render.json.renderers and turns response values into
 * plain maps, lists and scalars.
 */
public class RenderersFactory {

    /**
     * Stays null until the first getDefault call; a failed scan leaves it null, so the next call
     * scans again.
     */
    private static RenderersFactory instance;

    private final Map<Class<?>, JSONRenderer<?>> byRenderer = new HashMap<Class<?>, JSONRenderer<?>>();
    /**
     * If two renderers name the same entity, the one scanned last wins, and PackageLoader hands
     * classes over in name order.
     */
    private final Map<Class<?>, JSONRenderer<?>> byEntity = new HashMap<Class<?>, JSONRenderer<?>>();

    @SuppressWarnings("rawtypes")
    private RenderersFactory() throws Exception {
        for (Class clazz : new PackageLoader().getClasses("com.zendavia.render.json.renderers",
                new InterfacesFilter(new Class<?>[] {JSONRenderer.class}, new Class<?>[] {TargetEntity.class}))) {
            JSONRenderer<?> renderer = (JSONRenderer<?>) clazz.getDeclaredConstructor().newInstance();
            byRenderer.put(clazz, renderer);
            byEntity.put(((TargetEntity) clazz.getAnnotation(TargetEntity.class)).entity(), renderer);
        }
    }

    public static synchronized RenderersFactory getDefault() {
        if (instance == null) {
            try {
                instance = new RenderersFactory();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load the renderers", e);
            }
        }
        return instance;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <R extends JSONRenderer> R getRenderer(Class<R> rendererClass) {
        return (R) byRenderer.get(rendererClass);
    }

    /**
     * The renderer of this class or of its nearest superclass (entity proxies extend the
     * entity's class); null when none.
     */
    public JSONRenderer<?> getRendererFor(Class<?> entityClass) {
        // Only the superclass chain is walked, not interfaces. For B extends A, B's renderer wins,
        // else A's is used; Object's null superclass ends the walk with null.
        for (Class<?> clazz = entityClass; clazz != null; clazz = clazz.getSuperclass()) {
            if (byEntity.containsKey(clazz)) {
                return byEntity.get(clazz);
            }
        }
        return null;
    }

    /**
     * Renders entities through their renderers, collections and arrays element by element, maps
     * by value and enums by name; anything else is left to the JSON library.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object toPlain(Object value) throws RendererException {
        // Scalars come back unchanged, and they are checked first so that no renderer lookup runs
        // for them.
        if (value == null || value instanceof Number || value instanceof String || value instanceof Boolean) {
            return value;
        }
        JSONRenderer renderer = getRendererFor(value.getClass());
        if (renderer != null) {
            // The renderer's map goes through toPlain again, so entities nested in its values are
            // rendered as well.
            return toPlain(renderer.renderMap(value));
        }
        if (value instanceof Map) {
            // LinkedHashMap keeps the source map's iteration order; keys are copied unchanged.
            Map<Object, Object> result = new LinkedHashMap<Object, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> result = new ArrayList<Object>();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    result.add(toPlain(item));
                }
            } else {
                // Array.get boxes primitive elements, so an int[] becomes a list of Integers.
                for (int i = 0; i < Array.getLength(value); i++) {
                    result.add(toPlain(Array.get(value, i)));
                }
            }
            return result;
        }
        if (value instanceof Enum) {
            return ((Enum) value).name();
        }
        return value;
    }
}
