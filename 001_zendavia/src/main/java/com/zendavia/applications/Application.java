/*
 * Keeps the bootstrap given at construction and runs it in start; AccessibleApplication calls
 * super.start before opening its server socket, so every bootstrap action has finished first.
 */
package com.zendavia.applications;

import com.zendavia.applications.bootstrap.Bootstrap;
import com.zendavia.applications.bootstrap.BootstrapException;

/**
 * A program that runs its bootstrap when it starts.
 */
public abstract class Application {

    private final Bootstrap bootstrap;

    public Application(String[] args, Bootstrap bootstrap) throws ApplicationException {
        this.bootstrap = bootstrap;
    }

    public void start() throws ApplicationException {
        try {
            bootstrap.run();
        } catch (BootstrapException e) {
            // The BootstrapException is kept as the cause.
            throw new ApplicationException("Bootstrap failed", e);
        }
    }
}
