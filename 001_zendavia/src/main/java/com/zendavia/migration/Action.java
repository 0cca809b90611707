package com.zendavia.migration;

/**
 * One change of the database schema, applied in the order of its version.
 */
public interface Action {

    Integer getVersion();

    /**
     * Applies the change.
     */
    void setUp() throws MigrationException;

    /**
     * Undoes the change.
     */
    void rollback() throws MigrationException;

    /**
     * True if the change is already in the database, so that it must not be applied.
     */
    boolean isReductant(Action action) throws MigrationException;
}
