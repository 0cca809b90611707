package com.zendavia.migration;

/**
 * A migration could not be checked, applied or rolled back.
 */
public class MigrationException extends Exception {

    public MigrationException() {
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
