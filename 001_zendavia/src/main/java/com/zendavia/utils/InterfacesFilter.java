/*
 * Decides whether a scanned class is kept. Interfaces and abstract classes are refused first.
 * After that, the class must be assignable to each listed type and must carry each listed
 * annotation, and the first miss returns false.
 */
package com.zendavia.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;

/**
 * Accepts the concrete classes that implement every given type and carry every given annotation.
 */
public class InterfacesFilter {

    private final Class<?>[] interfaces;
    private final Class<?>[] annotations;

    public InterfacesFilter(Class<?>[] interfaces, Class<?>[] annotations) {
        this.interfaces = interfaces;
        this.annotations = annotations;
    }

    @SuppressWarnings("unchecked")
    public boolean accept(Class<?> clazz) {
        if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
            return false;
        }
        for (Class<?> type : interfaces) {
            if (!type.isAssignableFrom(clazz)) {
                return false;
            }
        }
        for (Class<?> annotation : annotations) {
            // isAnnotationPresent sees only annotations kept at run time, which is why
            // TargetEntity uses RUNTIME retention.
            if (!clazz.isAnnotationPresent((Class<? extends Annotation>) annotation)) {
                return false;
            }
        }
        return true;
    }
}
