package com.zendavia.plugins;

/**
 * A plugin named in the "plugins" setting: created and started at the start, stopped when it is
 * unloaded. Its id is its class name.
 */
public abstract class Plugin {

    public String getId() {
        return getClass().getName();
    }

    public abstract void start() throws Exception;

    public abstract void stop() throws Exception;
}
