package com.zendavia.migration.components;

/**
 * The type of a column, with a display length where one is given: BIGINT(32), TEXT.
 */
public class FieldType {

    private final FieldTypes type;

    private final Integer length;

    public FieldType(FieldTypes type) {
        this(type, null);
    }

    public FieldType(FieldTypes type, Integer length) {
        this.type = type;
        this.length = length;
    }

    public String getSql() {
        return length == null ? type.name() : type.name() + "(" + length + ")";
    }
}
