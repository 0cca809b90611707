/*
 * Finds a group's form by name with a query built from the Form class's canonical name.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.groups.Form;
import com.zendavia.persistence.entities.groups.Group;

import java.util.List;

import org.apache.log4j.Logger;

public class FormManager extends Manager {
    private final static FormManager instance = new FormManager();
    private static final Logger log = Logger.getLogger(FormManager.class);

    public static FormManager getInstance() {
        return instance;
    }

    public FormManager() {
        super(Form.class);
    }

    /**
     * Returns the first matching form, or null when none match. If several share the name within
     * the group, the query has no order, so which one comes first is not fixed. Any Throwable,
     * including unchecked ones, is rethrown as a ManagerException carrying only the message.
     */
    public Form forGroupByName(Group group,
                                         String name) throws ManagerException {
        try {
            Form form = null;
            List<Form> result = executeQuery(
                "select form from " +
                this.getEntityClass().getCanonicalName() + " as form left join form.group as group " +
                "where group.id = :group_id " +
                "and form.name = :name",
                new String[] {
                    "group_id",
                    "name"
                },
                new Object[] {
                    group.getId(),
                    name
                }
            );
            if (result.size() > 0) {
                form = result.get(0);
            }
            return form;
        } catch (Throwable e) {
            throw new ManagerException(e.getMessage());
        }
    }
}
