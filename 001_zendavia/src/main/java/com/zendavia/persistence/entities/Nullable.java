package com.zendavia.persistence.entities;

/**
 * An object that can stand for "nothing".
 */
public interface Nullable {

    boolean isNull();
}
