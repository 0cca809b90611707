package com.zendavia.migration.components;

import java.util.ArrayList;
import java.util.List;

/**
 * A table that a migration creates or drops. A table without fields has no column list, which
 * MariaDB accepts in CREATE TABLE IF NOT EXISTS when the table exists.
 */
public class Table {

    private final String name;

    private final List<Field> fields = new ArrayList<Field>();

    private final List<UniqueConstraint> constraints = new ArrayList<UniqueConstraint>();

    public Table(String name) {
        this.name = name;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public void addUniqueConstrain(UniqueConstraint constraint) {
        constraints.add(constraint);
    }

    public String getCreateStatement() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name));
        List<String> definitions = new ArrayList<String>();
        for (Field field : fields) {
            definitions.add(field.getSql());
        }
        for (UniqueConstraint constraint : constraints) {
            definitions.add(constraint.getSql());
        }
        if (!definitions.isEmpty()) {
            sql.append(" (").append(String.join(", ", definitions)).append(')');
        }
        return sql.toString();
    }

    public String getDropStatement() {
        return "DROP TABLE IF EXISTS " + quote(name);
    }

    /**
     * The name in backquotes, so that words such as key may name columns.
     */
    static String quote(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
}
