package com.zendavia.migration.components;

/**
 * The column options of the migrations' tables, written as their names with spaces for the
 * underscores.
 */
public enum FieldOptions {
    NOT_NULL,
    AUTO_INCREMENT,
    PRIMARY_KEY;

    public String getSql() {
        return name().replace('_', ' ');
    }
}
