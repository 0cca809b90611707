/*
 * Checked exception for a failed start; Bootstrap throws it with a message and, except for an
 * unresolved dependency, a cause.
 */
package com.zendavia.applications.bootstrap;

/**
 * A bootstrap action failed.
 */
public class BootstrapException extends Exception {

    public BootstrapException() {
    }

    public BootstrapException(String message, Throwable cause) {
        super(message, cause);
    }
}
