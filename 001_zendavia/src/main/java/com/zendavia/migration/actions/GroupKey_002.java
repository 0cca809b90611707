/*
 * Migration version 2 adds a TEXT column named key to the table of the Group entity, and rollback
 * drops it. isReductant looks for that column among the table's columns. Only setUp logs its
 * failure before throwing MigrationException; rollback and the check throw without logging.
 */
package com.zendavia.migration.actions;

import com.zendavia.migration.AbstractMigrator;
import com.zendavia.migration.Action;
import com.zendavia.migration.MigrationException;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.managers.Manager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class GroupKey_002 extends AbstractMigrator {
    private static final Logger log = Logger.getLogger(GroupKey_002.class);

    public GroupKey_002() throws MigrationException {

    }

    public Integer getVersion() {
        return 2;
    }

    public void rollback() throws MigrationException {
        try (Statement statement = getConnection().createStatement()) {
            // The column name is quoted with backticks because KEY is a reserved word in MySQL.
            statement.executeUpdate("alter table "+ Manager.getEntityName(Group.class)+" drop column `key`");
        } catch (Throwable e) {
            throw new MigrationException();
        }
    }

    public void setUp() throws MigrationException {
        try (Statement statement = getConnection().createStatement()) {
            statement.executeUpdate("alter table "+ Manager.getEntityName(Group.class)+" add column `key` TEXT");
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            throw new MigrationException();
        }
    }

    public boolean isReductant(Action action) throws MigrationException {
        try (Statement statement = getConnection().createStatement();
             ResultSet rs = statement.executeQuery("select * from "+Manager.getEntityName(Group.class)+" LIMIT 1")) {
            ResultSetMetaData rsm = rs.getMetaData();
            for (int i = 1; i <= rsm.getColumnCount(); i++) {
                // Metadata reports the name without quotes, so it is compared to plain "key",
                // case-sensitively.
                if(rsm.getColumnName(i).equals("key")){
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            throw new MigrationException();
        }
    }
}
