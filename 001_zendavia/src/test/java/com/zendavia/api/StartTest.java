/*
 * Runs the application as a separate java process with the test's classpath, ports of its own and
 * a database URL that points at a freshly created database. It reads the merged output until the
 * server reports it is listening. Starting twice checks that an empty database gets seeded and
 * that a second start on the same database also runs without error lines. Finally, one migration
 * is run by hand against the migrated database.
 */
package com.zendavia.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendavia.config.ServerConfig;
import com.zendavia.migration.MigrationException;
import com.zendavia.migration.actions.FieldType_001;
import com.zendavia.utils.Registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * The start as a user runs it, in its own JVM, on a fresh database and then again on the same one.
 */
class StartTest {

    private static String start(String dbUrl) throws Exception {
        // These ports differ from those of the in-JVM test server, so the child does not clash
        // with it.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-Ddb.url=" + dbUrl, "-Dapi.port=18391",
                "-Drmi.port=18392", "com.zendavia.Application").redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                output.append(line).append('\n');
                // Reading stops at the listening line, so later output is not checked; if the
                // process exits first, readLine returns null and the loop ends as well.
                if (line.contains("API server listens")) {
                    break;
                }
            }
        } finally {
            // destroy in finally ends the child even when reading fails, and waitFor keeps it from
            // outliving the test.
            process.destroy();
            process.waitFor();
        }
        return output.toString();
    }

    @Test
    void freshDatabaseStartsTwiceWithoutMigrationError() throws Exception {
        ServerConfig config = Registry.getServerConfig();
        String server = config.getDbUrl().substring(0, config.getDbUrl().lastIndexOf('/') + 1);
        try (Connection connection = DriverManager.getConnection(server, config.getDbUser(), config.getDbPassword());
                Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS zendavia_fresh");
            statement.execute("CREATE DATABASE zendavia_fresh");
        }
        for (int i = 0; i < 2; i++) {
            String output = start(server + "zendavia_fresh");
            assertTrue(output.contains("Seed data loaded") && output.contains("API server listens"), output);
            assertFalse(output.contains(" ERROR "), output);
        }
        // A migration whose change cannot apply (the column is there already) fails.
        try (Connection connection = DriverManager.getConnection(server + "zendavia_fresh", config.getDbUser(),
                config.getDbPassword())) {
            FieldType_001 migration = new FieldType_001();
            migration.setConnection(connection);
            assertThrows(MigrationException.class, migration::setUp);
        }
    }
}
