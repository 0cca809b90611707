/*
 * Wraps one FieldOptions constant and renders its SQL, such as PRIMARY KEY.
 */
package com.zendavia.migration.components;

/**
 * One option of a column.
 */
public class FieldOption {

    private final FieldOptions option;

    public FieldOption(FieldOptions option) {
        this.option = option;
    }

    public String getSql() {
        return option.getSql();
    }
}
