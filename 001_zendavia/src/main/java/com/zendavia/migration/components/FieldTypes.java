package com.zendavia.migration.components;

/**
 * The column types of the migrations' tables.
 */
public enum FieldTypes {
    BIGINT,
    TEXT
}
