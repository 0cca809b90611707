/*
 * Migration version 3 creates the message_types table with the migration Table component. The
 * table has an auto-increment BIGINT id primary key, a TEXT name and a TEXT key. Rollback removes
 * the table, and isReductant checks whether a table with MessageType's entity name already exists.
 * Errors in setUp and in the check become MigrationException.
 */
package com.zendavia.migration.actions;

import com.zendavia.migration.AbstractMigrator;
import com.zendavia.migration.Action;
import com.zendavia.migration.MigrationException;
import com.zendavia.migration.components.Field;
import com.zendavia.migration.components.FieldOption;
import com.zendavia.migration.components.FieldOptions;
import com.zendavia.migration.components.FieldType;
import com.zendavia.migration.components.FieldTypes;
import com.zendavia.migration.components.Table;
import com.zendavia.migration.components.UniqueConstraint;
import com.zendavia.persistence.entities.messages.MessageType;
import com.zendavia.persistence.managers.Manager;

import org.apache.log4j.Logger;

public class MessageType_003 extends AbstractMigrator {
    private static final Logger log = Logger.getLogger(MessageType_003.class);

    public MessageType_003() throws MigrationException {

    }

    public Integer getVersion() {
        return 3;
    }

    public void setUp() throws MigrationException {

        try {
        Table table = new Table("message_types");

                // A unique key means each lookup of a message type by key, as the user actions do
                // with findOneBy and findOneMatched, can match at most one row.
                table.addUniqueConstrain(new UniqueConstraint("idx_unique_key", null, new String[]{"key"}));
                // The id is declared NOT NULL, AUTO_INCREMENT and PRIMARY KEY, with 32 passed as
                // the type size.
                table.addField(new Field("id", new FieldType(FieldTypes.BIGINT, 32), new FieldOption[]{
                        new FieldOption(FieldOptions.NOT_NULL),
                        new FieldOption(FieldOptions.AUTO_INCREMENT),
                        new FieldOption(FieldOptions.PRIMARY_KEY),

                }));
                table.addField(new Field("name", new FieldType(FieldTypes.TEXT)));
                table.addField(new Field("key", new FieldType(FieldTypes.TEXT)));

            // The table is created only after its constraint and all three fields have been added.
            create(table);
        } catch (Throwable e) {
            log.error( e.getMessage(),e );
            throw new MigrationException();
        }

    }

    public void rollback() throws MigrationException {
        remove(new Table("message_types"));
    }

    public boolean isReductant(Action action) throws MigrationException {
        try {
            for (String tblName : getTablesList()) {
                // The check uses the entity's mapped name while setUp and rollback use the literal
                // "message_types", so both names must stay equal for the check to find the table.
                if(tblName.equals(Manager.getEntityName(MessageType.class))){
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            throw new MigrationException();
        }
    }
}
