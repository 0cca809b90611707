package com.zendavia.render;

/**
 * Marks entities that a renderer can turn into a response value.
 */
public interface Renderable {
}
