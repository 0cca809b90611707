/*
 * Builds the JPA factory from the configured URL, user and password and hands it to the default
 * ManagersFactory, then opens a separate JDBC connection for the migrations and the seed script
 * and closes it after both. Migrations always run before seeding. A failure to create the factory,
 * to connect or to run a seed statement stops the bootstrap, but a failing migration does not.
 */
package com.zendavia.applications.bootstrap.actions;

import com.zendavia.applications.bootstrap.AbstractBootstrapAction;
import com.zendavia.applications.bootstrap.BootstrapException;
import com.zendavia.config.ServerConfig;
import com.zendavia.migration.AbstractMigrator;
import com.zendavia.migration.Action;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.utils.InterfacesFilter;
import com.zendavia.utils.PackageLoader;
import com.zendavia.utils.Registry;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;

/**
 * Bootstrap action "database": creates the EntityManagerFactory (which creates and updates the
 * tables), runs the migrations of com.zendavia.migration.actions in version order, then the seed
 * data of data/seed.sql.
 */
public class DatabaseInit extends AbstractBootstrapAction {

    private static final Logger log = Logger.getLogger(DatabaseInit.class);

    /**
     * The persistence unit of META-INF/persistence.xml.
     */
    public static final String PERSISTENCE_UNIT = "zendavia";

    public DatabaseInit() {
        setId("database");
    }

    @Override
    public void process() throws BootstrapException {
        try {
            ServerConfig config = Registry.getServerConfig();
            Map<String, Object> properties = new HashMap<String, Object>();
            // Properties passed to createEntityManagerFactory override the same keys in
            // persistence.xml, so server.properties or system properties decide the database.
            properties.put("javax.persistence.jdbc.url", config.getDbUrl());
            properties.put("javax.persistence.jdbc.user", config.getDbUser());
            properties.put("javax.persistence.jdbc.password", config.getDbPassword());
            EntityManagerFactory factory = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT, properties);
            // This has to happen before any other action uses the managers; "api" declares its
            // dependency on "database" for this reason.
            ManagersFactory.getDefault().setEntityManagerFactory(factory);
            // A plain JDBC connection with the same settings, separate from the JPA factory's
            // connections.
            try (Connection connection = DriverManager.getConnection(config.getDbUrl(), config.getDbUser(),
                    config.getDbPassword())) {
                migrate(connection);
                seed(connection);
            }
        } catch (Throwable e) {
            throw new BootstrapException("Cannot initialize the database", e);
        }
    }

    /**
     * Runs each migration that is not yet in the database. A failing one is logged and the others
     * still run.
     */
    @SuppressWarnings("rawtypes")
    private void migrate(Connection connection) throws Exception {
        List<Action> actions = new ArrayList<Action>();
        for (Class clazz : new PackageLoader().getClasses("com.zendavia.migration.actions",
                new InterfacesFilter(new Class<?>[] {Action.class}, new Class<?>[0]))) {
            actions.add((Action) clazz.getDeclaredConstructor().newInstance());
        }
        // List.sort is stable, so migrations with equal versions keep their discovery order.
        actions.sort(Comparator.comparing(Action::getVersion));
        for (Action action : actions) {
            try {
                // Only AbstractMigrator subclasses get the connection; other actions must reach
                // the database some other way.
                if (action instanceof AbstractMigrator) {
                    ((AbstractMigrator) action).setConnection(connection);
                }
                // A migration judged already applied is logged and skipped.
                if (action.isReductant(action)) {
                    log.info("Migration " + action.getVersion() + " is already applied");
                } else {
                    log.info("Migration " + action.getVersion() + ": " + action.getClass().getSimpleName());
                    action.setUp();
                }
            } catch (Throwable e) {
                log.error("Migration " + action.getVersion() + " failed", e);
            }
        }
    }

    /**
     * Runs the statements of data/seed.sql, each ending with a semicolon at the end of a line.
     */
    private void seed(Connection connection) throws Exception {
        String script;
        try (InputStream in = Registry.getResourcesLoader().loadResource("data/seed.sql")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder sql = new StringBuilder();
        try (Statement statement = connection.createStatement()) {
            // Example: "INSERT INTO t" and "VALUES (1);" are joined into "INSERT INTO t\nVALUES
            // (1);\n" and run as one statement. Only lines whose trimmed text starts with "--" are
            // skipped, and text after the last line ending in ";" is never run.
            for (String line : script.split("\r?\n")) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    // Only the final semicolon is removed; a semicolon inside the text, as in "a;
                    // b;", stays in the statement.
                    statement.execute(sql.toString().trim().replaceAll(";$", ""));
                    sql.setLength(0);
                }
            }
        }
        log.info("Seed data loaded");
    }
}
