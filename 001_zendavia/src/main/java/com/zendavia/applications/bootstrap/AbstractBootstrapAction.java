package com.zendavia.applications.bootstrap;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of the start: it has an id and runs after the actions whose ids it depends on.
 */
public abstract class AbstractBootstrapAction {

    private String id;
    private final List<String> dependencies = new ArrayList<String>();

    public abstract void process() throws BootstrapException;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void addDependency(String actionId) {
        dependencies.add(actionId);
    }

    public List<String> getDependencies() {
        return dependencies;
    }
}
