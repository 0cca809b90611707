package com.zendavia.migration.components;

/**
 * A unique key over columns: UNIQUE KEY name [USING type] (columns).
 */
public class UniqueConstraint {

    private final String name;

    private final String indexType;

    private final String[] columns;

    /**
     * @param name the key's name
     * @param indexType BTREE or HASH; null for the default
     * @param columns the columns in key order
     */
    public UniqueConstraint(String name, String indexType, String[] columns) {
        this.name = name;
        this.indexType = indexType;
        this.columns = columns;
    }

    public String getSql() {
        StringBuilder sql = new StringBuilder("UNIQUE KEY ").append(Table.quote(name));
        if (indexType != null) {
            sql.append(" USING ").append(indexType);
        }
        sql.append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(Table.quote(columns[i]));
        }
        return sql.append(')').toString();
    }
}
