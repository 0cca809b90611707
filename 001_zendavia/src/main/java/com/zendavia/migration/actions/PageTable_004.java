/*
 * Migration version 4 creates a table named page with no fields or constraints added. Rollback
 * does nothing, so the page table stays in place, and isReductant always returns false.
 */
package com.zendavia.migration.actions;

import com.zendavia.migration.AbstractMigrator;
import com.zendavia.migration.Action;
import com.zendavia.migration.MigrationException;
import com.zendavia.migration.components.Table;

public class PageTable_004 extends AbstractMigrator {
    public PageTable_004() throws MigrationException {
    }

    public Integer getVersion() {
        return 4;
    }

    public void setUp() throws MigrationException {
        Table table = new Table("page");
        try {
            create(table);
        } catch (Throwable e) {
            // Any failure in create becomes a MigrationException, and its cause is neither logged
            // nor kept.
            throw new MigrationException();
        }

    }

    public void rollback() {

    }

    public boolean isReductant(Action action) {
        return false;
    }
}
