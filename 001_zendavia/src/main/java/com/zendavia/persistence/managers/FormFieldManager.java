/*
 * Resolves the FormField that ties a GroupField to a Form.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.groups.Form;
import com.zendavia.persistence.entities.groups.GroupField;
import com.zendavia.persistence.entities.groups.forms.FormField;

public class FormFieldManager extends Manager {
    public FormFieldManager() {
        super(FormField.class);
    }

    /**
     * Matches both field.id and form.id, so field and form must be non-null; callers must save a
     * newly built record themselves, since getBy does not store it.
     */
    public FormField getBy(GroupField field, Form form) throws ManagerException {
        FormField record = findOneMatched(
            new String[] {
                "field.id",
                "form.id"
            },
            new Object[] {
                field.getId(),
                form.getId()
            }
        );
        if (record != null) {
            return record;
        }
        // Not stored yet: return a fresh, unsaved record
        return new FormField(form, field);
    }
}
