package com.zendavia.render;

/**
 * A value could not be rendered.
 */
public class RendererException extends Exception {

    public RendererException() {
    }

    public RendererException(Throwable cause) {
        super(cause);
    }
}
