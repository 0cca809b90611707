/*
 * Maps a row of group_form_fields placing one group field on one form. The form and field columns
 * of this table hold both links, which back Form.fields and GroupField.fields.
 */
package com.zendavia.persistence.entities.groups.forms;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.groups.Form;
import com.zendavia.persistence.entities.groups.GroupField;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity(name = "group_form_fields")
public class FormField extends AbstractEntity<FormField> {

    @ManyToOne()
    @JoinColumn(name = "form")
    private Form form;

    /**
     * Persisting a form field persists its GroupField. Removing it leaves that GroupField to its
     * group.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST})
    @JoinColumn(name = "field")
    private GroupField field;

    public FormField() {  }

    public FormField(Form form, GroupField field) {
        this.form = form;
        this.field = field;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public Form getForm() {
        return form;
    }

    public GroupField getField() {
        return field;
    }

    public void setField(GroupField field) {
        this.field = field;
    }

    /**
     * True only when both sides have a form and a field and both pairs match; forms compare by key
     * through Form.equals(Form). For example, two form fields on forms with the same key give
     * false if either has a null field.
     */
    public boolean equals(FormField object) {
        return !(object.getForm() == null || getForm() == null || !object.getForm().equals(this.getForm()))
                && !(object.getField() == null || getField() == null || !this.getField().equals(object.getField()));
    }
}
