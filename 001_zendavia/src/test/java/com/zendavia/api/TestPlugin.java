package com.zendavia.api;

import com.zendavia.plugins.Plugin;

/**
 * A plugin for the plugins tests: it records whether it runs.
 */
public class TestPlugin extends Plugin {

    public static volatile boolean running;

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }
}
