package com.zendavia.tasks;

/**
 * A task failed while running.
 */
public class ExecutionException extends Exception {

    public ExecutionException(String message) {
        super(message);
    }
}
