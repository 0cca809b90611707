package com.zendavia.migration;

import com.zendavia.migration.components.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base of the migrations: works on the JDBC connection that it is given (MySQL dialect).
 */
public abstract class AbstractMigrator implements Action {

    private static final Logger log = Logger.getLogger(AbstractMigrator.class);

    private Connection connection;

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Creates the table unless it exists (CREATE TABLE IF NOT EXISTS).
     */
    public void create(Table table) throws MigrationException {
        execute(table.getCreateStatement());
    }

    /**
     * Drops the table if it exists.
     */
    public void remove(Table table) throws MigrationException {
        execute(table.getDropStatement());
    }

    /**
     * The names of the tables of the connection's database.
     */
    public List<String> getTablesList() throws MigrationException {
        List<String> tables = new ArrayList<String>();
        try (ResultSet result = connection.getMetaData().getTables(connection.getCatalog(), null, "%",
                new String[] {"TABLE"})) {
            while (result.next()) {
                tables.add(result.getString("TABLE_NAME"));
            }
        } catch (SQLException e) {
            throw new MigrationException("Cannot list the tables", e);
        }
        return tables;
    }

    private void execute(String sql) throws MigrationException {
        log.info(sql);
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            throw new MigrationException("Cannot run " + sql, e);
        }
    }
}
