/*
 * Migration version 1 adds a TEXT column named description to the table of the FieldType entity,
 * and rollback drops that column. isReductant reports whether the column already exists. Every SQL
 * failure is logged and rethrown as a MigrationException without its cause.
 */
package com.zendavia.migration.actions;

import com.zendavia.migration.AbstractMigrator;
import com.zendavia.migration.Action;
import com.zendavia.migration.MigrationException;
import com.zendavia.persistence.entities.fields.FieldType;
import com.zendavia.persistence.managers.Manager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class FieldType_001 extends AbstractMigrator {
    private static Logger log = Logger.getLogger(FieldType_001.class);

    public FieldType_001() throws MigrationException {

    }

    public Integer getVersion() {
        return 1;
    }

    public void setUp() throws MigrationException {
        try (Statement statement = getConnection().createStatement()) {
        // The table name comes from Manager.getEntityName, so the statement follows the entity's
        // mapping rather than a literal.
        statement.executeUpdate("alter table  "+ Manager.getEntityName(FieldType.class)+" add column description TEXT");
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            throw new MigrationException();
        }
    }

    public void rollback() throws MigrationException {
        try (Statement statement = getConnection().createStatement()) {
            statement.executeUpdate("alter table  "+
                    Manager.getEntityName(FieldType.class)+" drop column description");
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            throw new MigrationException();
        }
    }
    /**
     * The action argument is not read, and the answer depends only on the current columns.
     */
    public boolean isReductant(Action action) throws MigrationException {
        try (Statement statement = getConnection().createStatement();
             ResultSet rs = statement.executeQuery("select * from "+Manager.getEntityName(FieldType.class)+" LIMIT 1")) {
            ResultSetMetaData rsm = rs.getMetaData();
            // JDBC numbers columns from 1, and the name must match "description" exactly, case
            // included.
            for (int i = 1; i <= rsm.getColumnCount(); i++) {
                if(rsm.getColumnName(i).equals("description")){
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            log.error( e.getMessage(),e );
            throw new MigrationException();
        }
    }
}
