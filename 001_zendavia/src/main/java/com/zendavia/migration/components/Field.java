/*
 * Renders one column definition for CREATE TABLE: the quoted name, the type's SQL and each
 * option's SQL, separated by spaces.
 */
package com.zendavia.migration.components;

/**
 * A column of a table: name, type and options.
 */
public class Field {

    private final String name;

    private final FieldType type;

    private final FieldOption[] options;

    public Field(String name, FieldType type) {
        // An empty option array renders only the name and the type.
        this(name, type, new FieldOption[0]);
    }

    public Field(String name, FieldType type, FieldOption[] options) {
        this.name = name;
        this.type = type;
        this.options = options;
    }

    public String getSql() {
        // For example, id with BIGINT(32) and NOT NULL gives `id` BIGINT(32) NOT NULL, with
        // options in the order given.
        StringBuilder sql = new StringBuilder(Table.quote(name)).append(' ').append(type.getSql());
        for (FieldOption option : options) {
            sql.append(' ').append(option.getSql());
        }
        return sql.toString();
    }
}
