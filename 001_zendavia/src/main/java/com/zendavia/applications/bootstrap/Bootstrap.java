/*
 * Collects the packages to scan, with the framework's own actions package always first, and on run
 * instantiates every AbstractBootstrapAction found there, keyed by its id. The actions then run
 * depth-first: every dependency runs before the action that needs it, and each action runs at most
 * once.
 */
package com.zendavia.applications.bootstrap;

import com.zendavia.utils.InterfacesFilter;
import com.zendavia.utils.PackageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Finds the bootstrap actions of its packages (the framework's own first) and runs them in
 * dependency order.
 */
public class Bootstrap {

    private static final Logger log = Logger.getLogger(Bootstrap.class);
    /**
     * Scan order gives discovery order, which is the order of the root actions when no
     * dependencies tie them together.
     */
    private final List<String> packages = new ArrayList<String>();

    public Bootstrap() {
        addActionsPackage("com.zendavia.applications.bootstrap.actions");
    }

    public void addActionsPackage(String packageName) {
        packages.add(packageName);
    }

    @SuppressWarnings("rawtypes")
    public void run() throws BootstrapException {
        Map<String, AbstractBootstrapAction> actions = new LinkedHashMap<String, AbstractBootstrapAction>();
        try {
            for (String packageName : packages) {
                for (Class clazz : new PackageLoader().getClasses(packageName,
                        new InterfacesFilter(new Class<?>[] {AbstractBootstrapAction.class}, new Class<?>[0]))) {
                    AbstractBootstrapAction action = (AbstractBootstrapAction) clazz.getDeclaredConstructor().newInstance();
                    // Two actions with the same id: the later instance replaces the earlier one
                    // but keeps the first one's place in the LinkedHashMap.
                    actions.put(action.getId(), action);
                }
            }
        } catch (Throwable e) {
            // A loading failure stops the start before any action has run.
            throw new BootstrapException("Cannot load bootstrap actions", e);
        }
        List<String> done = new ArrayList<String>();
        for (String id : actions.keySet()) {
            // Each root starts with an empty path; done is shared, so an action already run by an
            // earlier root is skipped.
            runWithDependencies(id, actions, done, new ArrayList<String>());
        }
    }

    private void runWithDependencies(String id, Map<String, AbstractBootstrapAction> actions,
            List<String> done, List<String> path) throws BootstrapException {
        if (done.contains(id)) {
            return;
        }
        AbstractBootstrapAction action = actions.get(id);
        // Fails for an id that no action has, or for a cycle. Example: "a" depends on "b" and "b"
        // on "a"; the path is [a, b] when "a" comes up again, so this throws.
        if (action == null || path.contains(id)) {
            throw new BootstrapException("Unresolved bootstrap dependency: " + id + " after " + path, null);
        }
        path.add(id);
        for (String dependency : action.getDependencies()) {
            runWithDependencies(dependency, actions, done, path);
        }
        log.info("Bootstrap action: " + id);
        action.process();
        // An action is marked done only after process returns; a failing process throws out of run
        // and stops the whole start.
        done.add(id);
    }
}
