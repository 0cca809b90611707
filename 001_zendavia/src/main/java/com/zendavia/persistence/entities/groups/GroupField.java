/*
 * Maps a row of group_fields linking one group to one shared Field, and carries the form fields
 * built on it. Both links are stored in this table, so the constructor fills them but does not add
 * the object to Group.fields.
 */
package com.zendavia.persistence.entities.groups;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.groups.forms.FormField;
import com.zendavia.render.Renderable;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "group_fields")
public class GroupField extends AbstractEntity implements Renderable
{
    /**
     * Removing a group field leaves the Field it points to, which other groups may share.
     */
    @ManyToOne
    @JoinColumn(name = "field_id")
    private Field field;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    public GroupField() { }

    /**
     * Owned by FormField.field and never read here; it serves the cascade, so removing a group
     * field also removes its form fields.
     */
    @OneToMany(mappedBy = "field", fetch = FetchType.LAZY, cascade = {CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REMOVE})
    private List<FormField> fields = new ArrayList<FormField>();

    public GroupField(Group group, Field field) {
        this.group = group;
        this.field = field;
    }
    
    public void setGroup(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
