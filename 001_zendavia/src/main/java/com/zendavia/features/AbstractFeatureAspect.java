/*
 * Base of feature aspects: the concrete class's FeatureAspect annotation supplies the feature and
 * aspect names, and invocation params are copied in as attributes. Subclasses turn the interactor
 * into an InteractionResult. The typed getters convert attribute values when they are read.
 */
package com.zendavia.features;

import com.zendavia.features.annotations.FeatureAspect;

import java.util.HashMap;
import java.util.Map;

/**
 * One aspect of a feature: a new instance serves each invocation, with the invocation's params
 * as its attributes.
 */
public abstract class AbstractFeatureAspect<T extends IFeatureInteractor> implements IFeatureAspect {

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public abstract InteractionResult interact(T interactor) throws InteractionException;

    @Override
    public String getFeatureName() {
        // Reads the annotation of the runtime subclass, so a subclass without @FeatureAspect makes
        // this throw NullPointerException.
        return getClass().getAnnotation(FeatureAspect.class).feature();
    }

    @Override
    public String getAspectName() {
        return getClass().getAnnotation(FeatureAspect.class).name();
    }

    public void setAttributes(Map<String, Object> attributes) {
        // Merges into the attributes already held: keys that repeat are overwritten, others are
        // kept, and a null map throws.
        this.attributes.putAll(attributes);
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public String getStringAttribute(String name) {
        Object value = attributes.get(name);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Numbers and numeric strings give their value; a missing attribute gives null.
     */
    public Integer getIntegerAttribute(String name) {
        Object value = attributes.get(name);
        // Integer values and null are returned as they are.
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            // Other numbers are truncated, so 3.9 gives 3.
            return ((Number) value).intValue();
        }
        // Anything else is parsed from its string form: "42" gives 42, while "4x" throws
        // NumberFormatException.
        return Integer.valueOf(String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getMapAttribute(String name) {
        // Unchecked cast: a value that is not a map throws ClassCastException here.
        return (Map<String, Object>) attributes.get(name);
    }
}
