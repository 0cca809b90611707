package com.zendavia.io.response;

/**
 * The params a handler answers with.
 */
public interface IResponse {

    void addParam(String name, Object value);

    Object getParam(String name);
}
